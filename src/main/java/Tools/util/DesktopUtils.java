package Tools.util;

import Control.Settings;

import Tools.ui2.Dialogs;

import app.common.util.CommonUtils;

import core.AppConfig;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Dateien und Adressen mit dem Desktop oeffnen, Dateien waehlen.
 */
public final class DesktopUtils {

    /** laedt ein Symbol aus den Programmdateien, z.B. "/smp1/suchen.png" */
    public static ImageIcon loadIcon(String path) {
        // A path starting with "/" is looked up from the classpath root.
        return new ImageIcon(DesktopUtils.class.getResource(path));
    }

    /** @return die Endung des Dateinamens in Kleinbuchstaben, "" wenn er keine hat */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Only the last dot counts, e.g. "a.tar.gz" gives "gz" and "name." gives "". Lower-casing
        // uses the default locale.
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }

    public static boolean isImageExtension(String extension) {
        // Expects lower case, as getExtension returns it; "JPG" does not match.
        return extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png") || extension.equals("gif");
    }

    /** oeffnet die Datei oder den Ordner mit dem zugehoerigen Programm */
    public static void open(File file) {
        try {
            Desktop.getDesktop().open(file);
        } catch (Exception e) {
            Dialogs.showError(file.getPath() + " kann nicht geöffnet werden:\n" + e);
        }
    }

    /** startet das Programm; andere Dateien werden mit ihrem Programm geoeffnet */
    public static void run(File file) {
        // Files that are not executable are handed to open instead.
        if (!file.canExecute()) {
            open(file);
            return;
        }
        try {
            // The path is a single argument, so blanks in it need no quoting. The program's output
            // is not read.
            new ProcessBuilder(file.getAbsolutePath()).start();
        } catch (Exception e) {
            Dialogs.showError(file.getPath() + " kann nicht gestartet werden:\n" + e);
        }
    }

    /**
     * Laesst eine Datei oder einen Ordner waehlen; der Ordner wird unter dem Schluessel fuer das
     * naechste Mal gemerkt.
     *
     * @param folders Ordner statt Datei waehlen
     * @param filter  null = alle Dateien
     * @return die Wahl, null bei Abbruch
     */
    public static File chooseFile(String title, boolean folders, String key, FileFilter filter) {
        // With no stored folder for the key, JFileChooser starts in its default directory.
        String folder = Settings.getValue("Verzeichnis_" + key);
        JFileChooser chooser = new JFileChooser(folder);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(folders ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        if (filter != null) {
            chooser.setFileFilter(filter);
        }
        if (chooser.showOpenDialog(AppConfig.getMainWindow()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        // Stored only when the user confirms, and it is the dialog's current folder, not the
        // chosen file.
        Settings.put("Verzeichnis_" + key, chooser.getCurrentDirectory().getPath());
        return chooser.getSelectedFile();
    }

    /**
     * Laesst eine oder mehrere Dateien waehlen.
     *
     * @param filter null = alle Dateien
     * @return die Wahl, null bei Abbruch
     */
    public static File[] chooseFiles(Component parent, FileFilter filter) {
        // No folder is remembered here; each call starts in the default directory.
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        if (filter != null) {
            chooser.setFileFilter(filter);
        }
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFiles() : null;
    }

    /**
     * Laesst den Namen einer neuen Datei waehlen.
     *
     * @param folder      Startordner, null = der zuletzt gewaehlte
     * @param name        vorgeschlagener Dateiname
     * @param description Beschreibung der Dateiart (Filter nach der Endung des Namens)
     * @return die Datei, null bei Abbruch
     */
    public static File chooseSaveFile(String title, File folder, String name, String description) {
        // With a null folder, JFileChooser starts in its default directory.
        JFileChooser chooser = new JFileChooser(folder);
        chooser.setDialogTitle(title);
        // Without an extension in the name, no filter is set.
        if (!getExtension(name).isEmpty()) {
            chooser.setFileFilter(new FileNameExtensionFilter(description, getExtension(name)));
        }
        // Pre-fills the suggested name inside the start folder.
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), name));
        return chooser.showSaveDialog(AppConfig.getMainWindow()) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /** oeffnet die Adresse im Browser */
    public static void openUrl(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            Dialogs.showError("Die Adresse " + url + " kann nicht geöffnet werden:\n" + e);
        }
    }

    /**
     * Laesst eine Datensicherung der Datenbank waehlen und merkt sie fuer das Einlesen beim
     * naechsten Start vor.
     */
    public static void importBackup() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Datensicherung einlesen");
        chooser.setFileFilter(new FileNameExtensionFilter("Datensicherung (*.fbk)", "fbk"));
        if (chooser.showOpenDialog(AppConfig.getMainWindow()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            // Replaces a backup chosen earlier, so only the last choice is read at startup.
            Files.copy(chooser.getSelectedFile().toPath(), CommonUtils.getPendingBackup().toPath(), StandardCopyOption.REPLACE_EXISTING);
            Dialogs.showInfo("Die Datensicherung wird beim Start des Programms eingelesen.");
        } catch (IOException e) {
            Dialogs.showError("Die Datensicherung kann nicht übernommen werden:\n" + e);
        }
    }
}
