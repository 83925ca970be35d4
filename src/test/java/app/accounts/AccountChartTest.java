/*
 * Drives the chart-of-accounts tab of the bookkeeping module against a fresh database. The class
 * setup adds account 12 and two booking lines, one on it and one on account 2, opens the module,
 * switches to the "Kontenrahmen" tab and keeps its panel in a static field. Both tests use that
 * panel and database, so the search test turns its own-accounts toggle off again before ending.
 * Modal dialogs are opened through invokeLater, found with waitFor and filled on the EDT.
 */
package app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.answerDialog;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;

import app.accounting.model.AccountFormat;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * Reiter "Kontenrahmen": Suche nach Klasse und Text, Konto anlegen, bearbeiten und loeschen.
 */
public class AccountChartTest {

    private static String db;
    private static AccountChartPanel panel;

    @BeforeClass
    public static void openChart() throws Exception {
        db = AppTestSupport.freshDatabase("chart");
        AppTestSupport.execute(db, "INSERT INTO B_KONTEN VALUES (12, 1890, 'Privateinlagen', 1, 1, NULL)");
        // These two lines give accounts 12 and 2 bookings; the delete test expects both to survive
        // while the new, unbooked account is removed.
        AppTestSupport.execute(db, "INSERT INTO B_BUCHUNGSZEILEN (ID, ID_KONTO, DATUM, BETRAG, SOLL_HABEN) VALUES (1, 12, '2026-01-02', 10, 2)");
        AppTestSupport.execute(db, "INSERT INTO B_BUCHUNGSZEILEN (ID, ID_KONTO, DATUM, BETRAG, SOLL_HABEN) VALUES (2, 2, '2026-01-02', 10, 1)");
        JFrame main = AppTestSupport.openModule("Buchhaltung");
        JTabbedPane tabs = find(main, JTabbedPane.class);
        onEdt(() -> { tabs.setSelectedIndex(tabs.indexOfTab("Kontenrahmen")); return null; });
        // The tab builds its panel after being selected, so waitFor polls until it exists.
        panel = waitFor(() -> find(main, AccountChartPanel.class));
    }

    /**
     * The grid's order is not part of what is checked, so ids are sorted in natural order (null
     * comparator) before comparing.
     */
    private static ArrayList<Integer> sortedIds() {
        ArrayList<Integer> ids = panel.accountList.getAllIds();
        ids.sort(null);
        return ids;
    }

    @Test
    public void searchFiltersByClassTextAndOwnAccounts() throws Exception {
        // Class entry 5 is expected to narrow the seeded chart to accounts 8 and 9.
        onEdt(() -> { panel.classComboBox.setSelectedIndex(5); return null; });
        assertEquals(Arrays.asList(8, 9), sortedIds());
        // refresh is called after setting the text; lowercase "bank" is expected to match account
        // 2 only.
        onEdt(() -> { panel.classComboBox.setSelectedIndex(0); panel.searchField.setText("bank"); panel.refresh(); return null; });
        assertEquals(Arrays.asList(2), sortedIds());
        // Clearing the search and then enabling the own-accounts toggle leaves only the inserted
        // account 12.
        onEdt(() -> { button(panel, "Suche leeren").doClick(); button(panel, "nur selbst").doClick(); return null; });
        assertEquals(Arrays.asList(12), sortedIds());
        // Second click switches the toggle off so the other test sees the full chart.
        onEdt(() -> { button(panel, "nur selbst").doClick(); return null; });
    }

    @Test
    public void newAccountIsSavedEditedAndOnlyUnusedOwnAccountsAreDeleted() throws Exception {
        // The dialog is modal, so the click goes through invokeLater to keep this thread free to
        // fill it.
        SwingUtilities.invokeLater(() -> button(panel, "Neues Konto").doClick());
        AccountDialog dialog = waitFor(() -> dialogWith(AccountDialog.class));
        onEdt(() -> {
            AppTestSupport.fieldAfter(dialog, "Konto-Nr.").setText("1800");
            AppTestSupport.fieldAfter(dialog, "Bezeichnung").setText("Privatentnahmen");
            button(SwingUtilities.getWindowAncestor(dialog), "OK").doClick();
            return null;
        });
        // After OK the saved account is the selected row; its id drives the lookups below.
        int id = onEdt(() -> panel.accountList.getSelectedId());
        AccountFormat created = onEdt(() -> AccountFormat.findById(id, true));
        assertEquals(1800, created.nr);
        assertEquals(AccountFormat.OWN_STATUS, created.status);

        JXTable table = find(panel, JXTable.class);
        // A synthetic double-click release near the top left of the table opens the edit dialog;
        // the next assertions expect it to edit the new account.
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
        AccountDialog edit = waitFor(() -> dialogWith(AccountDialog.class));
        onEdt(() -> {
            AppTestSupport.fieldAfter(edit, "Bezeichnung").setText("Privatentnahmen allgemein");
            button(SwingUtilities.getWindowAncestor(edit), "OK").doClick();
            return null;
        });
        assertEquals("Privatentnahmen allgemein", onEdt(() -> AccountFormat.findById(id, true).name));

        onEdt(() -> {
            // Model column 0 holds the id; each view row is converted to its model row because
            // sorting can reorder them.
            for (int row = 0; row < table.getRowCount(); row++) {
                int rowId = ((Number) table.getModel().getValueAt(table.convertRowIndexToModel(row), 0)).intValue();
                if (rowId == id || rowId == 2 || rowId == 12) {
                    table.addRowSelectionInterval(row, row);
                }
            }
            return null;
        });
        // The delete button is looked up by the caption fragment "schen".
        SwingUtilities.invokeLater(() -> button(panel, "schen").doClick());
        // Yes is answered to the confirmation, whose text must start with "Wirklich".
        assertTrue(answerDialog(JOptionPane.YES_OPTION).startsWith("Wirklich"));
        // Deletion is not awaited by the click, so this polls until the lookup returns null,
        // counting an exception as not yet done.
        waitFor(() -> onEdtQuietly(() -> AccountFormat.findById(id, true) == null ? true : null));
        assertNotNull(onEdt(() -> AccountFormat.findById(12, true)));
        assertNotNull(onEdt(() -> AccountFormat.findById(2, true)));
        assertNull(onEdt(() -> AccountFormat.findById(id, true)));
    }

    /**
     * Turns any exception into null so waitFor keeps retrying instead of failing.
     */
    private static <T> T onEdtQuietly(java.util.concurrent.Callable<T> task) {
        try {
            return onEdt(task);
        } catch (Exception e) {
            return null;
        }
    }
}
