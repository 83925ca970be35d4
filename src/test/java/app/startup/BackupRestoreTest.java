/*
 * Tests restoring a chosen backup at the next program start, and how the run counter comes through
 * it. Each test builds a fresh database and puts either a Firebird backup or a file that is not a
 * backup in the pending place. It then restarts the program on a background thread, so the
 * program's dialogs can be answered from the test thread. The result is read both through the
 * program and straight from the database with plain JDBC.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.firebirdsql.management.FBBackupManager;
import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * "Backup einlesen": die gewaehlte Datensicherung wird beim naechsten Start eingelesen. Der
 * Aufrufzaehler behaelt den hoeheren Stand, und der Start zaehlt als Aufruf; eine Datei, die
 * keine Datensicherung ist, laesst die Datenbank, wie sie ist.
 */
public class BackupRestoreTest {

    @Test
    public void pickedBackupIsRestoredAtNextStartAndCountsOneRun() throws Exception {
        String db = AppTestSupport.freshDatabase("backup");
        AppTestSupport.execute(db, "INSERT INTO EINSTELLUNGEN (FELD, WERT) VALUES ('demoCount', '7')");
        // The backup holds a count of 7, and the live database is set to 2 afterwards.
        File backup = backup(db, "backup");
        AppTestSupport.execute(db, "UPDATE EINSTELLUNGEN SET WERT = '2' WHERE FELD = 'demoCount'");

        AppTestSupport.start();
        // The chosen backup waits in this file until the next start. It is deleted first, so its
        // presence after choosing shows that the launcher wrote it.
        File pending = CommonUtils.getPendingBackup();
        pending.delete();
        DemoLauncherFrame launcher = waitFor(() -> visibleWindow(DemoLauncherFrame.class));
        // Uses invokeLater because the file chooser is modal.
        SwingUtilities.invokeLater(() -> button(launcher, "Backup einlesen").doClick());
        JFileChooser chooser = waitFor(() -> dialogWith(JFileChooser.class));
        onEdt(() -> { chooser.setSelectedFile(backup); chooser.approveSelection(); return null; });
        // Confirms the message shown after the choice.
        AppTestSupport.answerDialog(JOptionPane.OK_OPTION);
        assertTrue(pending.isFile());

        // naechster Start des Programms
        restart();
        // After the restart the program goes straight to the main window, not the launcher.
        assertTrue(AppTestSupport.mainWindow().isShowing());
        assertFalse(launcher.isShowing());
        assertNull(visibleWindow(DemoLauncherFrame.class));
        // The restore consumes the pending file.
        assertFalse(pending.exists());
        // The higher of the backup's 7 and the live 2, plus one for this start, gives 8. The
        // settings cache and the stored value agree.
        assertEquals("8", Settings.getValue("demoCount"));
        assertEquals("8", SettingsStore.readSetting(Main.getDatabase(), "EINSTELLUNGEN", "demoCount", true));
    }

    @Test
    public void olderBackupDoesNotResetAnExhaustedCounter() throws Exception {
        String db = AppTestSupport.freshDatabase("backupexhausted");
        AppTestSupport.execute(db, "INSERT INTO EINSTELLUNGEN (FELD, WERT) VALUES ('demoCount', '3')");
        File backup = backup(db, "backupexhausted");
        // The live count of 15 is higher than the backup's 3.
        AppTestSupport.execute(db, "UPDATE EINSTELLUNGEN SET WERT = '15' WHERE FELD = 'demoCount'");
        // Copied straight into the pending place, without going through the launcher.
        Files.copy(backup.toPath(), CommonUtils.getPendingBackup().toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Kept so the test can show later that no new main window was made.
        JFrame before = AppConfig.getMainWindow();

        // Set up before the restart, which here ends with the "no runs left" message. The finally
        // block clears the security manager again so later tests run without it.
        AppTestSupport.catchExit();
        try {
            restart();
            String message = AppTestSupport.answerDialog(JOptionPane.OK_OPTION);
            assertTrue(message, message.contains("keine Aufrufe mehr"));
            // A short pause after the dialog is answered, before the checks.
            Thread.sleep(500);
        } finally {
            System.setSecurityManager(null);
        }
        // The same window object shows the restart opened no new main window.
        assertSame(before, AppConfig.getMainWindow());
        // 15 stays, so the backup's lower count did not replace it.
        assertEquals("15", readCount(db));
    }

    @Test
    public void fileThatIsNoBackupLeavesTheDatabase() throws Exception {
        String db = AppTestSupport.freshDatabase("nobackup");
        AppTestSupport.execute(db, "INSERT INTO EINSTELLUNGEN (FELD, WERT) VALUES ('demoCount', '4')");
        // A plain text file in the pending place, not a backup.
        Files.write(CommonUtils.getPendingBackup().toPath(), "keine Datensicherung".getBytes(StandardCharsets.UTF_8));

        restart();
        String message = AppTestSupport.answerDialog(JOptionPane.OK_OPTION);
        assertTrue(message, message.contains("konnte nicht eingelesen werden"));
        // After the message, the start goes on to the launcher, which is closed again.
        DemoLauncherFrame launcher = waitFor(() -> visibleWindow(DemoLauncherFrame.class));
        onEdt(() -> { launcher.dispose(); return null; });
        // The bad file is removed even though it could not be read in.
        assertFalse(CommonUtils.getPendingBackup().exists());
        // The count of 4 is unchanged.
        assertEquals("4", readCount(db));
    }

    /** schliesst die Verbindungen und startet das Programm neu (im Hintergrund, es kann fragen) */
    private static void restart() throws Exception {
        // All connections are closed before the next start runs in the same JVM.
        DbConnection.closeAll();
        // Runs on its own thread because the start can show a modal dialog that the caller must be
        // free to answer. Exceptions are only printed.
        new Thread(() -> {
            try {
                AppTestSupport.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** sichert die Datenbank nach data/test-NAME.fbk */
    private static File backup(String db, String name) throws Exception {
        File backup = new File("data/test-" + name + ".fbk").getAbsoluteFile();
        // Removes a backup left under the same name by an earlier run.
        backup.delete();
        FBBackupManager manager = new FBBackupManager();
        manager.setServerName("localhost");
        // 3050 is Firebird's standard port.
        manager.setPortNumber(3050);
        manager.setUser(AppTestSupport.USER);
        manager.setPassword(AppTestSupport.PASSWORD);
        manager.setDatabase(db);
        manager.setBackupPath(backup.getPath());
        // Writes the backup of db to the absolute path and returns it, for the chooser or for a
        // copy.
        manager.backupDatabase();
        return backup;
    }

    /** der Aufrufzaehler, direkt aus der Datenbankdatei gelesen */
    private static String readCount(String db) throws Exception {
        // A separate connection reads the stored value, not the program's settings cache. It
        // returns null if no row exists.
        try (Connection c = DriverManager.getConnection(AppTestSupport.url(db), AppTestSupport.USER, AppTestSupport.PASSWORD);
             ResultSet rs = c.createStatement().executeQuery("SELECT WERT FROM EINSTELLUNGEN WHERE FELD = 'demoCount'")) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
