package app.ui.documents;

import Control.Main;
import Control.database.DbQuery;

import java.util.ArrayList;

/**
 * Eine Artikelzeile eines Dokuments (Tabelle DOKUMENT_POSITIONEN).
 */
public final class ArticleEntry {

    /** der Artikel (R_ARTIKEL.ID) */
    public int key;

    /**
     * Die Artikelzeilen des Dokuments in der Reihenfolge ihrer Positionen. Briefanrede und
     * Textbausteine sind keine Artikelzeilen; ihre Einstellungen aendern die Liste nicht.
     *
     * @param documentId     das Dokument
     * @param salutationOn   Briefanrede im Dokument
     * @param blocksOn       Textbausteine im Dokument
     */
    public static ArrayList<ArticleEntry> list(int documentId, boolean salutationOn, boolean blocksOn) {
        ArrayList<ArticleEntry> list = new ArrayList<>();
        DbQuery db = Main.getDatabase();
        // Rows come in POS order, so list indexes follow the document positions. A document
        // without rows gives an empty list, never null.
        db.executePrepared("SELECT ID_ARTIKEL FROM DOKUMENT_POSITIONEN WHERE ID_DOKUMENT=? ORDER BY POS", documentId);
        while (db.moveNext()) {
            ArticleEntry entry = new ArticleEntry();
            entry.key = db.getInt("ID_ARTIKEL");
            list.add(entry);
        }
        return list;
    }
}
