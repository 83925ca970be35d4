/*
 * Drives the member administration panel through its buttons and dialogs against a fresh database
 * and checks what ends up stored. The class setup opens the module once and keeps the found panel
 * in a static field, so every test works on the same panel and resets the filters it changed
 * before it ends. Before each test the member and invoice tables are emptied and refilled with
 * three members, and then the panel reloads. Buttons that open modal dialogs are clicked via
 * invokeLater, and the test thread answers the dialog through the support helpers and polls the
 * database until the change appears.
 */
package app.invoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.answerDialog;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.fieldAfter;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;
import static testsupport.AppTestSupport.waitOnEdt;

import Tools.date.DateFormats;

import app.invoice.Invoice;
import app.invoice.UpdateClubMember;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * Modul "Verwaltung": Suche und Anzahl, Mitglied anlegen, verlaengern, sperren, pruefen,
 * Summe, Rechnungen generieren, SEPA-Datei mit Hosting-Lastschrift.
 */
public class UpdateclubPanelTest {

    /**
     * Set once in the class setup and shared by all tests, so a filter one test leaves changed
     * would affect the next.
     */
    private static UpdateclubPanel panel;

    @BeforeClass
    public static void openAdministration() throws Exception {
        AppTestSupport.freshDatabase("updateclub");
        JFrame main = AppTestSupport.openModule("Verwaltung");
        // waitFor repeats the lookup until it yields the panel instead of null.
        panel = waitFor(() -> find(main, UpdateclubPanel.class));
    }

    /** jede Methode beginnt mit denselben drei Mitgliedern und ohne Rechnungen */
    @Before
    public void members() throws Exception {
        // Member 1 pays 59.5 and expires 2025-06-01, member 2 expires 2027-06-01, and member 3 is
        // locked (GESPERRT 1) with no bank data. Invoices and their positions are cleared as well,
        // so an invoice generated in a test is the only one.
        AppTestSupport.admin("DELETE FROM updateclub", "DELETE FROM rechnungen", "DELETE FROM rechnungen_positionen",
                "INSERT INTO updateclub (ID, NAME, VORNAME, MAIL, LAND, SERIAL, PROGRAM, BETRAG, DATUM_ABLAUF, GESPERRT, IBAN, BIC, KONTOINHABER) VALUES "
                        + "(1, 'Meier', 'Hans', 'hans@example.test', 'Deutschland', 'AAAA1111', 'Faktura', 59.5, '2025-06-01', 0, 'DE89370400440532013000', 'COBADEFFXXX', 'Hans Meier'),"
                        + "(2, 'Schulz', 'Eva', 'eva@example.test', 'Deutschland', 'BBBB2222', 'Faktura', 40, '2027-06-01', 0, 'DE89370400440532013000', 'COBADEFFXXX', 'Eva Schulz'),"
                        + "(3, 'Alt', 'Otto', 'otto@example.test', 'Deutschland', 'CCCC3333', 'Faktura', 40, '2024-01-01', 1, NULL, NULL, NULL)");
        // Reloads on the event thread so the table shows the rows that were just written behind
        // the panel's back.
        onEdt(() -> { panel.reload(); return null; });
    }

    private static void choose(String option) throws Exception {
        // The lambda yields null until a dialog with radio buttons is open and its window holds a
        // button labelled with the option, so waitFor keeps polling until both exist.
        JRadioButton radio = (JRadioButton) waitFor(() -> dialogWith(JRadioButton.class) == null ? null
                : button(SwingUtilities.getWindowAncestor(dialogWith(JRadioButton.class)), option));
        // Clicks the radio and then the dialog's OK in one event-thread task, so the choice is set
        // before the dialog closes.
        onEdt(() -> { radio.doClick(); button(SwingUtilities.getWindowAncestor(radio), "OK").doClick(); return null; });
    }

    private static String count() throws Exception {
        // The label found by "Datensätze" shows the row and selection counts, e.g. "2 Datensätze
        // (0 ausgewählt)".
        return onEdt(() -> AppTestSupport.label(panel, "Datensätze").getText());
    }

    @Test
    public void searchFiltersAndCountsRows() throws Exception {
        // Clearing the selection makes the count end in "(0 ausgewählt)".
        onEdt(() -> { panel.reload(); panel.dataModel.clearSelection(); return null; });
        // Three members exist but only two are listed, because the default filter hides locked
        // member 3.
        assertEquals("2 Datensätze (0 ausgewählt)", count());
        // Lower-case "meier" still finds "Meier", so the search ignores case.
        onEdt(() -> { fieldAfter(panel, "Suche").setText("meier"); button(panel, "Aktualisieren").doClick(); return null; });
        assertEquals("1 Datensätze (0 ausgewählt)", count());
        onEdt(() -> {
            fieldAfter(panel, "Suche").setText("");
            ((JComboBox) find(panel, JComboBox.class)).setSelectedIndex(2);
            fieldAfter(panel, "Serial").setText("CCCC-3333");
            // postActionEvent fires the field's action as if Enter had been pressed, which runs
            // the search without the button.
            fieldAfter(panel, "Serial").postActionEvent();
            return null;
        });
        assertEquals("1 Datensätze (0 ausgewählt)", count());
        // "1,3" lists two IDs, and with locked members included both rows show.
        onEdt(() -> { fieldAfter(panel, "Serial").setText(""); fieldAfter(panel, "ID in").setText("1,3"); fieldAfter(panel, "ID in").postActionEvent(); return null; });
        assertEquals("2 Datensätze (0 ausgewählt)", count());
        // Restores the empty filters and the first combo entry, since the panel is shared with the
        // other tests.
        onEdt(() -> { fieldAfter(panel, "ID in").setText(""); ((JComboBox) find(panel, JComboBox.class)).setSelectedIndex(0); panel.reload(); return null; });
    }

    @Test
    public void extendOffersBothDatesAndLockSendsTheCancellation() throws Exception {
        // selectId marks member 1 so that the button acts on it.
        onEdt(() -> { panel.reload(); panel.dataModel.selectId(1); return null; });
        // Uses invokeLater because the click opens a modal dialog that would block an event-thread
        // task. choose answers the dialog from the test thread.
        SwingUtilities.invokeLater(() -> button(panel, "Verlängern").doClick());
        // A retroactive extension adds one year to the old expiry: 2025-06-01 becomes 2026-06-01.
        choose("Rückwirkend");
        // waitOnEdt repeats the query until the lambda returns non-null, that is, until the new
        // date is stored.
        waitOnEdt(() -> "2026-06-01".equals(DateFormats.toSqlDate(UpdateClubMember.findById(1).expiryDate)) ? true : null);

        // Member 4 has the same old expiry as member 1, so the two options can be told apart by
        // their results.
        AppTestSupport.admin("INSERT INTO updateclub (ID, NAME, MAIL, LAND, DATUM_ABLAUF) VALUES (4, 'Heute', 'h@example.test', 'Deutschland', '2025-06-01')");
        onEdt(() -> { panel.reload(); panel.dataModel.selectId(4); return null; });
        SwingUtilities.invokeLater(() -> button(panel, "Verlängern").doClick());
        choose("Ab heute");
        // "Ab heute" counts the year from today, so the expected date is computed from the current
        // calendar.
        String nextYear = DateFormats.toSqlDate(DateFormats.add(Calendar.getInstance(), 1, Calendar.YEAR));
        waitOnEdt(() -> nextYear.equals(DateFormats.toSqlDate(UpdateClubMember.findById(4).expiryDate)) ? true : null);

        // Counted before the lock, so the check below can demand exactly one new mail.
        int mailsBefore = AppTestSupport.mails("hans@example.test").size();
        onEdt(() -> { panel.dataModel.selectId(1); return null; });
        SwingUtilities.invokeLater(() -> button(panel, "Sperren").doClick());
        // Locking asks twice: first from when, then the reason.
        choose("Ab sofort");
        choose("Hat gekündigt");
        // This path stores the lock value 2, and polling returns the member once that value
        // appears.
        UpdateClubMember locked = waitOnEdt(() -> UpdateClubMember.findById(1).locked == 2 ? UpdateClubMember.findById(1) : null);
        assertEquals(2, locked.locked);
        // "Ab sofort" sets the expiry to today.
        assertEquals(DateFormats.toSqlDate(Calendar.getInstance()), DateFormats.toSqlDate(locked.expiryDate));
        List<String> mails = AppTestSupport.mails("hans@example.test");
        assertEquals(mailsBefore + 1, mails.size());
        // The new mail sits at index mailsBefore, right after the earlier ones. Its text is passed
        // as the message so a failure shows it.
        assertTrue(mails.get(mailsBefore), mails.get(mailsBefore).startsWith("Kuendigung Updateclub"));
    }

    @Test
    public void newMemberIsSavedAndCheckRepairsNameAndBankData() throws Exception {
        // "Neu" opens the member dialog modally, so it is clicked later from the event queue.
        SwingUtilities.invokeLater(() -> button(panel, "Neu").doClick());
        MemberDialog dialog = waitFor(() -> dialogWith(MemberDialog.class));
        onEdt(() -> {
            // The name is typed in a garbled form. The check further down is expected to store it
            // as "Müller-Straße".
            fieldAfter(dialog, "Name").setText("M\u00c3\u00bcller-Stra\u00c3\u0178e");
            fieldAfter(dialog, "Straße").setText("Weg 1");
            fieldAfter(dialog, "PLZ").setText("12345");
            fieldAfter(dialog, "Ort").setText("Stadt");
            fieldAfter(dialog, "Land").setText("Deutschland");
            fieldAfter(dialog, "E-Mail").setText("neu@example.test");
            fieldAfter(dialog, "BLZ").setText("37040044");
            fieldAfter(dialog, "Konto-Nr.").setText("532013000");
            // The IBAN holds the BLZ 37040044 and the account 532013000, padded to 0532013000.
            fieldAfter(dialog, "IBAN").setText("DE89370400440532013000");
            fieldAfter(dialog, "BIC").setText("COBADEFFXXX");
            fieldAfter(dialog, "Serial").setText("DDDD-4444");
            fieldAfter(dialog, "Programm").setText("Faktura");
            // Uses the German decimal comma.
            fieldAfter(dialog, "Betrag").setText("59,50");
            button(SwingUtilities.getWindowAncestor(dialog), "OK").doClick();
            return null;
        });
        // After saving, the panel selects the new member, so its ID is read from the selection.
        int id = onEdt(() -> panel.dataModel.getSelectedId());
        UpdateClubMember created = onEdt(() -> UpdateClubMember.findById(id));
        // The dash in "DDDD-4444" is dropped when the member is saved.
        assertEquals("DDDD4444", created.serial);
        // IBAN and BIC are blanked straight in the database, so the check has to fill them in
        // again.
        AppTestSupport.admin("UPDATE updateclub SET IBAN = '', BIC = '' WHERE ID = " + id);

        SwingUtilities.invokeLater(() -> button(panel, "Prüfen").doClick());
        for (int i = 0; i < 3; i++) {
            // The check asks three yes/no questions in this case, and each one is confirmed.
            answerDialog(JOptionPane.YES_OPTION);
        }
        waitOnEdt(() -> "Müller-Straße".equals(UpdateClubMember.findById(id).lastName) ? true : null);
        UpdateClubMember checked = onEdt(() -> UpdateClubMember.findById(id));
        assertEquals("DE89370400440532013000", checked.iban);
        // The check writes this BIC, not the one typed into the dialog.
        assertEquals("COBADEFF370", checked.bic);
        // compareTo ignores the BigDecimal scale, so both 19 and 19.00 pass.
        assertEquals(0, new java.math.BigDecimal(19).compareTo(checked.taxRate));
    }

    @Test
    public void sumGenerateAndSepaWithHostingPayment() throws Exception {
        // With no selection, Summe covers every listed row.
        onEdt(() -> { panel.reload(); panel.dataModel.clearSelection(); return null; });
        SwingUtilities.invokeLater(() -> button(panel, "Summe").doClick());
        String sum = answerDialog(JOptionPane.OK_OPTION);
        // The message starts with the number of rows in the table.
        assertTrue(sum, sum.startsWith("Anzahl: " + panel.dataModel.getRowCount()));

        onEdt(() -> { panel.dataModel.selectId(2); return null; });
        // Generating asks for confirmation and then reports "Fertig".
        SwingUtilities.invokeLater(() -> button(panel, "Generieren (neu)").doClick());
        answerDialog(JOptionPane.YES_OPTION);
        assertEquals("Fertig", answerDialog(JOptionPane.OK_OPTION));
        Invoice invoice = onEdt(() -> Invoice.findLatestByUpdateClub(2));
        // The invoice total equals member 2's amount of 40.
        assertEquals("40.00", invoice.total.toPlainString());

        // With the checkbox ticked, the SEPA button first shows the hosting payments page that is
        // awaited below.
        onEdt(() -> { panel.dataModel.selectId(2); find(panel, JCheckBox.class).setSelected(true); return null; });
        SwingUtilities.invokeLater(() -> button(panel, "SEPA-Datei erstellen").doClick());
        HostingPaymentsPage hosting = waitFor(() -> dialogWith(HostingPaymentsPage.class));
        onEdt(() -> {
            SepaTransferPanel row = find(hosting, SepaTransferPanel.class);
            // The row's text fields are collected in component order and filled in that order with
            // a name, IBAN, BIC, amount, reference and text.
            JTextField[] fields = new JTextField[6];
            int n = 0;
            for (java.awt.Component c : row.getComponents()) {
                if (c instanceof JTextField) {
                    fields[n++] = (JTextField) c;
                }
            }
            fields[0].setText("Hosting Kunde");
            fields[1].setText("DE02120300000000202051");
            fields[2].setText("BYLADEM1001");
            // The amount of 12,00 plus the 40.00 invoice gives the expected "Summe: 52.00" for two
            // bookings.
            fields[3].setText("12,00");
            fields[4].setText("H-1");
            fields[5].setText("Hosting Januar");
            button(SwingUtilities.getWindowAncestor(hosting), "OK").doClick();
            return null;
        });
        String info = answerDialog(JOptionPane.OK_OPTION);
        assertTrue(info, info.contains("Anzahl Buchungen:2") && info.contains("Summe: 52.00"));
        // The last line of the message is taken as the file name, and the XML file is looked up
        // under the desktop path.
        File xml = Control.AppPaths.desktopFile(info.substring(info.lastIndexOf('\n') + 1) + ".xml");
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains(invoice.invoiceNumber) && text.contains("Hosting Kunde"));
        // Deleted so that files do not pile up on the desktop across runs.
        xml.delete();
        // Re-reads the invoice so the SEPA date set by the export is seen.
        assertTrue(onEdt(() -> Invoice.findById(invoice.id)).sepaSubmittedDate != null);
    }

    @Test
    public void debitToggleInactiveExportFilterAndDelete() throws Exception {
        // Member 5 exists for this test only, so the toggles leave the three shared members
        // untouched.
        AppTestSupport.admin("INSERT INTO updateclub (ID, NAME, MAIL, LAND, DATUM_ABLAUF) VALUES (5, 'Fuenf', 'f@example.test', 'Deutschland', '2030-01-01')");
        onEdt(() -> { panel.reload(); panel.dataModel.selectId(5); return null; });
        SwingUtilities.invokeLater(() -> button(panel, "Nicht abbuchen").doClick());
        answerDialog(JOptionPane.YES_OPTION);
        // noDebit 1 marks that no direct debit is taken from this member.
        waitOnEdt(() -> UpdateClubMember.findById(5).noDebit == 1 ? true : null);

        onEdt(() -> { panel.dataModel.selectId(5); return null; });
        SwingUtilities.invokeLater(() -> button(panel, "inaktiv setzen").doClick());
        answerDialog(JOptionPane.YES_OPTION);
        // "inaktiv setzen" stores the locked state constant.
        waitOnEdt(() -> UpdateClubMember.findById(5).locked == UpdateClubMember.STATE_LOCKED ? true : null);

        // Clicked directly on the event thread because no dialog is expected. Afterwards the table
        // is expected to hold no rows.
        onEdt(() -> { button(panel, "Export").doClick(); return null; });
        assertEquals(0, panel.dataModel.getRowCount());

        // With "ID in" set to 5 and combo index 2, the now locked member 5 is listed again so it
        // can be selected.
        onEdt(() -> { fieldAfter(panel, "ID in").setText("5"); ((JComboBox) find(panel, JComboBox.class)).setSelectedIndex(2); panel.reload(); panel.dataModel.selectId(5); return null; });
        SwingUtilities.invokeLater(() -> button(panel, "Löschen").doClick());
        // The confirmation ends with the question, and YES deletes the member.
        assertTrue(answerDialog(JOptionPane.YES_OPTION).endsWith("Wirklich löschen?"));
        // findById returns null once the row is gone.
        waitOnEdt(() -> UpdateClubMember.findById(5) == null ? true : null);
        // Resets the shared filters as the other tests expect them.
        onEdt(() -> { fieldAfter(panel, "ID in").setText(""); ((JComboBox) find(panel, JComboBox.class)).setSelectedIndex(0); panel.reload(); return null; });
    }

    @Test
    public void sumShowsTheAverageToTheCent() throws Exception {
        // Two members with amounts 59.5 and 79, under IDs that no other row uses.
        AppTestSupport.admin("INSERT INTO updateclub (ID, NAME, MAIL, LAND, BETRAG, DATUM_ABLAUF) VALUES "
                + "(181, 'Summe', 's1@example.test', 'Deutschland', 59.5, '2030-01-01'), (182, 'Summe', 's2@example.test', 'Deutschland', 79, '2030-01-01')");
        // Filtering by IDs 181 and 182 limits the sum to those two members.
        onEdt(() -> { fieldAfter(panel, "ID in").setText("181,182"); panel.reload(); panel.dataModel.clearSelection(); return null; });
        SwingUtilities.invokeLater(() -> button(panel, "Summe").doClick());
        String sum = answerDialog(JOptionPane.OK_OPTION);
        onEdt(() -> { fieldAfter(panel, "ID in").setText(""); panel.reload(); return null; });
        // 59.50 + 79.00 = 138.50 and 138.50 / 2 = 69.25, written with a decimal comma and two
        // places.
        assertEquals("Anzahl: 2\nSumme: 138,50\nDurchschnitt: 69,25", sum);
    }
}
