/*
 * Tests the accounts tab of the bookkeeping module with five booking lines on accounts 1, 2 and 8
 * between November 2025 and March 2026. Setup inserts them by SQL, recalculates each touched
 * account on the EDT, opens the module and keeps the panel in a static field shared by every test.
 * Tests set period, date or text filters, reload or press buttons, then read the account and
 * booking grids and the debit, credit and sum fields. Tests that change filters or rows put them
 * back at the end, and the print test deletes the PDF folder it checks.
 */
package app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;

import app.bookkeeping.model.BookingFormat;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.jdesktop.swingx.JXTable;
import org.jfree.chart.ChartPanel;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * Reiter "Konten": verwendete Konten, Buchungen mit Summen und Verlauf, Perioden ueber den
 * Jahreswechsel, Buchungstext-Suche, Bearbeiten einer Buchung, Buchungslisten als PDF.
 */
public class AccountsPanelTest {

    private static String db;
    private static AccountsPanel panel;

    @BeforeClass
    public static void openBookkeeping() throws Exception {
        db = AppTestSupport.freshDatabase("accounts");
        // Values are id, account, date, year, period, text, amount and side; on account 2 side 1
        // lines (500, 150) land in the debit field and the side 2 line (300) in the credit field.
        String[] lines = {
            "1, 2, '2025-11-03', 2025, 11, 'Einzahlung', 500, 1",
            "2, 2, '2025-12-15', 2025, 12, 'Miete Dezember', 300, 2",
            "3, 2, '2026-01-10', 2026, 1, 'Kunde Meier', 150, 1",
            "4, 8, '2025-12-15', 2025, 12, 'Miete Dezember', 300, 1",
            "5, 1, '2026-03-01', 2026, 3, 'Kasse', 20, 1"};
        for (String line : lines) {
            AppTestSupport.execute(db, "INSERT INTO B_BUCHUNGSZEILEN (ID, ID_KONTO, DATUM, JAHR, PERIODE, BUCHUNGSTEXT, BETRAG, SOLL_HABEN) VALUES (" + line + ")");
        }
        JFrame main = AppTestSupport.openModule("Buchhaltung");
        onEdt(() -> {
            for (int account : new int[] {1, 2, 8}) {
                // Rows inserted by SQL bypass the program, so each touched account is recalculated
                // before the panel reads it.
                BookingFormat.recalculate(account);
            }
            return null;
        });
        panel = waitFor(() -> find(main, AccountsPanel.class));
    }

    /**
     * Collects every JXTable under the panel depth-first in component order; the edit test relies
     * on index 1 being the bookings table.
     */
    private static List<JXTable> tables() {
        List<JXTable> found = new ArrayList<>();
        collect(panel, found);
        return found;
    }

    /**
     * A table's own children are not searched; other containers are descended recursively.
     */
    private static void collect(Container c, List<JXTable> found) {
        for (Component child : c.getComponents()) {
            if (child instanceof JXTable) {
                found.add((JXTable) child);
            } else if (child instanceof Container) {
                collect((Container) child, found);
            }
        }
    }

    /**
     * The first child combo is indexed by period number and the second holds years as strings;
     * index 0 is what the clear button restores.
     */
    private static void setPeriod(PeriodSelector selector, int period, int year) {
        ((JComboBox) selector.getComponent(0)).setSelectedIndex(period);
        ((JComboBox) selector.getComponent(1)).setSelectedItem(String.valueOf(year));
    }

    @Test
    public void selectedAccountShowsBookingsTotalsChartAndDetails() throws Exception {
        // Only accounts with bookings are listed: 1, 2 and 8.
        assertEquals(Arrays.asList(1, 2, 8), onEdt(() -> { panel.reload(); return sorted(panel.accountsGrid.getAllIds()); }));
        onEdt(() -> { panel.accountsGrid.selectId(2); return null; });
        // Bookings come newest first: 3 (January 2026), 2 (December), 1 (November).
        assertEquals(Arrays.asList(3, 2, 1), panel.bookingsGrid.getAllIds());
        // Debit 500 + 150 = 650, credit 300, so the sum is 650 − 300 = 350 on the debit side,
        // marked "S".
        assertEquals("650,00", panel.debitField.getText());
        assertEquals("300,00", panel.creditField.getText());
        assertEquals("350,00 S", panel.sumField.getText());
        // The balance chart is expected as a ChartPanel somewhere inside lineChartPanel.
        assertNotNull(find(panel.lineChartPanel, ChartPanel.class));

        onEdt(() -> { panel.bookingsGrid.selectId(2); return null; });
        // findLabel only checks direct children, so the booking text must be a label placed
        // straight in detailPanel.
        assertNotNull(findLabel(panel.detailPanel, "Miete Dezember"));
    }

    @Test
    public void periodFilterSpansTheYearEndAndTextSearchNarrowsBookings() throws Exception {
        onEdt(() -> {
            // December 2025 to January 2026 crosses the year end; account 1 drops out because its
            // only line is in March 2026.
            setPeriod(panel.startPeriod, 12, 2025);
            setPeriod(panel.endPeriod, 1, 2026);
            panel.reload();
            return null;
        });
        assertEquals(Arrays.asList(2, 8), sorted(panel.accountsGrid.getAllIds()));
        onEdt(() -> { panel.accountsGrid.selectId(2); return null; });
        // Booking 1 from November falls outside the range.
        assertEquals(Arrays.asList(3, 2), panel.bookingsGrid.getAllIds());
        // Debit 150 minus credit 300 leaves 150 on the credit side, marked "H".
        assertEquals("150,00 H", panel.sumField.getText());

        JTextField text = AppTestSupport.fieldAfter(panel, "Suche nach Buchungstext");
        onEdt(() -> {
            text.setText("meier");
            // The text search reacts to key releases, so setText alone is not enough and
            // keyReleased is sent to each listener by hand.
            for (KeyListener l : text.getKeyListeners()) {
                l.keyReleased(new KeyEvent(text, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_R, 'r'));
            }
            return null;
        });
        // The lowercase query still matches booking 3, so case is ignored.
        assertEquals(Arrays.asList(3), panel.bookingsGrid.getAllIds());
        // Clearing the search also resets the period selection, as the next assertion checks via
        // getPeriod.
        onEdt(() -> { text.setText(""); button(panel, "Suche le").doClick(); return null; });
        assertEquals(0, panel.startPeriod.getPeriod());
    }

    @Test
    public void bookingDateRangeNarrowsAccountsAndBookings() throws Exception {
        onEdt(() -> {
            // Both accounts 2 and 8 have one booking on 15 December, so both stay; account 1 has
            // none in December.
            panel.dateRange.setFrom(new GregorianCalendar(2025, Calendar.DECEMBER, 1));
            panel.dateRange.setTo(new GregorianCalendar(2025, Calendar.DECEMBER, 31));
            button(panel, "Aktualisieren").doClick();
            return null;
        });
        assertEquals(Arrays.asList(2, 8), sorted(panel.accountsGrid.getAllIds()));
        onEdt(() -> { panel.accountsGrid.selectId(2); return null; });
        assertEquals(Arrays.asList(2), panel.bookingsGrid.getAllIds());
        // Only booking 2 remains: 300 on the credit side gives "300,00 H".
        assertEquals("300,00 H", panel.sumField.getText());
        onEdt(() -> { button(panel, "Suche le").doClick(); return null; });
    }

    @Test
    public void accountSearchWithAnUmlautFindsTheAccount() throws Exception {
        // Any row 6 left from an earlier run is removed first so the insert cannot collide.
        AppTestSupport.execute(db, "DELETE FROM B_BUCHUNGSZEILEN WHERE ID = 6");
        AppTestSupport.execute(db, "INSERT INTO B_BUCHUNGSZEILEN (ID, ID_KONTO, DATUM, JAHR, PERIODE, BUCHUNGSTEXT, BETRAG, SOLL_HABEN) VALUES (6, 9, '2025-12-20', 2025, 12, 'Toner', 40, 1)");
        JTextField search = AppTestSupport.fieldAfter(panel, "Suche");
        try {
            // The booking on account 9 puts it among used accounts; the search text with an umlaut
            // must find it and nothing else.
            onEdt(() -> { search.setText("Büro"); panel.reload(); return null; });
            assertEquals(Arrays.asList(9), panel.accountsGrid.getAllIds());
        } finally {
            onEdt(() -> { search.setText(""); return null; });
            AppTestSupport.execute(db, "DELETE FROM B_BUCHUNGSZEILEN WHERE ID = 6");
        }
    }

    @Test
    public void editingABookingMovesItToTheChosenAccountAndRecalculates() throws Exception {
        // Account 1's only booking is 5 (20 on 1 March 2026); it is selected before the edit form
        // is opened.
        onEdt(() -> { panel.reload(); panel.accountsGrid.selectId(1); panel.bookingsGrid.selectId(5); return null; });
        JXTable bookings = tables().get(1);
        // The double-click release opens the modal BookingForm, so it is sent through invokeLater.
        SwingUtilities.invokeLater(() -> bookings.dispatchEvent(new MouseEvent(bookings, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
        BookingForm form = waitFor(() -> dialogWith(BookingForm.class));
        onEdt(() -> {
            // The amount becomes 25,50 and the target account 2 is picked in the form's account
            // search list.
            AppTestSupport.fieldAfter(form, "Betrag").setText("25,50");
            form.accountSearch.resultList.selectId(2);
            button(SwingUtilities.getWindowAncestor(form), "OK").doClick();
            return null;
        });
        BookingFormat moved = onEdt(() -> BookingFormat.find(5));
        assertEquals(2, moved.accountId);
        // Booking 5 is now the newest on account 2, so its running balance is 350 + 25.50 =
        // 375.50.
        assertEquals("375.50", moved.balance.toPlainString());
        // Account 1 has no bookings left and disappears from the list.
        assertEquals(Arrays.asList(2, 8), sorted(panel.accountsGrid.getAllIds()));
        // Restores booking 5 by SQL and recalculates both accounts so later tests see the seeded
        // totals.
        AppTestSupport.execute(db, "UPDATE B_BUCHUNGSZEILEN SET ID_KONTO = 1, BETRAG = 20 WHERE ID = 5");
        onEdt(() -> { BookingFormat.recalculate(1); BookingFormat.recalculate(2); return null; });
    }

    @Test
    public void printWritesOnePdfPerAccountWithItsBookings() throws Exception {
        onEdt(() -> { panel.reload(); return null; });
        // The print button opens a modal choice dialog, so it is pressed via invokeLater.
        SwingUtilities.invokeLater(() -> button(panel, "Drucken").doClick());
        // Waits until a radio button is shown in a dialog, then finds the "Alle Konten" option in
        // that window.
        JRadioButton all = (JRadioButton) waitFor(() -> {
            JRadioButton option = dialogWith(JRadioButton.class);
            return option == null ? null : button(SwingUtilities.getWindowAncestor(option), "Alle Konten");
        });
        assertTrue(all.isSelected());
        onEdt(() -> { button(SwingUtilities.getWindowAncestor(all), "OK").doClick(); return null; });
        // Polls the working directory for a folder named with "Buchungslisten " that holds three
        // files, one per used account 1, 2 and 8.
        File[] folders = waitFor(() -> {
            File[] f = new File(System.getProperty("user.dir")).listFiles((dir, name) -> name.startsWith("Buchungslisten "));
            return f != null && f.length > 0 && f[0].list().length == 3 ? f : null;
        });
        // A message dialog may follow the files; the pause gives it time to open before it is
        // answered.
        Thread.sleep(1500);
        if (dialogWith(JOptionPane.class) != null) {
            AppTestSupport.answerDialog(JOptionPane.OK_OPTION);
        }
        // The PDF of account 2 must contain its three booking texts and the balance 350,00 on page
        // 1.
        File bank = new File(folders[0], "1200 Bank.pdf");
        String text = PdfTextExtractor.class.getConstructor(PdfReader.class).newInstance(new PdfReader(bank.getPath())).getTextFromPage(1);
        for (String expected : new String[] {"Einzahlung", "Miete Dezember", "Kunde Meier", "350,00"}) {
            assertTrue(text, text.contains(expected));
        }
        // Removes the files and the folder so a later run finds only its own output.
        for (File pdf : folders[0].listFiles()) {
            pdf.delete();
        }
        folders[0].delete();
    }

    /**
     * Sorts a copy so the list returned by the grid is left in its order.
     */
    private static List<Integer> sorted(List<Integer> ids) {
        List<Integer> copy = new ArrayList<>(ids);
        copy.sort(null);
        return copy;
    }

    private static JLabel findLabel(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && text.equals(((JLabel) child).getText())) {
                return (JLabel) child;
            }
        }
        return null;
    }
}
