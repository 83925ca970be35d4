/*
 * Starts the program with a database path that does not exist, then checks the German error
 * message and the program's exit. The start runs on its own thread because the message is a dialog
 * that must be answered. The test thread answers it with OK, reads its text and waits up to twenty
 * seconds for the start to end with the throwable that catchExit, called beforehand, is expected
 * to produce.
 */
package Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;

import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * Start mit fehlender Datenbankdatei: die deutsche Fehlermeldung nennt die Ursache und die
 * Datei, danach beendet sich das Programm.
 */
public class ConnectDiagnosisTest {

    @Test
    public void missingDatabaseFileIsDiagnosedAndEndsProgram() throws Exception {
        String missing = new File("data/fehlt.fdb").getAbsolutePath();
        // The delete makes sure the file is really absent even if an earlier run left one there;
        // its result is ignored.
        new File(missing).delete();
        System.setProperty("db.path", missing);
        AppTestSupport.catchExit();
        AtomicReference<Throwable> outcome = new AtomicReference<>();
        Thread start = new Thread(() -> {
            try {
                AppTestSupport.start();
            } catch (Throwable t) {
                outcome.set(t);
            }
        });
        start.start();
        String message = AppTestSupport.answerDialog(JOptionPane.OK_OPTION);
        start.join(20000);
        // The security manager is removed before the assertions, so it is gone even when one of
        // them fails.
        System.setSecurityManager(null);

        assertTrue(message, message.contains("Problem:\nDatenbankdatei existiert nicht"));
        assertTrue(message, message.contains("Datenbankdatei: " + missing));
        assertEquals("exit 0", outcome.get().getMessage());
    }
}
