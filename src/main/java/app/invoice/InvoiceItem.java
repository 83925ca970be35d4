/*
 * Maps one invoice line to the rechnungen_positionen table through column-to-field pairs and
 * computes its line total rounded to cents. It builds lines in two ways: by loading the stored
 * lines of an invoice, or by turning shop sub-offers into new, unsaved lines with quantity one.
 * Both loaders use the shared DatabaseConnection query from DatabaseProvider.
 */
package app.invoice;

import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;
import Control.database.DbQuery;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Eine Position einer Rechnung; der Preis ist der Bruttopreis je Einheit.
 */
public final class InvoiceItem extends DbRecord {

    public int invoiceId;
    public String title;
    public String details;
    public BigDecimal quantity = BigDecimal.ONE;
    public BigDecimal price;
    /** Steuersatz in % */
    public BigDecimal taxRate;

    @Override
    public String defaultTable() {
        return "rechnungen_positionen";
    }

    @Override
    protected String[][] columns() {
        // Each pair names a table column first and then the field of this class that holds its
        // value.
        return new String[][] {{"idRechnung", "invoiceId"}, {"bezeichnung", "title"}, {"zusatztext", "details"},
            {"menge", "quantity"}, {"preis", "price"}, {"mwst", "taxRate"}};
    }

    /** @return Menge mal Preis, auf Cent gerundet */
    public BigDecimal total() {
        // Example: quantity 3 at price 19.995 gives 59.985, which half-up rounding turns into
        // 59.99.
        return quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
    }

    /** die Positionen der Rechnung in ihrer Reihenfolge */
    public static ArrayList<InvoiceItem> findByInvoice(int invoiceId) {
        return loadList(DatabaseProvider.getDatabase(DatabaseConnection.class),
                "SELECT * FROM rechnungen_positionen WHERE idRechnung = ? ORDER BY ID ASC", InvoiceItem.class, invoiceId);
    }

    /**
     * Positionen aus den bestellten Angeboten (IDs der Unter-Angebote, durch Kommas getrennt).
     */
    public static ArrayList<InvoiceItem> fromOffers(String offerIds, int invoiceId) {
        ArrayList<InvoiceItem> items = new ArrayList<>();
        // The pattern allows spaces around the commas, so "12, 15 ,20" yields 12, 15 and 20.
        String[] ids = offerIds.split("\\s*,\\s*");
        DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);
        // The query gets one ? placeholder per id, so the ids stay bound parameters: three ids
        // give IN (?, ?, ?). Ordering by sub-offer ID keeps the lines in a fixed order.
        db.executePrepared("SELECT a.TITEL, s.BEZEICHNUNG, s.PROGRAM, s.VERSION, s.PREIS FROM shop_angebote_sub s JOIN shop_angebote a"
                + " ON a.ID = s.ID_ANGEBOT WHERE s.ID IN (" + String.join(", ", Collections.nCopies(ids.length, "?")) + ") ORDER BY s.ID ASC",
                (Object[]) ids);
        while (db.moveNext()) {
            InvoiceItem item = new InvoiceItem();
            item.invoiceId = invoiceId;
            // The line title joins the offer title and the sub-offer name with a space, and the
            // details name the program and its version.
            item.title = db.getString2("TITEL") + " " + db.getString2("BEZEICHNUNG");
            item.details = db.getString2("PROGRAM") + " Version " + db.getString2("VERSION");
            item.price = db.getBigDecimal("PREIS");
            items.add(item);
        }
        return items;
    }
}
