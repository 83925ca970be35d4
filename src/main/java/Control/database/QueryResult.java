package Control.database;

/**
 * Ergebnis einer einzelnen Anweisung: der erzeugte Schluessel oder der Fehlertext.
 */
public final class QueryResult {

    /**
     * Der von der Datenbank erzeugte Schluessel, 0 wenn keiner geliefert wurde.
     */
    public int generatedKey;

    /**
     * Null means the statement succeeded.
     */
    private String error;

    /**
     * Returns this, so a result can be created and marked as failed in one expression.
     */
    public QueryResult setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public boolean hasError() {
        return error != null;
    }

    public int getKey() {
        return generatedKey;
    }
}
