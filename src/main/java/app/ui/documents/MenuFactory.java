package app.ui.documents;

import Control.Main;
import Control.database.DbQuery;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

/**
 * Menues zur Wahl eines gespeicherten Textbausteins (Tabelle TEXTBAUSTEINE).
 */
public final class MenuFactory {

    /**
     * Ein Menue mit den Textbausteinen fuer den Platz; der gewaehlte kommt in das Textfeld und
     * wird der Baustein des Dokuments an diesem Platz.
     *
     * @param slot   1 = oben, 2 = unten
     * @param append den Text anhaengen statt ersetzen
     * @return das Menue, null wenn es fuer den Platz keine Textbausteine gibt
     */
    public static JPopupMenu build(ComposeDocument document, int slot, JTextArea target, boolean append) {
        JPopupMenu menu = new JPopupMenu();
        DbQuery db = Main.getDatabase();
        db.executePrepared("SELECT ID, TITEL, TEXT FROM TEXTBAUSTEINE WHERE BEREICH=? ORDER BY TITEL", slot);
        while (db.moveNext()) {
            int id = db.getInt("ID");
            String text = db.getString2("TEXT");
            JMenuItem item = new JMenuItem(db.getString2("TITEL"));
            // The choice changes only the document object in memory; the database keeps the old
            // block until save() is called.
            item.addActionListener(e -> {
                target.setText(append ? target.getText() + text : text);
                // Every slot other than 1 is treated as the bottom slot.
                if (slot == 1) {
                    document.defaultTopId = id;
                } else {
                    document.defaultBottomId = id;
                }
            });
            menu.add(item);
        }
        // An empty menu is returned as null so the caller can skip showing it.
        return menu.getComponentCount() == 0 ? null : menu;
    }
}
