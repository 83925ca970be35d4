/*
 * Integration tests for the invoice rules that call the static methods of Invoice and
 * UpdateClubMember and check the results against database rows, dialog texts, exported CSV and
 * SEPA XML files and captured mails. Class setup creates a fresh database, empties invoices,
 * invoice items and update-club members, and opens the "Rechnungen" module so that its panel is
 * available for the journal export. Tests seed data through the member and order helpers and
 * remove B-range invoices with drop, because another test expects the B numbers to start at 0001.
 * A call that opens a modal dialog goes through invokeLater so that the test thread can answer the
 * dialog with answerDialog; other calls wait on the event thread through onEdt.
 */
package app.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.answerDialog;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;

import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;

import Tools.date.DateFormats;
import Tools.util.OperationResult;
import Tools.util.TaxLine;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import testsupport.AppTestSupport;

/**
 * Regeln der Rechnungen: Nummernkreise, Steuern, Journal, SEPA-Datei, Mahnstufen, Abrechnungs-Mail,
 * eine Rechnung je Bestellung; Programm und Verlaengerung eines Mitglieds.
 */
public class InvoiceRulesTest {

    /**
     * Two-digit year part of invoice numbers, the current year minus 2010; for example 2026 gives
     * 16, so update-club numbers look like U160001.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) - 2010;

    @BeforeClass
    public static void startProgram() throws Exception {
        // The rows are cleared even on a fresh database, so the numbering and the SEPA selection
        // start from an empty invoice table.
        AppTestSupport.freshDatabase("invoicerules");
        AppTestSupport.admin("DELETE FROM rechnungen", "DELETE FROM rechnungen_positionen", "DELETE FROM updateclub");
        AppTestSupport.openModule("Rechnungen");
    }

    /**
     * Saves a complete member with fixed bank data and a fixed serial, which the billing-mail link
     * must contain. The amount 59.5 is the gross that a German 19 % invoice splits into 50.00 net
     * and 9.50 tax. The country decides the tax rate of the created invoice.
     */
    private static UpdateClubMember member(String mail, String country) {
        UpdateClubMember m = new UpdateClubMember();
        m.lastName = "Kunde";
        m.firstName = "Karl";
        m.street = "Weg 1";
        m.zipCode = "12345";
        m.city = "Stadt";
        m.country = country;
        m.email = mail;
        m.accountHolder = "Karl Kunde";
        m.iban = "DE89370400440532013000";
        m.bic = "COBADEFFXXX";
        m.serial = "ABCD1234EFGH";
        m.program = "Faktura";
        m.amount = 59.5;
        m.registeredDate = Calendar.getInstance();
        m.expiryDate = Calendar.getInstance();
        // Saving assigns memberId, which createForCustomer later stores as the invoice's
        // updateClubId.
        m.save();
        return m;
    }

    /** eine eigene Bestellung (ID id, Angebot und Unter-Angebot mit derselben ID) ueber 120,00 nach Oesterreich (20 %) */
    private static void order(int id) throws Exception {
        // Deleting the three rows before inserting them lets a test reuse the same ID. id_angebote
        // holds the sub-offer ID as text, and the price 120.00 at the Austrian 20 % rate gives
        // 100.00 net and 20.00 tax.
        AppTestSupport.admin("DELETE FROM shop_bestellung WHERE ID = " + id, "DELETE FROM shop_angebote WHERE ID = " + id,
                "DELETE FROM shop_angebote_sub WHERE ID = " + id, "INSERT INTO shop_angebote (ID, TITEL) VALUES (" + id + ", 'Faktura')",
                "INSERT INTO shop_angebote_sub (ID, ID_ANGEBOT, BEZEICHNUNG, PROGRAM, VERSION, PREIS) VALUES (" + id + ", " + id + ", 'Einzelplatz', 'Faktura', 2, 120.00)",
                "INSERT INTO shop_bestellung (ID, DATUM_REGISTER, NAME, LAND, MAIL, zahlungsart, id_angebote) VALUES (" + id + ", CURDATE(), 'Meier', 'Österreich', 'm@example.test', 1, '" + id + "')");
    }

    /** loescht die Rechnung samt Positionen wieder, damit die B-Nummern der anderen Tests bei 1 beginnen */
    private static void drop(Invoice invoice) throws Exception {
        // Items are deleted before their invoice, both selected by the invoice's own ID.
        AppTestSupport.admin("DELETE FROM rechnungen_positionen WHERE idRechnung = " + invoice.id, "DELETE FROM rechnungen WHERE ID = " + invoice.id);
    }

    @Test
    public void journalRowHoldsEveryTaxLine() throws Exception {
        // Builds a journal row with two tax lines. The imported 120.00 at 20 % gives
        // 100,00;20;20;120,00. The added item, 2 × 5.35 = 10.70 gross at 7 %, gives
        // 10,00;7;0,7;10,70.
        order(1801);
        Invoice invoice = onEdt(() -> Invoice.importOrder(1801));
        // The extra item is inserted with a fixed ID, so any leftover row with that ID is deleted
        // first.
        AppTestSupport.admin("DELETE FROM rechnungen_positionen WHERE ID = 1801",
                "INSERT INTO rechnungen_positionen (ID, idRechnung, bezeichnung, menge, preis, mwst) VALUES (1801, " + invoice.id + ", 'Buch', 2, 5.35, 7)");
        app.invoice.ui.InvoicePanel panel = find(AppTestSupport.mainWindow(), app.invoice.ui.InvoicePanel.class);
        File journal = File.createTempFile("Rechnungen-B", ".csv");
        // The refresh makes the panel list the new invoice before the journal is exported.
        onEdt(() -> { button(panel, "Aktualisieren").doClick(); return null; });
        // Journal opens a modal option dialog, so it is clicked asynchronously and the test thread
        // then polls for that dialog.
        SwingUtilities.invokeLater(() -> button(panel, "Journal").doClick());
        // Waits until a dialog with radio buttons is showing, then takes its option labelled
        // "Journal", which makes the export write CSV.
        AbstractButton csvOption = waitFor(() -> dialogWith(JRadioButton.class) == null ? null
                : button(SwingUtilities.getWindowAncestor(dialogWith(JRadioButton.class)), "Journal"));
        onEdt(() -> { csvOption.doClick(); button(SwingUtilities.getWindowAncestor(csvOption), "OK").doClick(); return null; });
        JFileChooser chooser = waitFor(() -> dialogWith(JFileChooser.class));
        onEdt(() -> { chooser.setSelectedFile(journal); chooser.approveSelection(); return null; });
        // The export may finish after the chooser closes, so the test polls until the file has
        // content.
        waitFor(() -> journal.length() > 0 ? true : null);
        String csv = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
        // The invoice is removed before the assertion, so a failed check still leaves the B
        // numbers free for the other tests.
        drop(invoice);
        assertTrue(csv, csv.contains(invoice.invoiceNumber + ";" + DateFormats.formatDate(invoice.date)
                + ";Meier;Österreich;100,00;20;20;120,00;10,00;7;0,7;10,70\n"));
    }

    @Test
    public void anOrderGetsOneInvoiceOnly() throws Exception {
        order(1802);
        Invoice first = onEdt(() -> Invoice.importOrder(1802));
        // The second import shows a modal refusal, so it runs through invokeLater and the test
        // reads the message while it confirms it.
        SwingUtilities.invokeLater(() -> Invoice.importOrder(1802));
        String refusal = answerDialog(JOptionPane.OK_OPTION);
        // The order must still point to the first invoice, so the refused import has not relinked
        // it.
        String linked = AppTestSupport.adminValue("SELECT ID_RECHNUNG AS V FROM shop_bestellung WHERE ID = 1802");
        drop(first);
        assertEquals("Die Bestellung hat schon eine Rechnung.", refusal);
        assertEquals(String.valueOf(first.id), linked);
    }

    @Test
    public void programOfAMemberIsSaved() throws Exception {
        UpdateClubMember m = member("programm@example.test", "Deutschland");
        assertEquals("Faktura", onEdt(() -> UpdateClubMember.findById(m.memberId)).program);
    }

    @Test
    public void extendingWarnsOfMoreThan100DaysLeft() throws Exception {
        UpdateClubMember m = member("lang@example.test", "Deutschland");
        // Sets the expiry 200 days ahead; the question must quote that remaining time. Answering
        // NO declines the extension.
        m.expiryDate = DateFormats.add(Calendar.getInstance(), 200, Calendar.DATE);
        SwingUtilities.invokeLater(() -> m.extendMembership(false));
        String question = answerDialog(JOptionPane.NO_OPTION);
        assertTrue(question, question.contains("beträgt noch weitere 200 Tage"));
    }

    @Test
    public void numbersCountPerRangeAndYearAndTaxesAddUpPerRate() throws Exception {
        OperationResult errors = new OperationResult();
        UpdateClubMember first = member("a@example.test", "Deutschland");
        // German member, so this invoice gets 19 %; the Austrian member in the next line gets 20
        // %.
        Invoice u1 = onEdt(() -> Invoice.createForCustomer(first, errors, null));
        Invoice u2 = onEdt(() -> Invoice.createForCustomer(member("b@example.test", "Österreich"), errors, null));
        assertTrue(errors.getMessages(), errors.isOk());
        // "U", the year part and four digits; for example U160007 in 2026.
        assertTrue(u1.invoiceNumber, u1.invoiceNumber.matches("U" + YEAR + "\\d{4}"));
        // substring(3) skips "U" and the two year digits, so consecutive update-club invoices must
        // differ by exactly one.
        assertEquals(Integer.parseInt(u1.invoiceNumber.substring(3)) + 1, Integer.parseInt(u2.invoiceNumber.substring(3)));
        // With only this order left, importNextOrder must pick it; it is the first B invoice, so
        // its number ends in 0001.
        AppTestSupport.admin("DELETE FROM shop_bestellung", "DELETE FROM shop_angebote_sub",
                "INSERT INTO shop_angebote_sub (ID, ID_ANGEBOT, BEZEICHNUNG, PROGRAM, VERSION, PREIS) VALUES (7, 1, 'Einzelplatz', 'Faktura', 2, 119.00)",
                "INSERT INTO shop_bestellung (DATUM_REGISTER, NAME, LAND, MAIL, zahlungsart, id_angebote) VALUES (CURDATE(), 'Meier', 'Deutschland', 'm@example.test', 1, '7')");
        Invoice order = onEdt(Invoice::importNextOrder);
        assertEquals("B" + YEAR + "0001", order.invoiceNumber);
        assertEquals("119.00", order.total.toPlainString());
        assertEquals(1, InvoiceItem.findByInvoice(order.id).size());
        assertTrue(first.memberId > 0);
        assertEquals(first.memberId, u1.updateClubId);

        // Adds a 7 % item directly to the first invoice: 2 × 5.35 = 10.70 gross. The invoice then
        // has two rates.
        InvoiceItem reduced = new InvoiceItem();
        reduced.invoiceId = u1.id;
        reduced.title = "Buch";
        reduced.quantity = new BigDecimal(2);
        reduced.price = new BigDecimal("5.35");
        reduced.taxRate = new BigDecimal(7);
        reduced.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
        // calculateTaxes yields one line per rate, here 19 % first and 7 % second. It also updates
        // total to 59.50 + 10.70 = 70.20.
        List<TaxLine> lines = onEdt(() -> u1.calculateTaxes().lines());
        assertEquals(2, lines.size());
        assertEquals("50.00 9.50 59.50", lines.get(0).net + " " + lines.get(0).tax + " " + lines.get(0).gross);
        assertEquals("10.00 0.70 10.70", lines.get(1).net + " " + lines.get(1).tax + " " + lines.get(1).gross);
        assertEquals("70.20", u1.total.toPlainString());
        // stripTrailingZeros followed by setScale(0) turns a stored 20.00 into 20.
        // BigDecimal.equals compares the scale, so 20.00 would not equal 20.
        assertEquals(new BigDecimal("20"), onEdt(() -> Invoice.findById(u2.id)).calculateTaxes().lines().get(0).rate.stripTrailingZeros().setScale(0));
    }

    @Test
    public void cancelledTaxRateOfAnUnknownCountryCountsAsZero() throws Exception {
        OperationResult errors = new OperationResult();
        UpdateClubMember m = member("spanien@example.test", "Spanien");
        // createForCustomer blocks in a modal question, so it runs on the event thread and its
        // result comes back through the future.
        java.util.concurrent.CompletableFuture<Invoice> created = new java.util.concurrent.CompletableFuture<>();
        SwingUtilities.invokeLater(() -> created.complete(Invoice.createForCustomer(m, errors, null)));
        assertTrue(answerDialog(JOptionPane.CANCEL_OPTION).contains("Steuersatz für Land: Spanien"));
        // The 20-second limit keeps a hung creation from blocking the run.
        Invoice invoice = created.get(20, java.util.concurrent.TimeUnit.SECONDS);
        String rate = AppTestSupport.adminValue("SELECT mwst AS V FROM rechnungen_positionen WHERE idRechnung = " + invoice.id);
        drop(invoice);
        assertEquals("0.00", rate);
    }

    @Test
    public void sepaFileListsTheDebitsAndMarksThemSubmitted() throws Exception {
        OperationResult errors = new OperationResult();
        Invoice a = onEdt(() -> Invoice.createForCustomer(member("c@example.test", "Deutschland"), errors, null));
        Invoice b = onEdt(() -> Invoice.createForCustomer(member("d@example.test", "Deutschland"), errors, null));
        // Marks every other invoice as already debited, so the SEPA file can contain only these
        // two invoices.
        AppTestSupport.admin("UPDATE rechnungen SET dLastschrift = CURDATE() WHERE ID NOT IN (" + a.id + ", " + b.id + ")");
        SwingUtilities.invokeLater(() -> Invoice.createSepaFile(Invoice.KIND_UPDATE));
        // The first question mentions hosting and is answered NO. The following info dialog
        // reports 2 bookings of 59.50 each, so the sum is 119.00.
        assertTrue(answerDialog(JOptionPane.NO_OPTION).contains("Hosting"));
        String info = answerDialog(JOptionPane.OK_OPTION);
        assertTrue(info, info.contains("Anzahl Buchungen:2") && info.contains("Summe: 119.00"));
        // The last line of the info text is the file's base name; the XML file is written to the
        // desktop folder under that name.
        File xml = Control.AppPaths.desktopFile(info.substring(info.lastIndexOf('\n') + 1) + ".xml");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        assertEquals("2", doc.getElementsByTagName("NbOfTxs").item(0).getTextContent());
        assertEquals("119.00", doc.getElementsByTagName("CtrlSum").item(0).getTextContent());
        // EndToEndId carries the invoice number, in the order the invoices were created.
        assertEquals(a.invoiceNumber, doc.getElementsByTagName("EndToEndId").item(0).getTextContent());
        assertEquals(b.invoiceNumber, doc.getElementsByTagName("EndToEndId").item(1).getTextContent());
        assertEquals("DE89370400440532013000", doc.getElementsByTagName("IBAN").item(1).getTextContent());
        // Writing the file marks each included invoice as submitted.
        assertTrue(onEdt(() -> Invoice.findById(b.id)).sepaSubmittedDate != null);
        xml.delete();
    }

    @Test
    public void remindersStepUpByDateAndBillingMailCarriesTheDownloadLink() throws Exception {
        // A unique address per run makes mails() return only the mails of this test.
        String mail = "mahnung" + System.nanoTime() + "@example.test";
        OperationResult errors = new OperationResult();
        Invoice due = onEdt(() -> Invoice.createForCustomer(member(mail, "Deutschland"), errors, null));
        Invoice notDue = onEdt(() -> Invoice.createForCustomer(member(mail, "Deutschland"), errors, null));
        // Only this invoice is overdue; notDue keeps the due date it was created with.
        AppTestSupport.admin("UPDATE rechnungen SET dFaellig = '2020-01-01' WHERE ID = " + due.id);
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(due.id, notDue.id));
        // One billing run and two dunning runs. The overdue invoice steps from no reminder to the
        // first and then the second stage.
        onEdt(() -> { Invoice.processDunning(ids, false); Invoice.processDunning(ids, true); Invoice.processDunning(ids, true); return null; });
        List<String> received = AppTestSupport.mails(mail);
        // Four mails in total: index 0 is the billing mail with the serial's download link, and
        // indexes 2 and 3 are the two reminder stages.
        assertEquals(4, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("Abrechnung Updateclub")
                && received.get(0).contains("/dlDoc.php?serial=ABCD1234EFGH&typ=1"));
        assertTrue(received.get(2).startsWith("Zahlungserinnerung"));
        assertTrue(received.get(3).startsWith("Mahnung"));
        Invoice reminded = onEdt(() -> Invoice.findById(due.id));
        assertTrue(reminded.firstReminderDate != null && reminded.secondReminderDate != null);
        // Two dunning runs reach only the second stage, so the third reminder date stays empty.
        assertNull(reminded.thirdReminderDate);
        assertNull(onEdt(() -> Invoice.findById(notDue.id)).firstReminderDate);
        // After dunning, the member of the overdue invoice has the status for a pending SEPA
        // debit.
        assertEquals(UpdateClubMember.STATUS_SEPA_PENDING, UpdateClubMember.findById(due.updateClubId).invoiceStatus);
    }
}
