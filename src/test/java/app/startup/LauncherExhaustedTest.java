/*
 * Checks the launcher once the stored run count has reached 15 and no runs remain. The demo button
 * is disabled, but buying opens the main window on the order panel's Bestellen tab with
 * ApplyGrossListener.active set. The Buchhaltung and Rechnungen buttons are absent, and the stored
 * count stays at 15.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.onEdt;

import Control.Main;

import core.AppConfig;

import gui.ApplyGrossListener;

import modules.order.OrderPanel;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * Nach 15 Aufrufen ist der Demo-Start gesperrt; "Programm kaufen" oeffnet trotzdem das
 * Hauptfenster, aber nur mit der Bestellung, und zaehlt keinen Aufruf.
 */
public class LauncherExhaustedTest {

    @Test
    public void noRunsLeftDisablesDemoButDoesNotBlockBuying() throws Exception {
        String db = AppTestSupport.freshDatabase("exhausted");
        // 15 equals the number of runs a fresh launcher offers, so all runs are used up.
        AppTestSupport.execute(db, "INSERT INTO EINSTELLUNGEN (FELD, WERT) VALUES ('demoCount', '15')");
        DemoLauncherFrame launcher = AppTestSupport.startToLauncher();
        assertFalse(button(launcher, "Demo-Version starten").isEnabled());
        // getRemainingDemos reports 0 once the stored count reaches 15.
        assertEquals(0, DemoCounter.getRemainingDemos());

        onEdt(() -> { button(launcher, "Programm kaufen").doClick(); return null; });

        JFrame main = AppTestSupport.mainWindow();
        OrderPanel order = find(main, OrderPanel.class);
        assertTrue(order.isShowing());
        JTabbedPane tabs = find(order, JTabbedPane.class);
        assertEquals("Bestellen", tabs.getTitleAt(tabs.getSelectedIndex()));
        assertTrue(ApplyGrossListener.active);
        // button returns null when no button carries that text.
        assertNull(button(main, "Buchhaltung"));
        assertNull(button(main, "Rechnungen"));
        // Buying counts no run, so the stored value stays 15.
        assertEquals("15", SettingsStore.readSetting(Main.getDatabase(), "EINSTELLUNGEN", "demoCount", true));
    }
}
