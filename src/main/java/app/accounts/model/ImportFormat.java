/*
 * Holds one stored CSV import format for bank statements: its file ending, quote and separator
 * strings, text charset, the number of leading lines to skip, and the zero-based columns of date,
 * payee name, purpose and amount. getAll loads every stored row, ordered by name.
 */
package app.accounts.model;

import Control.Main;
import Control.database.DbQuery;

import java.util.ArrayList;

/**
 * Format eines Kontoauszugs (CSV) einer Bank; vom Programm vorgegebene Formate haben eine ID
 * unter 0.
 */
public final class ImportFormat {

    public int id;
    public String name;
    public String extension;
    public String quote;
    public String separator;
    public String charset;
    public int skipLines;
    /** Spalten (ab 0), -1 = nicht zugeordnet */
    public int dateColumn = -1;
    public int payeeColumn = -1;
    public int purposeColumn = -1;
    public int amountColumn = -1;

    /** alle gespeicherten Formate, nach Bezeichnung */
    public static ArrayList<ImportFormat> getAll() {
        DbQuery db = Main.getDatabase();
        db.executeSqlLogged("SELECT * FROM B_KONTOAUSZUG_IMPORT_FORMATE ORDER BY BEZEICHNUNG");
        ArrayList<ImportFormat> formats = new ArrayList<>();
        while (db.moveNext()) {
            ImportFormat f = new ImportFormat();
            f.id = db.getInt("ID");
            f.name = db.getString2("BEZEICHNUNG");
            f.extension = db.getString2("ENDUNG");
            f.quote = db.getString2("QUOTE");
            f.separator = db.getString2("TRENNER");
            f.charset = db.getString2("TEXT_CHARSET");
            f.skipLines = db.getInt("ZEILEN_AUSLASSEN");
            // Column values come straight from the table, so the -1 defaults only hold for objects
            // not loaded here.
            f.dateColumn = db.getInt("COL_DATUM");
            f.payeeColumn = db.getInt("COL_NAME");
            f.purposeColumn = db.getInt("COL_VERWENDUNGSZWECK");
            f.amountColumn = db.getInt("COL_BETRAG");
            formats.add(f);
        }
        return formats;
    }

    @Override
    public String toString() {
        // Negative ids get " (*)" appended to mark formats supplied by the program; for example, a
        // name "Bank" with id -1 shows as "Bank (*)".
        return id < 0 ? name + " (*)" : name;
    }
}
