/*
 * UI tests for the "Serials", "Shop-Angebote" and "Bestellungen" modules, which work on the
 * administration database. Class setup opens the main window once. Before each test the serial,
 * offer, order and invoice rows are reset to one fixed set, so each test starts from the same
 * data. module switches the shared window to a module and waits for its panel. release imitates
 * the mouse release that the tables react to. rows flattens a table into one string that a single
 * assertion can compare. Results are checked in the table contents, the clipboard, a written
 * license PDF and database values read or awaited through admin queries.
 */
package app.invoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.adminValue;
import static testsupport.AppTestSupport.answerDialog;
import static testsupport.AppTestSupport.answerInput;
import static testsupport.AppTestSupport.awaitAdmin;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.fieldAfter;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;
import static testsupport.AppTestSupport.waitOnEdt;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Control.AppPaths;
import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;
import Control.database.DbQuery;
import Tools.ClipboardUtil;
import app.invoice.Serial;
import testsupport.AppTestSupport;

/**
 * Module "Serials", "Shop-Angebote" und "Shop-Bestellungen" auf der Verwaltungs-Datenbank.
 */
public class ShopModulesTest {

    /**
     * Main window shared by all tests; module switches its content between the three panels.
     */
    private static JFrame main;

    @BeforeClass
    public static void openMainWindow() throws Exception {
        AppTestSupport.freshDatabase("shop");
        main = AppTestSupport.openModule("Serials");
    }

    /** jede Methode beginnt mit denselben Serials, Angeboten und Bestellungen und ohne Rechnungen */
    @Before
    public void shopRows() throws Exception {
        // Of the Faktura serials, the available list counts only 58001 to 58003 (3). The expected
        // count shows that ID 100, 58005 with two activations and 58006 with status 1 are not
        // counted. Both orders buy sub-offer 10.
        AppTestSupport.admin("DELETE FROM serials", "DELETE FROM shop_angebote", "DELETE FROM shop_angebote_sub", "DELETE FROM shop_bestellung",
                "DELETE FROM rechnungen", "DELETE FROM rechnungen_positionen",
                "INSERT INTO serials (ID, PROGRAM, VERSION, SERIAL, STATUS, VERGABE, USEDTIMES) VALUES "
                        + "(58001, 'Faktura', 1, 'AAAABBBBCCCCDDDD', 0, NULL, 0), (58002, 'Faktura', 1, 'EEEEFFFFGGGGHHHH', 0, NULL, 0),"
                        + "(58003, 'Faktura', 1, 'JJJJKKKKLLLLMMMM', 0, NULL, 0), (58004, 'Verein', 1, 'NNNNPPPPQQQQRRRR', 0, NULL, 0),"
                        + "(100, 'Faktura', 1, 'ALTALTALTALTALT1', 0, NULL, 0), (58005, 'Faktura', 1, 'AKTIVIERTAKTIV01', 0, NULL, 2),"
                        + "(58006, 'Faktura', 1, 'VERGEBENVERGEB01', 1, '2026-01-01', 0)",
                "INSERT INTO shop_angebote (ID, TITEL, BESCHREIBUNG) VALUES (1, 'Faktura', 'Rechnungsprogramm'), (2, 'Verein', 'Vereinsverwaltung')",
                "INSERT INTO shop_angebote_sub (ID, ID_ANGEBOT, BEZEICHNUNG, PROGRAM, VERSION, PREIS) VALUES (10, 1, 'Faktura Einzelplatz', 'Faktura', 1, 49.00)",
                "INSERT INTO shop_bestellung (ID, DATUM_REGISTER, NAME, VORNAME, LAND, MAIL, zahlungsart, id_angebote) VALUES "
                        + "(1, '2026-11-01', 'Meier', 'Hans', 'Deutschland', 'hans@example.test', 1, '10'),"
                        + "(2, '2026-11-02', 'Schulz', 'Eva', 'Deutschland', 'eva@example.test', 1, '10')");
    }

    private static <T extends Component> T module(String title, Class<T> type) throws Exception {
        // Clicks the navigation button with the module's title and polls until a panel of the
        // given type is in the window.
        onEdt(() -> { button(main, title).doClick(); return null; });
        return waitFor(() -> find(main, type));
    }

    /** waehlt die Zeile und laesst die Maus darauf los */
    private static void release(JXTable table, int row, int clicks, int modifiers) {
        // The row is selected before the event, so the handler sees it as the selection. The event
        // lands 2 pixels inside the cell in column 0, and the click count tells a single click
        // from a double click.
        table.setRowSelectionInterval(row, row);
        Rectangle r = table.getCellRect(row, 0, true);
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), modifiers, r.x + 2, r.y + 2, clicks, false));
    }

    /**
     * Columns are joined by "/" and each row ends with ";", for example "Faktura/Version 1/3;".
     */
    private static String rows(JXTable table) {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                sb.append(c == 0 ? "" : "/").append(table.getValueAt(r, c));
            }
            sb.append(";");
        }
        return sb.toString();
    }

    @Test
    public void serialsArePickedCopiedPrintedMarkedAndGenerated() throws Exception {
        SerialListPanel panel = module("Serials", SerialListPanel.class);
        onEdt(() -> { button(panel, "Liste aktualisieren").doClick(); return null; });
        // The license PDF is named after the first picked key; deleting it first means that isFile
        // proves it was printed.
        File license = new File(AppPaths.getFolder("Temp"), "Lizenz AAAABBBBCCCCDDDD.pdf");
        license.delete();
        // Polls until the list is loaded. Each row shows the program, the version and the count of
        // free keys.
        assertEquals("Faktura/Version 1/3;Verein/Version 1/1;", waitOnEdt(() -> panel.availableTable.getRowCount() > 0 ? rows(panel.availableTable) : null));

        // zwei Klicks und Strg+Klick mit mehr als vorhanden: jeder freie Schluessel genau einmal
        onEdt(() -> { release(panel.availableTable, 0, 1, 0); release(panel.availableTable, 0, 1, 0); return null; });
        // Ctrl+click opens a modal count question, so it is dispatched through invokeLater. The
        // answer 5 asks for more keys than remain.
        SwingUtilities.invokeLater(() -> release(panel.availableTable, 0, 1, InputEvent.CTRL_DOWN_MASK));
        answerInput("5");
        // Waits until exactly the three free Faktura keys are assembled, then compares them as a
        // set, because the order of picking is not checked.
        List<Serial> picked = waitOnEdt(() -> panel.assembledSerials.size() == 3 ? new java.util.ArrayList<Serial>(panel.assembledSerials) : null);
        Set<String> keys = new HashSet<>();
        picked.forEach(s -> keys.add(s.rawSerial));
        assertEquals(Set.of("AAAABBBBCCCCDDDD", "EEEEFFFFGGGGHHHH", "JJJJKKKKLLLLMMMM"), keys);

        // nach dem Sortieren wird die Serial der angezeigten Zeile kopiert
        String copied = onEdt(() -> {
            // Sorting column 2 descending puts JJJJKKKKLLLLMMMM on view row 0. The double click
            // copies the key of that displayed row, split into groups of four with hyphens.
            panel.assembledTable.setSortOrder(2, SortOrder.DESCENDING);
            release(panel.assembledTable, 0, 2, 0);
            return ClipboardUtil.getClipboardText();
        });
        assertEquals("JJJJ-KKKK-LLLL-MMMM", copied);

        SwingUtilities.invokeLater(() -> button(panel, "Lizenzen drucken").doClick());
        // Printing asks whether to mark the keys as issued; YES sets STATUS 1 and an issue date
        // and empties the assembled list.
        assertEquals("Serials als 'vergeben' markieren?", answerDialog(JOptionPane.YES_OPTION));
        waitOnEdt(() -> panel.assembledSerials.isEmpty() ? true : null);
        assertTrue(license.isFile());
        assertEquals("3", adminValue("SELECT COUNT(*) AS V FROM serials WHERE STATUS=1 AND VERGABE IS NOT NULL AND ID BETWEEN 58001 AND 58003"));
        onEdt(() -> { button(panel, "Liste aktualisieren").doClick(); return null; });
        // After the refresh, only the Verein row remains, because the Faktura row has no free key
        // left.
        assertEquals("Verein/Version 1/1;", onEdt(() -> rows(panel.availableTable)));

        onEdt(() -> { button(panel, "Neue Serials generieren").doClick(); return null; });
        // Generating adds ten keys per listed program: Faktura 0 + 10, Verein 1 + 10.
        assertEquals("Faktura/Version 1/10;Verein/Version 1/11;", onEdt(() -> rows(panel.availableTable)));
        // New keys are stored without hyphens, in the same form as the seeded ones.
        assertEquals("0", adminValue("SELECT COUNT(*) AS V FROM serials WHERE SERIAL LIKE '%-%'"));
    }

    @Test
    public void offersAreSearchedEditedAndGetSubOffers() throws Exception {
        ShopOffersPanel panel = module("Shop-Angebote", ShopOffersPanel.class);
        assertEquals(2, (int) waitOnEdt(() -> panel.offerTable.getRowCount() == 2 ? 2 : null));
        // Searching for "verein" finds the offer titled "Verein", so the search does not depend on
        // case here.
        onEdt(() -> { fieldAfter(panel, "Suche").setText("verein"); fieldAfter(panel, "Suche").postActionEvent(); return null; });
        assertEquals(1, (int) onEdt(() -> panel.offerTable.getRowCount()));
        // Clearing the search and reloading restores both offers before offer 1 is selected; the
        // sub-offer table follows that selection.
        onEdt(() -> { fieldAfter(panel, "Suche").setText(""); panel.reload(); panel.offers.selectId(1); return null; });
        // The sub-offer table has no field, so it is reached through the view of the second
        // component three parents above the offer table.
        JXTable subTable = onEdt(() -> (JXTable) ((JScrollPane) panel.offerTable.getParent().getParent().getParent().getComponent(1)).getViewport().getView());
        assertEquals("Faktura Einzelplatz/Faktura/1/49.00;", onEdt(() -> rows(subTable)));

        // Zelle der Angebote aendern
        SwingUtilities.invokeLater(() -> { panel.offerTable.changeSelection(0, 1, false, false); release(panel.offerTable, 0, 2, 0); });
        answerInput("Rechnungen schreiben");
        awaitAdmin("SELECT BESCHREIBUNG AS V FROM shop_angebote WHERE ID=1", "Rechnungen schreiben");

        // neues Unter-Angebot zum gewaehlten Angebot
        onEdt(() -> { panel.offers.selectId(1); return null; });
        SwingUtilities.invokeLater(() -> button(panel, "Neu Sub").doClick());
        InvoiceAction form = waitFor(() -> dialogWith(InvoiceAction.class));
        onEdt(() -> {
            fieldAfter(form, "Bezeichnung").setText("Faktura Netzwerk");
            fieldAfter(form, "Programm").setText("Faktura");
            fieldAfter(form, "Version").setText("2");
            // The price uses a decimal comma and is stored as 99.00.
            fieldAfter(form, "Preis").setText("99,00");
            button(SwingUtilities.getWindowAncestor(form), "OK").doClick();
            return null;
        });
        waitOnEdt(() -> subTable.getRowCount() == 2 ? true : null);
        String newId = adminValue("SELECT ID AS V FROM shop_angebote_sub WHERE ID_ANGEBOT=1 AND VERSION=2 AND PREIS=99.00");
        // The new sub-offer gets its own ID, neither the offer's ID 1 nor the existing sub-offer
        // 10.
        assertNotEquals("1", newId);
        assertNotEquals("10", newId);

        // Unter-Angebot per Doppelklick bearbeiten
        SwingUtilities.invokeLater(() -> release(subTable, 0, 2, 0));
        InvoiceAction edit = waitFor(() -> dialogWith(InvoiceAction.class));
        onEdt(() -> { fieldAfter(edit, "Preis").setText("59"); button(SwingUtilities.getWindowAncestor(edit), "OK").doClick(); return null; });
        awaitAdmin("SELECT PREIS AS V FROM shop_angebote_sub WHERE ID=10", "59.00");
    }

    @Test
    public void ordersAreDeletedAndInvoiced() throws Exception {
        // The navigation button is labelled "Bestellungen"; the panel first lists both seeded
        // orders.
        ShopOrdersPanel panel = module("Bestellungen", ShopOrdersPanel.class);
        assertEquals(2, (int) waitOnEdt(() -> panel.orderTable.getRowCount() == 2 ? 2 : null));
        // The search "schulz" leaves only the second order.
        onEdt(() -> { fieldAfter(panel, "Suche").setText("schulz"); fieldAfter(panel, "Suche").postActionEvent(); return null; });
        assertEquals(1, (int) onEdt(() -> panel.orderTable.getRowCount()));
        onEdt(() -> { fieldAfter(panel, "Suche").setText(""); panel.reload(); panel.orders.selectId(1); return null; });

        // Deleting asks for confirmation. The row is removed from the database and from the table,
        // leaving one order.
        SwingUtilities.invokeLater(() -> button(panel, "Löschen").doClick());
        answerDialog(JOptionPane.YES_OPTION);
        awaitAdmin("SELECT COUNT(*) AS V FROM shop_bestellung WHERE ID=1", "0");
        assertEquals(1, (int) onEdt(() -> panel.orderTable.getRowCount()));

        onEdt(() -> { panel.orders.selectId(2); return null; });
        // Creating the invoice reports a message ending in " erstellt." and links the order to the
        // new invoice. That invoice is found by the order's mail address.
        SwingUtilities.invokeLater(() -> button(panel, "Rechnung erstellen").doClick());
        assertTrue(answerDialog(JOptionPane.OK_OPTION).endsWith(" erstellt."));
        assertEquals(adminValue("SELECT ID AS V FROM rechnungen WHERE MAIL='eva@example.test'"), adminValue("SELECT ID_RECHNUNG AS V FROM shop_bestellung WHERE ID=2"));
    }
}
