package app.invoice;

import java.util.ArrayList;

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
        ArrayList<Invoice> invoices = new ArrayList<>();
        for (int memberId : memberIds) {
            Invoice invoice = Invoice.findLatestByUpdateClub(memberId);
            // Only each member's latest invoice is looked at. It is taken only with payment method
            // 0 and when it has been neither submitted nor credited, so a submission recorded
            // earlier stops it being collected again.
            if (invoice != null && invoice.paymentMethod == 0 && invoice.sepaSubmittedDate == null && invoice.creditDate == null) {
                invoices.add(invoice);
            }
        }
        return Invoice.writeSepaFile("SEPA Updateclub ", invoices, hosting);
    }
}
