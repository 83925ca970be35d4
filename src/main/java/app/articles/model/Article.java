package app.articles.model;

import Control.Main;
import Tools.SqlQueryBuilder;
import app.invoice.DbRecord;
import app.units.UnitHelper;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Ein Artikel (Tabelle R_ARTIKEL). Der Preis steht in netPrice; priceIncludesTax sagt, ob er
 * die Steuer (Satz der Steuer-ID taxId) schon enthaelt.
 */
public final class Article extends DbRecord {

    public String articleNumber;
    public String name;
    public String manufacturer;
    /** Id der Einheit, siehe UnitHelper.unitName */
    public int unitId;
    public BigDecimal netPrice;
    public BigDecimal purchasePrice;
    /**
     * New articles start with tax ID 1.
     */
    public int taxId = 1;
    public boolean priceIncludesTax;

    @Override
    public String defaultTable() {
        return "R_ARTIKEL";
    }

    @Override
    protected String[][] columns() {
        // Each pair links a column of R_ARTIKEL to the field of this class with that name.
        return new String[][] {{"ARTIKELNR", "articleNumber"}, {"BEZEICHNUNG", "name"}, {"HERSTELLER", "manufacturer"},
            {"EINHEIT", "unitId"}, {"NETTOPREIS", "netPrice"}, {"EINKAUFSPREIS", "purchasePrice"}, {"ID_STEUER", "taxId"},
            {"PREIS_INKL_STEUER", "priceIncludesTax"}};
    }

    /** @return der Artikel mit dieser ID, null wenn es ihn nicht gibt */
    public static Article findById(int id) {
        SqlQueryBuilder query = new SqlQueryBuilder("R_ARTIKEL");
        query.addComparison("ID", "=", id);
        // At most one row is expected for an ID; an empty list gives null.
        ArrayList<Article> list = loadList(Main.getDatabase(), query.buildSelect(), Article.class);
        return list.isEmpty() ? null : list.get(0);
    }

    /** @return alle Artikel nach Artikel-Nr. */
    public static ArrayList<Article> findAll() {
        return loadList(Main.getDatabase(), "SELECT * FROM R_ARTIKEL ORDER BY ARTIKELNR", Article.class);
    }

    /** @return der Name der Einheit des Artikels in Einzahl oder Mehrzahl */
    public String getUnitName(boolean singular) {
        // Only unitId is stored; the name is resolved on every call.
        return UnitHelper.unitName(unitId, singular);
    }

    @Override
    public String toString() {
        // A missing number or name is printed as "null".
        return articleNumber + " " + name;
    }
}
