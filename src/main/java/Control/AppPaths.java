package Control;

import java.io.File;

/**
 * Pfade des Programms.
 */
public final class AppPaths {

    /** eine Datei im Vorlagen-Ordner "vorlagen/<dir>" des Programms */
    public static File getFile(String dir, String name) {
        // The folder is resolved against the working directory, so the result depends on where the
        // program was started.
        return new File(new File(getBasePath(), "vorlagen" + File.separator + dir), name);
    }

    /** ein Arbeitsordner des Programms (wird angelegt), mit abschliessendem Trennzeichen */
    public static String getFolder(String name) {
        // mkdirs also creates missing parent folders; if the folder cannot be created, the path is
        // still returned.
        File folder = new File(new File(getBasePath(), "data"), name);
        folder.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return folder.getAbsolutePath() + File.separator;
    }

    /** eine Datei auf dem Desktop des Benutzers (ohne Desktop-Ordner: im Heimatordner) */
    public static File desktopFile(String name) {
        File desktop = new File(System.getProperty("user.home"), "Desktop");
        // Without a Desktop folder, the file goes straight into the home folder.
        return new File(desktop.isDirectory() ? desktop : new File(System.getProperty("user.home")), name);
    }

    /** das Programm LibreOffice (soffice), aus der Einstellungsdatei */
    public static File libreOffice() {
        // getProperty lets a system property of the same name override the settings file.
        return new File(Main.getConfig().getProperty("libreoffice"));
    }

    /** der Ordner, in dem das Programm arbeitet */
    public static String getBasePath() {
        return System.getProperty("user.dir");
    }

    /**
     * Netzwerkversion: ohne Verbindung zum Datenbankserver kann das Programm nicht arbeiten; nach
     * der Fehlermeldung wird es beendet.
     */
    public static void handleConnectionFailure() {
        // Closes all database connections before the JVM ends.
        Main.exit();
    }
}
