package Control;

/**
 * Pfade des Programms.
 */
public final class AppPaths {

    /** der Ordner, in dem das Programm arbeitet */
    public static String getBasePath() {
        return System.getProperty("user.dir");
    }

    /**
     * Netzwerkversion: ohne Verbindung zum Datenbankserver kann das Programm nicht arbeiten; nach
     * der Fehlermeldung wird es beendet.
     */
    public static void handleConnectionFailure() {
        Main.exit();
    }
}
