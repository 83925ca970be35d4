package Tools;

import Control.Main;
import Control.database.DbQuery;

import java.util.ArrayList;

/**
 * Liest Werte aus der Hauptdatenbank.
 */
public final class RecordQuery {

    /**
     * Die verschiedenen, nicht leeren Werte einer Spalte.
     *
     * @param limit   hoechstens so viele Werte, 0 = alle
     * @param where   Bedingung ohne WHERE, null = keine
     */
    public static ArrayList<String> loadValues(int limit, String table, String column, String orderBy, String where) {
        SqlQueryBuilder query = new SqlQueryBuilder(table);
        query.addCondition(where, true);
        query.setOrderBy(orderBy);
        query.setRowLimit(limit);
        DbQuery db = Main.getDatabase();
        // Column 1 of the result is the DISTINCT column.
        db.executeSqlLogged(query.buildSelectColumns("DISTINCT " + column));
        ArrayList<String> values = new ArrayList<>();
        while (db.moveNext()) {
            String value = db.getColumnString(1, null);
            // Empty values are skipped.
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        return values;
    }
}
