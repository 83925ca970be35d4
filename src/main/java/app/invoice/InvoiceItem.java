package app.invoice;

import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;
import Control.database.DbQuery;

import Tools.SqlQueryBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;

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
        return new String[][] {{"idRechnung", "invoiceId"}, {"bezeichnung", "title"}, {"zusatztext", "details"},
            {"menge", "quantity"}, {"preis", "price"}, {"mwst", "taxRate"}};
    }

    /** @return Menge mal Preis, auf Cent gerundet */
    public BigDecimal total() {
        return quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
    }

    /** die Positionen der Rechnung in ihrer Reihenfolge */
    public static ArrayList<InvoiceItem> findByInvoice(int invoiceId) {
        SqlQueryBuilder query = new SqlQueryBuilder("rechnungen_positionen");
        query.addComparison("idRechnung", "=", invoiceId);
        query.setOrderBy("ID ASC");
        return loadList(DatabaseProvider.getDatabase(DatabaseConnection.class), query.buildSelect(), InvoiceItem.class);
    }

    /**
     * Positionen aus den bestellten Angeboten (IDs der Unter-Angebote, durch Kommas getrennt).
     */
    public static ArrayList<InvoiceItem> fromOffers(String offerIds, int invoiceId) {
        ArrayList<InvoiceItem> items = new ArrayList<>();
        SqlQueryBuilder query = new SqlQueryBuilder("shop_angebote_sub s JOIN shop_angebote a ON a.ID = s.ID_ANGEBOT");
        query.addInCondition("s.ID", new ArrayList<>(Arrays.asList(offerIds.split("\\s*,\\s*"))), false);
        query.setOrderBy("s.ID ASC");
        DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);
        db.executeSqlLogged(query.buildSelectColumns("a.TITEL, s.BEZEICHNUNG, s.PROGRAM, s.VERSION, s.PREIS"));
        while (db.moveNext()) {
            InvoiceItem item = new InvoiceItem();
            item.invoiceId = invoiceId;
            item.title = db.getString2("TITEL") + " " + db.getString2("BEZEICHNUNG");
            item.details = db.getString2("PROGRAM") + " Version " + db.getString2("VERSION");
            item.price = db.getBigDecimal("PREIS");
            items.add(item);
        }
        return items;
    }
}
