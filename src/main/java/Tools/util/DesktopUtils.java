package Tools.util;

import Tools.ui2.Dialogs;

import app.common.util.CommonUtils;

import core.AppConfig;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Dateien und Adressen mit dem Desktop oeffnen, Dateien waehlen.
 */
public final class DesktopUtils {

    /** laedt ein Symbol aus den Programmdateien, z.B. "/smp1/suchen.png" */
    public static ImageIcon loadIcon(String path) {
        return new ImageIcon(DesktopUtils.class.getResource(path));
    }

    /** @return die Endung des Dateinamens in Kleinbuchstaben, "" wenn er keine hat */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }

    public static boolean isImageExtension(String extension) {
        return extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png") || extension.equals("gif");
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
            Files.copy(chooser.getSelectedFile().toPath(), CommonUtils.getPendingBackup().toPath(), StandardCopyOption.REPLACE_EXISTING);
            Dialogs.showInfo("Die Datensicherung wird beim Start des Programms eingelesen.");
        } catch (IOException e) {
            Dialogs.showError("Die Datensicherung kann nicht übernommen werden:\n" + e);
        }
    }
}
