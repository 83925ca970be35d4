package app.invoice;

import Control.AppPaths;
import Control.Main;
import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;

import Tools.date.DateFormats;
import Tools.ui2.Dialogs;
import Tools.util.SepaDocument;
import Tools.util.SepaTransaction;

import app.common.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * SEPA-Datei fuer gewaehlte Update-Club-Mitglieder: je Mitglied seine letzte Rechnung, die noch per
 * Lastschrift einzuziehen ist; auf Wunsch mit den Hosting-Lastschriften in derselben Datei.
 */
public final class SepaExport {

    /**
     * Schreibt die Datei auf den Desktop und vermerkt die Einreichung bei den Rechnungen.
     *
     * @return true, wenn die Datei geschrieben wurde
     */
    public static boolean export(ArrayList<Integer> memberIds, boolean hosting) {
        SepaDocument sepa = new SepaDocument();
        sepa.creditorName = Main.getConfig().getProperty("sepa.creditorName");
        sepa.creditorBic = Main.getConfig().getProperty("sepa.creditorBic");
        sepa.creditorIban = Main.getConfig().getProperty("sepa.creditorIban");
        sepa.creditorId = Main.getConfig().getProperty("sepa.creditorId");
        sepa.messageId = "SEPA Updateclub " + DateFormats.format(Calendar.getInstance(), "yyyy-MM-dd HH.mm.ss");
        ArrayList<Invoice> submitted = new ArrayList<>();
        for (int memberId : memberIds) {
            Invoice invoice = Invoice.findLatestByUpdateClub(memberId);
            if (invoice != null && invoice.paymentMethod == 0 && invoice.sepaSubmittedDate == null && invoice.creditDate == null) {
                SepaTransaction t = sepa.createTransaction();
                t.bic = invoice.bic;
                t.iban = invoice.iban;
                t.debtorName = invoice.recipientName;
                t.accountHolder = invoice.accountHolder;
                t.amount = invoice.total;
                t.date = invoice.date;
                t.reference = invoice.invoiceNumber;
                t.mandateReference = invoice.invoiceNumber;
                t.purpose = "Rechnung " + invoice.invoiceNumber;
                if (sepa.addTransaction(t).isOk()) {
                    submitted.add(invoice);
                }
            }
        }
        if (hosting) {
            CommonUtils.addHostingPayments(sepa);
        }
        File xml = AppPaths.desktopFile(sepa.messageId + ".xml");
        if (!sepa.write(xml)) {
            Dialogs.showError(null, "Problem mit SEPA:\n" + sepa.getResult().getMessages());
            return false;
        }
        for (Invoice invoice : submitted) {
            invoice.sepaSubmittedDate = Calendar.getInstance();
            invoice.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
        }
        Dialogs.showInfo(null, "SEPA-Datei auf Desktop erstellt:\nAnzahl Buchungen: " + sepa.getCount() + "\nSumme: " + sepa.getTotal()
                + "\n\n" + xml.getName());
        return true;
    }
}
