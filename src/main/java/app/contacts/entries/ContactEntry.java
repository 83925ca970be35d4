package app.contacts.entries;

import Control.Main;
import Control.database.DbQuery;

import java.util.ArrayList;

/**
 * Eine bekannte Kontakt-Adresse des Empfaengers eines Dokuments (Tabelle DOKUMENT_KONTAKTE).
 */
public final class ContactEntry {

    /** die Adresse, z.B. "hans@example.test" */
    public String address;

    /**
     * @param documentId das Dokument
     * @param kind       Art der Adressen, 4 = E-Mail
     * @return die Adressen dieser Art in der Reihenfolge ihrer Erfassung
     */
    public static ArrayList<ContactEntry> list(int documentId, int kind) {
        ArrayList<ContactEntry> list = new ArrayList<>();
        DbQuery db = Main.getDatabase();
        // ORDER BY ID returns the addresses in the order they were recorded. A document without
        // matching addresses yields an empty list, never null.
        db.executePrepared("SELECT ADRESSE FROM DOKUMENT_KONTAKTE WHERE ID_DOKUMENT=? AND ART=? ORDER BY ID", documentId, kind);
        while (db.moveNext()) {
            ContactEntry entry = new ContactEntry();
            entry.address = db.getString2("ADRESSE");
            list.add(entry);
        }
        return list;
    }
}
