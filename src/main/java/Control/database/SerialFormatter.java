package Control.database;

/**
 * Eine SQL-Anweisung fuer {@link DbQuery#executeStatement(SerialFormatter)}: Abfrage oder
 * Aenderung; <code>status</code> wird bei einem Fehler auf 0 gesetzt.
 */
public final class SerialFormatter {

    private final String sql;
    private final boolean query;

    /** 1 = ausgefuehrt, 0 = fehlgeschlagen */
    public int status = 1;

    public SerialFormatter(String sql, boolean query) {
        this.sql = sql;
        this.query = query;
    }

    public boolean isQuery() {
        return query;
    }

    public String getSql() {
        return sql;
    }
}
