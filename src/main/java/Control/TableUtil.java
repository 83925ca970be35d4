package Control;

import javax.swing.ListSelectionModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;

/**
 * Einheitliches Aussehen der Tabellen.
 */
public final class TableUtil {

    /** gestreifte Zeilen, Spaltenauswahl, eine Zeile waehlbar */
    public static void setup(JXTable table) {
        // Alternating row colours.
        table.setHighlighters(HighlighterFactory.createSimpleStriping());
        // Shows the control for hiding and showing columns.
        table.setColumnControlVisible(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
}
