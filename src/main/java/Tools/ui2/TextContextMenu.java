/*
 * Builds one popup menu for copy, cut, paste and delete, shared by every text field, whose actions
 * act on whichever text component opened it. install walks a container tree recursively and gives
 * each text component a TextContextMenuListener unless it already has one, so repeated calls on
 * the same window add no duplicates.
 */
package Tools.ui2;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Kontextmenue der Textfelder: Kopieren, Ausschneiden, Einfuegen, Loeschen.
 */
public final class TextContextMenu {

    static final JPopupMenu popupMenu = new JPopupMenu();
    static final JMenuItem copyItem = new JMenuItem("Kopieren");
    static final JMenuItem cutItem = new JMenuItem("Ausschneiden");
    static final JMenuItem pasteItem = new JMenuItem("Einfügen");
    static final JMenuItem deleteItem = new JMenuItem("Löschen");

    static {
        copyItem.addActionListener(e -> invoker().copy());
        cutItem.addActionListener(e -> invoker().cut());
        pasteItem.addActionListener(e -> invoker().paste());
        // ohne Markierung wird der ganze Text geloescht
        deleteItem.addActionListener(e -> {
            if (invoker().getSelectedText() == null) {
                invoker().selectAll();
            }
            invoker().replaceSelection("");
        });
        popupMenu.add(copyItem);
        popupMenu.add(cutItem);
        popupMenu.add(pasteItem);
        popupMenu.add(deleteItem);
    }

    /**
     * Every action looks up its target here at click time, so the menu must have been shown with a
     * text component as its invoker.
     */
    private static JTextComponent invoker() {
        return (JTextComponent) popupMenu.getInvoker();
    }

    /**
     * Gibt allen Textfeldern im Container das Kontextmenue (einmal je Feld).
     */
    public static void install(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTextComponent) {
                boolean installed = false;
                // The flag becomes true if any existing listener is a TextContextMenuListener.
                for (MouseListener l : c.getMouseListeners()) {
                    installed |= l instanceof TextContextMenuListener;
                }
                if (!installed) {
                    c.addMouseListener(new TextContextMenuListener((JTextComponent) c));
                }
            } else if (c instanceof Container) {
                // Panels and other nested containers are searched recursively, but a text
                // component's own children are not.
                install((Container) c);
            }
        }
    }
}
