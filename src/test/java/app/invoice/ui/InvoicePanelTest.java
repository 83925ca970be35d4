/*
 * UI tests of the "Rechnungen" module that click its buttons and answer its dialogs, then check
 * the effects in invoice rows, the mailbox, exported files and the panel's own list model. Class
 * setup seeds one open shop order with bank data for a 119.00 sub-offer in Germany, empties
 * invoices and members, and keeps the opened panel in a static field that all tests share. The
 * first test walks that order through import, mail, payment, journal, batch PDF and deletion. The
 * others seed invoices directly and check the service check, bank-statement matching and credit
 * export. Buttons that open modal dialogs are clicked through invokeLater, so the test thread can
 * answer the dialogs with answerDialog or by filling in the located components.
 */
package app.invoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.answerDialog;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;
import static testsupport.AppTestSupport.waitOnEdt;

import app.invoice.Invoice;
import app.invoice.UpdateClubMember;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * Das Modul "Rechnungen": Bestellung uebernehmen, bearbeiten und versenden, Zahlungen erfassen,
 * Journal, Kontoauszug und Leistung abgleichen, Gutschriften, Loeschen.
 */
public class InvoicePanelTest {

    /**
     * A unique address lets mails() count only the mails that this class sends for the seeded
     * order.
     */
    private static final String MAIL = "besteller" + System.nanoTime() + "@example.test";
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2010);
    /**
     * Name of the fresh database; execute uses it for the import-format row, while admin writes to
     * the administration tables.
     */
    private static String db;
    private static InvoicePanel panel;

    @BeforeClass
    public static void openInvoices() throws Exception {
        db = AppTestSupport.freshDatabase("invoicepanel");
        // The seeded order buys sub-offer 3 at 119.00 gross in Germany, which the journal shows as
        // 100,00 net at 19 % with 19 tax.
        AppTestSupport.admin("DELETE FROM rechnungen", "DELETE FROM rechnungen_positionen", "DELETE FROM shop_bestellung",
                "DELETE FROM shop_angebote", "DELETE FROM shop_angebote_sub", "DELETE FROM updateclub",
                "INSERT INTO shop_angebote (ID, TITEL) VALUES (1, 'Faktura')",
                "INSERT INTO shop_angebote_sub (ID, ID_ANGEBOT, BEZEICHNUNG, PROGRAM, VERSION, PREIS) VALUES (3, 1, 'Einzelplatz', 'Faktura', 2, 119.00)",
                "INSERT INTO shop_bestellung (DATUM_REGISTER, NAME, VORNAME, STRASSE, PLZ, ORT, LAND, MAIL, KONTOINHABER, IBAN, BIC, zahlungsart, id_angebote) "
                        + "VALUES (CURDATE(), 'Meier', 'Hans', 'Weg 1', '12345', 'Stadt', 'Deutschland', '" + MAIL + "', 'Hans Meier', 'DE89370400440532013000', 'COBADEFFXXX', 1, '3')");
        JFrame main = AppTestSupport.openModule("Rechnungen");
        // The panel is created after the module opens, so the test polls until it exists.
        panel = waitFor(() -> find(main, InvoicePanel.class));
    }

    /**
     * Waits for the next file chooser and approves the given file in it; this works for both
     * opening and saving.
     */
    private static void chooseFile(File file, boolean save) throws Exception {
        JFileChooser chooser = waitFor(() -> dialogWith(JFileChooser.class));
        onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
    }

    @Test
    public void orderBecomesInvoiceThatIsMailedPaidJournaledAndDeleted() throws Exception {
        // The open-orders button opens a modal dialog showing an address text area; the test
        // locates that dialog by the text area.
        SwingUtilities.invokeLater(() -> button(panel, "offene Bestellungen").doClick());
        JTextArea address = waitFor(() -> dialogWith(JTextArea.class));
        // Choosing e-mail delivery before OK makes the import also mail the invoice, which sets
        // mailSentDate.
        onEdt(() -> { button(SwingUtilities.getWindowAncestor(address), "Per E-Mail senden").doClick(); return null; });
        onEdt(() -> { button(SwingUtilities.getWindowAncestor(address), "OK").doClick(); return null; });
        Invoice invoice = onEdt(() -> Invoice.findByNumber("B" + YEAR + "0001"));
        assertNotNull(invoice.mailSentDate);
        // The button text carries the count of open orders; after the one seeded order is
        // imported, it reads 0.
        assertTrue(button(panel, "offene Bestellungen").getText().startsWith("0 offene"));
        List<String> mails = AppTestSupport.mails(MAIL);
        assertEquals(1, mails.size());
        // The mail text ends with the attachment name, which is the invoice number plus ".pdf".
        assertTrue(mails.get(0), mails.get(0).endsWith("+ Rechnung " + invoice.invoiceNumber + ".pdf"));
        // After the import, the list selects the new invoice, which the later batch-PDF and delete
        // steps act on.
        assertEquals(invoice.id, (int) onEdt(() -> panel.invoiceListModel.getSelectedId()));

        SwingUtilities.invokeLater(() -> button(panel, "Zahlungen erfassen").doClick());
        RecordPaymentDialog payments = waitFor(() -> dialogWith(RecordPaymentDialog.class));
        onEdt(() -> {
            // The payment dialog reads invoice numbers from its text area; entering this number
            // and pressing OK sets the invoice's payment date.
            find(payments, JTextArea.class).setText(invoice.invoiceNumber);
            button(SwingUtilities.getWindowAncestor(payments), "OK").doClick();
            return null;
        });
        assertNotNull(onEdt(() -> Invoice.findById(invoice.id)).paymentDate);

        File journal = File.createTempFile("Rechnungen-B", ".csv");
        SwingUtilities.invokeLater(() -> button(panel, "Journal").doClick());
        AbstractButton csvOption = waitFor(() -> dialogWith(javax.swing.JRadioButton.class) == null ? null
                : button(SwingUtilities.getWindowAncestor(dialogWith(javax.swing.JRadioButton.class)), "Journal"));
        onEdt(() -> { csvOption.doClick(); button(SwingUtilities.getWindowAncestor(csvOption), "OK").doClick(); return null; });
        chooseFile(journal, true);
        // The file may still be empty or busy while the export writes it, so a failed read or
        // empty text returns null and waitFor retries.
        String csv = waitFor(() -> {
            try {
                String text = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
                return text.isEmpty() ? null : text;
            } catch (Exception e) {
                return null;
            }
        });
        assertTrue(csv, csv.contains(invoice.invoiceNumber + ";") && csv.contains(";Deutschland;100,00;19;19;119,00"));

        // The PDF is written to the Temp folder under the invoice number; deleting it first means
        // that isFile proves a new file was written.
        File pdf = new File(Control.AppPaths.getFolder("Temp"), invoice.invoiceNumber + ".pdf");
        pdf.delete();
        onEdt(() -> { panel.invoiceListModel.selectId(invoice.id); return null; });
        SwingUtilities.invokeLater(() -> button(panel, "Batch PDF").doClick());
        // The first dialog asks for confirmation; the second reports completion.
        answerDialog(JOptionPane.YES_OPTION);
        assertEquals("PDF-Erstellung abgeschlossen.", answerDialog(JOptionPane.OK_OPTION));
        assertTrue(pdf.isFile());

        SwingUtilities.invokeLater(() -> button(panel, "Löschen").doClick());
        answerDialog(JOptionPane.YES_OPTION);
        // Deleting confirms first, then runs asynchronously, so the test polls until the invoice
        // can no longer be found.
        waitOnEdt(() -> Invoice.findById(invoice.id) == null ? true : null);
    }

    @Test
    public void chargebackWithoutMemberIsReported() throws Exception {
        // Invoice 7701 points to update-club ID 987654, which has no member because setup emptied
        // the table. It is debited and charged back on the same day.
        AppTestSupport.admin("DELETE FROM rechnungen WHERE ID = 7701", "INSERT INTO rechnungen (ID, NR, typ, zahlungsart, idUpdateKunde, datum, dLastschrift, dRuecklastschrift) "
                + "VALUES (7701, 'U-7701', 2, 0, 987654, CURDATE(), CURDATE(), CURDATE())");
        SwingUtilities.invokeLater(() -> button(panel, "Leistung abgleichen").doClick());
        String log = answerDialog(JOptionPane.OK_OPTION);
        // The row is removed before the assertion, so a failure leaves no orphaned invoice for the
        // other tests.
        AppTestSupport.admin("DELETE FROM rechnungen WHERE ID = 7701");
        assertTrue(log, log.contains("Update-Kunde kann nicht geladen werden, ID Rechnung: 7701"));
    }

    @Test
    public void bankStatementPaysByNumberAndServiceCheckExtendsMembers() throws Exception {
        UpdateClubMember member = new UpdateClubMember();
        member.lastName = "Kunde";
        member.email = "k@example.test";
        member.country = "Deutschland";
        member.serial = "S1";
        member.program = "Faktura";
        member.amount = 59.5;
        member.expiryDate = Calendar.getInstance();
        // The expiry two months ahead is the base that the service check extends by one year.
        member.expiryDate.add(Calendar.MONTH, 2);
        onEdt(() -> { member.save(); return null; });
        Tools.util.OperationResult errors = new Tools.util.OperationResult();
        Invoice paid = onEdt(() -> Invoice.createForCustomer(member, errors, null));
        Invoice debited = onEdt(() -> Invoice.createForCustomer(member, errors, null));
        // One invoice is marked as debited, for the service check. The other gets a credit date
        // and an IBAN, which makes it a pending credit for the export.
        AppTestSupport.admin("UPDATE rechnungen SET dLastschrift = CURDATE() WHERE ID = " + debited.id,
                "UPDATE rechnungen SET dGutschrift = CURDATE(), iban = 'DE89370400440532013000' WHERE ID = " + paid.id);
        // Adds an import format named "Testbank" that the format list below offers.
        AppTestSupport.execute(db, "INSERT INTO B_KONTOAUSZUG_IMPORT_FORMATE VALUES (1, 'Testbank', 'csv', '\"', ';', 1, 0, 1, 2, 3, 'UTF-8')");
        File statement = File.createTempFile("auszug", ".csv");
        // The first row names the paid invoice in its purpose and must be matched. The second row
        // matches no invoice and must be reported as unassigned.
        Files.write(statement.toPath(), ("Datum;Name;Zweck;Betrag\n"
                + "03.02.2026;Kunde;Rechnung " + paid.invoiceNumber + ";59,50\n"
                + "04.02.2026;Fremd;Spende;10,00\n").getBytes(StandardCharsets.UTF_8));

        SwingUtilities.invokeLater(() -> button(panel, "Kontoauszug abgleichen").doClick());
        JList formats = waitFor(() -> dialogWith(JList.class));
        onEdt(() -> {
            // Selects the format by its displayed name, because its position in the list is not
            // fixed.
            for (int i = 0; i < formats.getModel().getSize(); i++) {
                if (formats.getModel().getElementAt(i).toString().equals("Testbank")) {
                    formats.setSelectedIndex(i);
                }
            }
            button(SwingUtilities.getWindowAncestor(formats), "OK").doClick();
            return null;
        });
        chooseFile(statement, false);
        String log = answerDialog(JOptionPane.OK_OPTION);
        assertTrue(log, log.contains("Zahlung erfasst: " + paid.invoiceNumber));
        assertTrue(log, log.contains("Nicht zugeordnet: 04.02.2026 10,00 EUR: Spende Fremd"));
        // The payment date is taken from the matched statement row's booking date, not from the
        // current day.
        assertEquals("2026-02-03", Tools.date.DateFormats.toSqlDate(onEdt(() -> Invoice.findById(paid.id)).paymentDate));

        SwingUtilities.invokeLater(() -> button(panel, "Leistung abgleichen").doClick());
        // The service check asks whether the debited member's membership should be extended by one
        // year; YES starts the extension.
        assertTrue(answerDialog(JOptionPane.YES_OPTION).contains("Mitgliedschaft um 1 Jahr verlängern?"));
        // The extension runs asynchronously; setting the debited invoice's service date marks it
        // as finished.
        waitOnEdt(() -> Invoice.findById(debited.id).serviceDate);
        // member.expiryDate is still the value before the extension, so the stored expiry year
        // must be one higher.
        assertEquals(member.expiryDate.get(Calendar.YEAR) + 1, onEdt(() -> UpdateClubMember.findById(member.memberId)).expiryDate.get(Calendar.YEAR));

        File credits = File.createTempFile("Gutschriften", ".csv");
        SwingUtilities.invokeLater(() -> button(panel, "Export Gutschriften").doClick());
        chooseFile(credits, true);
        // Exactly one invoice has a pending credit, so the export reports one row with its number
        // and IBAN.
        assertTrue(answerDialog(JOptionPane.OK_OPTION).startsWith("1 Gutschriften exportiert"));
        String exported = new String(Files.readAllBytes(credits.toPath()), StandardCharsets.UTF_8);
        assertTrue(exported, exported.contains(paid.invoiceNumber + ";") && exported.contains("DE89370400440532013000"));
        // The export clears the pending state, so no pending credits remain afterwards.
        assertTrue(onEdt(() -> Invoice.findPendingCredits()).isEmpty());
    }
}
