package modules.shop;

import java.math.BigDecimal;
import java.util.ArrayList;

import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;
import app.invoice.DbRecord;

/**
 * Ein Unter-Angebot des Web-Shops (Tabelle shop_angebote_sub): eine Programm-Variante mit Preis.
 */
public final class InvoiceRequest extends DbRecord {

    /** das Angebot, zu dem es gehoert */
    public int offerId;
    public String title;
    public String program;
    public int version;
    public BigDecimal price;

    @Override
    public String defaultTable() {
        return "shop_angebote_sub";
    }

    @Override
    protected String[][] columns() {
        // Each pair names a table column first, then the field of this class that holds its value.
        return new String[][] {{"ID_ANGEBOT", "offerId"}, {"BEZEICHNUNG", "title"}, {"PROGRAM", "program"},
            {"VERSION", "version"}, {"PREIS", "price"}};
    }

    /** @return das Unter-Angebot mit dieser ID, null wenn es keines gibt */
    public static InvoiceRequest fromId(int id) {
        ArrayList<InvoiceRequest> list = loadList(DatabaseProvider.getDatabase(DatabaseConnection.class),
                "SELECT * FROM shop_angebote_sub WHERE ID = ?", InvoiceRequest.class, id);
        // Only the first matching row is used; an empty result gives null.
        return list.isEmpty() ? null : list.get(0);
    }
}
