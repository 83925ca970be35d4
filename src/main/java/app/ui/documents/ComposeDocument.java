package app.ui.documents;

import Control.Main;
import Control.database.DbQuery;

import app.common.util.CommonUtils;
import app.contacts.entries.AddressEntry;
import app.letters.salutation.SalutationEditor;
import app.ui.prefs.DocumentTextSettings;

import java.util.ArrayList;

/**
 * Ein Dokument (Tabelle DOKUMENTE): Art, freier Text, Textbausteine oben und unten und die
 * Briefanrede seines Empfaengers.
 */
public final class ComposeDocument {

    /** ID des Dokuments */
    public int documentId;

    /** Art des Dokuments, z.B. "Rechnung"; Schluessel der Standardtexte dieser Art */
    public String documentKey;

    /** frei eingegebener Text */
    public String freeText;

    /** gewaehlte Textbausteine (TEXTBAUSTEINE.ID), 0 = keiner */
    public int defaultTopId;
    /**
     * Bottom slot, same rule as the top one: 0 means none. list() replaces 0 with the default for
     * the document type, which may itself be 0.
     */
    public int defaultBottomId;

    /** Anzeige in der Liste, z.B. "Rechnung 3 - Hans Meier" */
    private String title;

    /** alle Dokumente, nach Art und ID */
    public static ArrayList<ComposeDocument> list() {
        ArrayList<ComposeDocument> list = new ArrayList<>();
        DbQuery db = Main.getDatabase();
        db.executePrepared("SELECT ID, ART, FREITEXT, ID_TEXT_OBEN, ID_TEXT_UNTEN FROM DOKUMENTE ORDER BY ART, ID");
        while (db.moveNext()) {
            ComposeDocument d = new ComposeDocument();
            d.documentId = db.getInt("ID");
            d.documentKey = db.getString2("ART");
            d.freeText = db.getString2("FREITEXT");
            d.defaultTopId = db.getInt("ID_TEXT_OBEN");
            d.defaultBottomId = db.getInt("ID_TEXT_UNTEN");
            list.add(d);
        }
        // ohne eigenen Baustein gilt der Standard der Dokumentart
        for (ComposeDocument d : list) {
            // Slot 1 is the top block. The type default is written into the field itself, so a
            // later save() stores it as the document's own block.
            if (d.defaultTopId == 0) {
                d.defaultTopId = DocumentTextSettings.getDefault(d.documentKey, 1);
            }
            if (d.defaultBottomId == 0) {
                d.defaultBottomId = DocumentTextSettings.getDefault(d.documentKey, 2);
            }
            // Without an address the title is only type and ID, e.g. "Rechnung 3".
            AddressEntry address = CommonUtils.findAddress(d.documentId);
            d.title = d.documentKey + " " + d.documentId + (address == null ? "" : " - " + address.format(false, false));
        }
        return list;
    }

    /** speichert den freien Text und die gewaehlten Textbausteine */
    public void save() {
        Main.getDatabase().executePrepared("UPDATE DOKUMENTE SET FREITEXT=?, ID_TEXT_OBEN=?, ID_TEXT_UNTEN=? WHERE ID=?",
                freeText, defaultTopId, defaultBottomId, documentId);
    }

    public String getTypeName() {
        return documentKey;
    }

    public String getTopBlockText() {
        return blockText(defaultTopId);
    }

    public String getBottomBlockText() {
        return blockText(defaultBottomId);
    }

    private static String blockText(int id) {
        DbQuery db = Main.getDatabase();
        db.executePrepared("SELECT TEXT FROM TEXTBAUSTEINE WHERE ID=?", id);
        // An ID without a row, including 0 for none, gives an empty text rather than null.
        return db.moveNext() ? db.getString2("TEXT") : "";
    }

    /**
     * Die Briefanrede aus den (globalen) Anrede-Einstellungen und dem Empfaenger, z.B.
     * "Sehr geehrter Herr Meier,"; null, wenn sie sich nicht bilden laesst (unbekannte Anrede,
     * leerer Anfang oder Herr/Frau ohne Namen).
     */
    public String getSalutation() {
        AddressEntry address = CommonUtils.findAddress(documentId);
        if (address == null) {
            return null;
        }
        String text = SalutationEditor.getText(address.salutation);
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        // An empty salutation needs no name: the configured text gets only the comma.
        if (address.salutation.isEmpty()) {
            return text + ",";
        }
        // Any other salutation needs a last name; without one the result is null.
        return address.lastName.isEmpty() ? null : text + " " + address.lastName + ",";
    }

    @Override
    public String toString() {
        // title is set only by list(); instances created any other way show null.
        return title;
    }
}
