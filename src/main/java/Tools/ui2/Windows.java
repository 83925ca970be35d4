package Tools.ui2;

import Control.ui.FocusHighlighter;

import java.awt.Component;
import java.awt.Container;

/**
 * Meldet Fenster und Seiten beim Programm an.
 */
public final class Windows {

    /**
     * Gibt den Eingabefeldern der Komponente die Hervorhebung beim Fokus und das Kontextmenue
     * fuer Text, wie in den Modulen des Hauptfensters.
     */
    public static void register(Component c) {
        // Components that are not containers are left unchanged.
        if (c instanceof Container) {
            // A new FocusHighlighter for each call; highlighting is applied before the menu is
            // installed.
            new FocusHighlighter().applyFocusHighlighting((Container) c);
            TextContextMenu.install((Container) c);
        }
    }
}
