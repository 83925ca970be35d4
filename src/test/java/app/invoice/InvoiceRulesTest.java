package app.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.answerDialog;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;

import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;

import Tools.util.OperationResult;
import Tools.util.TaxLine;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import testsupport.AppTestSupport;

/**
 * Regeln der Rechnungen: Nummernkreise, Steuern, SEPA-Datei, Mahnstufen, Abrechnungs-Mail.
 */
public class InvoiceRulesTest {

    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) - 2010;

    @BeforeClass
    public static void startProgram() throws Exception {
        AppTestSupport.freshDatabase("invoicerules");
        AppTestSupport.admin("DELETE FROM rechnungen", "DELETE FROM rechnungen_positionen", "DELETE FROM updateclub");
        AppTestSupport.start();
    }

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
        m.save();
        return m;
    }

    @Test
    public void numbersCountPerRangeAndYearAndTaxesAddUpPerRate() throws Exception {
        OperationResult errors = new OperationResult();
        UpdateClubMember first = member("a@example.test", "Deutschland");
        Invoice u1 = onEdt(() -> Invoice.createForCustomer(first, errors, null));
        Invoice u2 = onEdt(() -> Invoice.createForCustomer(member("b@example.test", "Österreich"), errors, null));
        assertTrue(errors.getMessages(), errors.isOk());
        assertTrue(u1.invoiceNumber, u1.invoiceNumber.matches("U" + YEAR + "\\d{4}"));
        assertEquals(Integer.parseInt(u1.invoiceNumber.substring(3)) + 1, Integer.parseInt(u2.invoiceNumber.substring(3)));
        AppTestSupport.admin("DELETE FROM shop_bestellung", "DELETE FROM shop_angebote_sub",
                "INSERT INTO shop_angebote_sub (ID, ID_ANGEBOT, BEZEICHNUNG, PROGRAM, VERSION, PREIS) VALUES (7, 1, 'Einzelplatz', 'Faktura', 2, 119.00)",
                "INSERT INTO shop_bestellung (DATUM_REGISTER, NAME, LAND, MAIL, zahlungsart, id_angebote) VALUES (CURDATE(), 'Meier', 'Deutschland', 'm@example.test', 1, '7')");
        Invoice order = onEdt(Invoice::importNextOrder);
        assertEquals("B" + YEAR + "0001", order.invoiceNumber);
        assertEquals("119.00", order.total.toPlainString());
        assertEquals(1, InvoiceItem.findByInvoice(order.id).size());
        assertTrue(first.memberId > 0);
        assertEquals(first.memberId, u1.updateClubId);

        InvoiceItem reduced = new InvoiceItem();
        reduced.invoiceId = u1.id;
        reduced.title = "Buch";
        reduced.quantity = new BigDecimal(2);
        reduced.price = new BigDecimal("5.35");
        reduced.taxRate = new BigDecimal(7);
        reduced.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
        List<TaxLine> lines = onEdt(() -> u1.calculateTaxes().lines());
        assertEquals(2, lines.size());
        assertEquals("50.00 9.50 59.50", lines.get(0).net + " " + lines.get(0).tax + " " + lines.get(0).gross);
        assertEquals("10.00 0.70 10.70", lines.get(1).net + " " + lines.get(1).tax + " " + lines.get(1).gross);
        assertEquals("70.20", u1.total.toPlainString());
        assertEquals(new BigDecimal("20"), onEdt(() -> Invoice.findById(u2.id)).calculateTaxes().lines().get(0).rate.stripTrailingZeros().setScale(0));
    }

    @Test
    public void sepaFileListsTheDebitsAndMarksThemSubmitted() throws Exception {
        OperationResult errors = new OperationResult();
        Invoice a = onEdt(() -> Invoice.createForCustomer(member("c@example.test", "Deutschland"), errors, null));
        Invoice b = onEdt(() -> Invoice.createForCustomer(member("d@example.test", "Deutschland"), errors, null));
        AppTestSupport.admin("UPDATE rechnungen SET dLastschrift = CURDATE() WHERE ID NOT IN (" + a.id + ", " + b.id + ")");
        SwingUtilities.invokeLater(() -> Invoice.createSepaFile(Invoice.KIND_UPDATE));
        assertTrue(answerDialog(JOptionPane.NO_OPTION).contains("Hosting"));
        String info = answerDialog(JOptionPane.OK_OPTION);
        assertTrue(info, info.contains("Anzahl Buchungen:2") && info.contains("Summe: 119.00"));
        File xml = Control.AppPaths.desktopFile(info.substring(info.lastIndexOf('\n') + 1) + ".xml");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        assertEquals("2", doc.getElementsByTagName("NbOfTxs").item(0).getTextContent());
        assertEquals("119.00", doc.getElementsByTagName("CtrlSum").item(0).getTextContent());
        assertEquals(a.invoiceNumber, doc.getElementsByTagName("EndToEndId").item(0).getTextContent());
        assertEquals(b.invoiceNumber, doc.getElementsByTagName("EndToEndId").item(1).getTextContent());
        assertEquals("DE89370400440532013000", doc.getElementsByTagName("IBAN").item(1).getTextContent());
        assertTrue(onEdt(() -> Invoice.findById(b.id)).sepaSubmittedDate != null);
        xml.delete();
    }

    @Test
    public void remindersStepUpByDateAndBillingMailCarriesTheDownloadLink() throws Exception {
        String mail = "mahnung" + System.nanoTime() + "@example.test";
        OperationResult errors = new OperationResult();
        Invoice due = onEdt(() -> Invoice.createForCustomer(member(mail, "Deutschland"), errors, null));
        Invoice notDue = onEdt(() -> Invoice.createForCustomer(member(mail, "Deutschland"), errors, null));
        AppTestSupport.admin("UPDATE rechnungen SET dFaellig = '2020-01-01' WHERE ID = " + due.id);
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(due.id, notDue.id));
        onEdt(() -> { Invoice.processDunning(ids, false); Invoice.processDunning(ids, true); Invoice.processDunning(ids, true); return null; });
        List<String> received = AppTestSupport.mails(mail);
        assertEquals(4, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("Abrechnung Updateclub")
                && received.get(0).contains("/dlDoc.php?serial=ABCD1234EFGH&typ=1"));
        assertTrue(received.get(2).startsWith("Zahlungserinnerung"));
        assertTrue(received.get(3).startsWith("Mahnung"));
        Invoice reminded = onEdt(() -> Invoice.findById(due.id));
        assertTrue(reminded.firstReminderDate != null && reminded.secondReminderDate != null);
        assertNull(reminded.thirdReminderDate);
        assertNull(onEdt(() -> Invoice.findById(notDue.id)).firstReminderDate);
        assertEquals(UpdateClubMember.STATUS_SEPA_PENDING, UpdateClubMember.findById(due.updateClubId).invoiceStatus);
    }
}
