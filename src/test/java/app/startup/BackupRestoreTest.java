package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.visibleWindow;
import static testsupport.AppTestSupport.waitFor;

import Control.Main;
import Control.Settings;
import Control.database.DbConnection;

import app.common.util.CommonUtils;

import core.AppConfig;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.firebirdsql.management.FBBackupManager;
import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * "Backup einlesen": die gewaehlte Datensicherung wird beim naechsten Start eingelesen, das
 * Startfenster entfaellt dann, und die Datenbank behaelt ihren eigenen Aufrufzaehler.
 */
public class BackupRestoreTest {

    @Test
    public void pickedBackupIsRestoredAtNextStartAndSkipsLauncher() throws Exception {
        String db = AppTestSupport.freshDatabase("backup");
        AppTestSupport.execute(db, "INSERT INTO EINSTELLUNGEN (FELD, WERT) VALUES ('demoCount', '7')");
        File backup = new File("data/test-backup.fbk").getAbsoluteFile();
        backup.delete();
        FBBackupManager manager = new FBBackupManager();
        manager.setServerName("localhost");
        manager.setPortNumber(3050);
        manager.setUser(AppTestSupport.USER);
        manager.setPassword(AppTestSupport.PASSWORD);
        manager.setDatabase(db);
        manager.setBackupPath(backup.getPath());
        manager.backupDatabase();
        AppTestSupport.execute(db, "UPDATE EINSTELLUNGEN SET WERT = '2' WHERE FELD = 'demoCount'");

        AppTestSupport.start();
        File pending = CommonUtils.getPendingBackup();
        pending.delete();
        DemoLauncherFrame launcher = waitFor(() -> visibleWindow(DemoLauncherFrame.class));
        SwingUtilities.invokeLater(() -> button(launcher, "Backup einlesen").doClick());
        JFileChooser chooser = waitFor(() -> dialogWith(JFileChooser.class));
        onEdt(() -> { chooser.setSelectedFile(backup); chooser.approveSelection(); return null; });
        AppTestSupport.answerDialog(JOptionPane.OK_OPTION);
        assertTrue(pending.isFile());
        assertNull(AppConfig.getMainWindow());

        // naechster Start des Programms
        DbConnection.closeAll();
        AppTestSupport.start();
        assertTrue(AppTestSupport.mainWindow().isShowing());
        assertFalse(launcher.isShowing());
        assertNull(visibleWindow(DemoLauncherFrame.class));
        assertFalse(pending.exists());
        assertEquals("7", Settings.getValue("demoCount"));
        assertEquals("7", SettingsStore.readSetting(Main.getDatabase(), "EINSTELLUNGEN", "demoCount", true));
    }
}
