/*
 * Checks that starting a demo from the launcher counts exactly one run and opens the main window.
 * On a fresh database the demo button is enabled with 15 runs left. Clicking it shows the demo
 * types, and choosing "Bestellung" hides the launcher and shows the main window.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;

import Control.Main;

import core.AppConfig;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * Start einer Demo-Art aus dem Startfenster: ein Aufruf wird gezaehlt, das Hauptfenster oeffnet.
 */
public class DemoStartTest {

    @Test
    public void demoStartCountsOneRunAndOpensMainWindow() throws Exception {
        AppTestSupport.freshDatabase("demostart");
        DemoLauncherFrame launcher = AppTestSupport.startToLauncher();
        // waitFor polls until the button exists, and the button must be enabled.
        assertTrue(waitFor(() -> button(launcher, "Demo-Version starten")).isEnabled());
        assertEquals(15, DemoCounter.getRemainingDemos());

        onEdt(() -> { button(launcher, "Demo-Version starten").doClick(); return null; });
        // The demo type buttons appear only after the demo button is clicked, so the test waits
        // for one.
        AbstractButton demoType = waitFor(() -> button(launcher, "Bestellung"));
        onEdt(() -> { demoType.doClick(); return null; });

        JFrame main = AppTestSupport.mainWindow();
        assertTrue(main.isShowing());
        assertFalse(launcher.isShowing());
        // Read from the database, so the count of 1 was stored and not only kept in memory.
        assertEquals("1", SettingsStore.readSetting(Main.getDatabase(), "EINSTELLUNGEN", "demoCount", true));
    }
}
