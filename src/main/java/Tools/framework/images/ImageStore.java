package Tools.framework.images;

import Control.Main;
import Control.database.DbQuery;

import Tools.ui2.Dialogs;
import Tools.util.DesktopUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Bilder in der Datenbank (Tabellen mit ID_ARTIKEL, BILD und ENDUNG, z.B. ARTIKEL_BILDER).
 */
public final class ImageStore {

    /**
     * @param table die Bildertabelle
     * @param key   der Artikel (ID_ARTIKEL)
     * @return die Bilder des Artikels (ArticleImage) in der Reihenfolge ihrer Erfassung, null wenn
     *         er keine hat
     */
    public static Vector lookupImages(String table, int key) {
        Vector<ArticleImage> images = new Vector<>();
        DbQuery db = Main.getDatabase();
        // The table name goes into the SQL text and only the key is a parameter. The table must
        // also have an ID column, because the images are sorted by it.
        db.executePrepared("SELECT BILD, ENDUNG FROM " + table + " WHERE ID_ARTIKEL=? ORDER BY ID", key);
        while (db.moveNext()) {
            ArticleImage image = new ArticleImage();
            image.data = (byte[]) db.getObject("BILD");
            image.extension = db.getString2("ENDUNG");
            images.add(image);
        }
        // Callers must check for null, because an empty result is never returned.
        return images.isEmpty() ? null : images;
    }

    /**
     * Schreibt das Bild in die Datei.
     *
     * @param open die Datei danach mit ihrem Programm oeffnen
     */
    public static void saveImage(byte[] data, File file, boolean open) {
        try {
            // Creates the file or overwrites an existing one.
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            Dialogs.showError("Das Bild " + file.getPath() + " kann nicht gespeichert werden:\n" + e);
            // A failed write has already been reported, so nothing is opened.
            return;
        }
        if (open) {
            DesktopUtils.open(file);
        }
    }
}
