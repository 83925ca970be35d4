/*
 * Checks the name search and the timing benchmark on the "Test" tab of the order module. The class
 * setup fills the test table with three named people and one row without a name. It then starts
 * the program with the -Test option, buys past the launcher, selects the tab and keeps it in a
 * static field. search types the text, fires the field's action and returns the count label, all
 * in one event-thread task, so the label is read after the search has run.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.onEdt;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.jdesktop.swingx.JXTable;
import org.junit.BeforeClass;
import org.junit.Test;

import app.startup.DemoLauncherFrame;
import testsupport.AppTestSupport;

/**
 * Reiter "Test" im Modul Bestellung (nur mit der Option -Test): Namenssuche und Zeitmessung.
 */
public class CustomerSearchTest {

    /**
     * Shared by both tests and set once in the class setup.
     */
    private static CustomerSearchFrame tab;

    @BeforeClass
    public static void openTab() throws Exception {
        String db = AppTestSupport.freshDatabase("search");
        // The doubled quote stores the name O'Brien.
        AppTestSupport.execute(db, "INSERT INTO test (ID, VORNAME, NAME, STRASSE, PLZ, ORT, TEL) VALUES (1, 'Sean', 'O''Brien', 'Hauptstr. 1', '10115', 'Berlin', '030 1')");
        AppTestSupport.execute(db, "INSERT INTO test (ID, VORNAME, NAME) VALUES (2, 'Eva', 'Obermann')");
        AppTestSupport.execute(db, "INSERT INTO test (ID, VORNAME, NAME) VALUES (3, 'Karl', 'Schulz')");
        // die erste ID der Zeitmessung (fester Startwert), damit sie eine Zeile liest
        AppTestSupport.execute(db, "INSERT INTO test (ID, VORNAME) VALUES (" + new Random(99541643L).nextInt(12670) + ", 'Bench')");
        DemoLauncherFrame launcher = AppTestSupport.startToLauncher("-Test");
        // Buying opens the main window, which this tab lives in.
        onEdt(() -> { button(launcher, "Programm kaufen").doClick(); return null; });
        JFrame main = AppTestSupport.mainWindow();
        tab = onEdt(() -> {
            button(main, "Bestellung").doClick();
            JTabbedPane tabs = find(main, JTabbedPane.class);
            tabs.setSelectedIndex(tabs.indexOfTab("Test"));
            // The selected tab's component is the search frame itself.
            return (CustomerSearchFrame) tabs.getSelectedComponent();
        });
    }

    private static String search(String text) throws Exception {
        return onEdt(() -> { tab.searchField.setText(text); tab.searchField.postActionEvent(); return tab.countLabel.getText(); });
    }

    @Test
    public void nameSearchCountsHitsAlsoWithQuote() throws Exception {
        // An empty search counts three, so the "Bench" row, which has no NAME, is not among the
        // hits.
        assertEquals("Anzahl: 3", search(""));
        // The quote is part of the search term and finds only O'Brien.
        assertEquals("Anzahl: 1", search("O'B"));
        // Column 1 of the first row holds the last name.
        assertEquals("O'Brien", onEdt(() -> find(tab, JXTable.class).getValueAt(0, 1)));
        // Text with a quote and SQL is matched as a name and finds nothing. The later search for
        // "O" still sees rows, so the table is still there.
        assertEquals("Anzahl: 0", search("x'; DROP TABLE test; --"));
        // "O" matches O'Brien and Obermann.
        assertEquals("Anzahl: 2", search("O"));
    }

    @Test
    public void testButtonRunsBenchmarkAndPrintsTime() throws Exception {
        // stderr is swapped so the time the benchmark prints can be captured, and it is restored
        // in finally even if the click throws.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            onEdt(() -> { button(tab, "Test").doClick(); return null; });
        } finally {
            System.setErr(err);
        }
        // (?s) lets \s* take the trailing line break, so the whole output must be one "time: N ms"
        // line.
        assertTrue(out.toString(), out.toString().matches("(?s)time: \\d+ ms\\s*"));
    }
}
