/*
 * Exercises four Swing helpers directly: the shared text-field context menu, the focus
 * highlighter, the column visibility listener for a JXTable and the component namer. Each test
 * builds its own small component tree, drives the helper by dispatching events or calling
 * listeners by hand, and checks the resulting component state. Only the context-menu test needs a
 * shown frame; it runs its steps on the event dispatch thread and reads the menu's static items
 * between them.
 */
package Tools.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.onEdt;

import Control.Main;
import Control.log.ChangeLog;
import Control.ui.ColumnVisibilityListener;
import Control.ui.ComponentNamer;
import Control.ui.FocusHighlighter;


import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.junit.Test;

/**
 * Kontextmenue der Textfelder, Fokus-Hervorhebung, Spaltenmenue, Namen fuer die Hilfe, Texte.
 */
public class TextHelpersTest {

    /**
     * Fakes a right-button release at (3,3) with the popup-trigger flag set, so a listener
     * checking isPopupTrigger opens the menu without real mouse input.
     */
    private static void rightClick(JTextField field) {
        field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_RELEASED, 0, 0, 3, 3, 1, true, MouseEvent.BUTTON3));
    }

    @Test
    public void contextMenuFollowsSelectionClipboardAndEditability() throws Exception {
        // The frame is shown and install is called twice on the same content pane within one EDT
        // task, so the next assertion can check that repeating install adds no second listener.
        JTextField field = onEdt(() -> {
            JTextField f = new JTextField("hallo");
            JFrame frame = new JFrame();
            frame.add(f);
            frame.pack();
            frame.setVisible(true);
            TextContextMenu.install(frame.getContentPane());
            TextContextMenu.install(frame.getContentPane());
            return f;
        });
        // A fresh JTextField supplies the count of listeners the look and feel adds by itself; the
        // difference must be exactly the one listener from the menu.
        assertEquals(1, field.getMouseListeners().length - new JTextField().getMouseListeners().length);
        // Text on the system clipboard is what lets paste be enabled at the next popup.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("x"), null);
        // With the first two characters of "hallo" selected, copy, cut and paste are all expected
        // to be enabled.
        onEdt(() -> { field.select(0, 2); rightClick(field); return null; });
        assertTrue(TextContextMenu.copyItem.isEnabled());
        assertTrue(TextContextMenu.cutItem.isEnabled());
        assertTrue(TextContextMenu.pasteItem.isEnabled());
        // Delete removes the selected "ha", leaving "llo".
        onEdt(() -> { TextContextMenu.deleteItem.doClick(); return null; });
        assertEquals("llo", field.getText());

        // The popup is hidden first so the next right click shows it again; a read-only field with
        // an empty selection must disable copy, paste and delete.
        onEdt(() -> { TextContextMenu.popupMenu.setVisible(false); field.setEditable(false); field.select(0, 0); rightClick(field); return null; });
        assertFalse(TextContextMenu.copyItem.isEnabled());
        assertFalse(TextContextMenu.pasteItem.isEnabled());
        assertFalse(TextContextMenu.deleteItem.isEnabled());

        // Editable again with one character selected, delete becomes available.
        onEdt(() -> { TextContextMenu.popupMenu.setVisible(false); field.setEditable(true); field.select(0, 1); rightClick(field); return null; });
        assertTrue(TextContextMenu.deleteItem.isEnabled());
    }

    @Test
    public void focusHighlighterColoursAndSelectsTheFocusedField() throws Exception {
        JPanel form = new JPanel();
        JTextField field = new JTextField("Text");
        form.add(field);
        new FocusHighlighter().applyFocusHighlighting(form);
        // The highlighter's listener is taken as the last one registered on the field after
        // applyFocusHighlighting.
        FocusListener highlighter = field.getFocusListeners()[field.getFocusListeners().length - 1];
        java.awt.Color before = field.getBackground();
        // Calling the listener directly avoids needing a window or real keyboard focus.
        highlighter.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
        assertEquals(Main.getStyle().getHighlightColor(), field.getBackground());
        // Gaining focus also selects the whole text.
        assertEquals("Text", field.getSelectedText());
        highlighter.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        // Losing focus restores the background captured before the first event.
        assertEquals(before, field.getBackground());
    }

    @Test
    public void columnMenuHidesAndShowsColumns() {
        // One model row with three columns; getColumnCount on a JXTable counts only visible
        // columns.
        JXTable table = new JXTable(new DefaultTableModel(new Object[][] {{1, "a", "b"}}, new Object[] {"Nr", "Name", "Ort"}));
        Hashtable items = new Hashtable();
        JCheckBoxMenuItem ort = new JCheckBoxMenuItem("Ort", true);
        // Menu items are keyed by the model column index as a string, "2" being the "Ort" column.
        items.put("2", ort);
        // Model index 1 is passed in the hidden list; the counts below show it takes effect with
        // the change: three columns drop to one when "Ort" is unchecked, and rise to two, with
        // "Ort" at view index 1, when it is checked again.
        Vector hidden = new Vector();
        hidden.add(1);
        ColumnVisibilityListener listener = new ColumnVisibilityListener(table, items, hidden, new ChangeLog(), "Spalten: ");
        ort.setSelected(false);
        listener.actionPerformed(new ActionEvent(ort, ActionEvent.ACTION_PERFORMED, "Ort"));
        assertEquals(1, table.getColumnCount());
        ort.setSelected(true);
        listener.actionPerformed(new ActionEvent(ort, ActionEvent.ACTION_PERFORMED, "Ort"));
        assertEquals(2, table.getColumnCount());
        assertEquals("Ort", table.getColumnName(1));
    }

    @Test
    public void componentNamerPassesNamesDownToUnnamedChildren() {
        JPanel root = new JPanel();
        JPanel customer = new JPanel();
        customer.setName("Kunden");
        JPanel inner = new JPanel();
        JLabel label = new JLabel("Name");
        inner.add(label);
        customer.add(inner);
        JPanel spinner = new JPanel();
        spinner.setName("Spinner.x");
        root.add(customer);
        root.add(spinner);
        // The constructor alone walks the tree; no further call is needed.
        new ComponentNamer(root);
        assertEquals("Kunden", inner.getName());
        assertEquals("Kunden", label.getName());
        // The child whose name begins with "Spinner." does not keep it and ends up with no name.
        assertNull(spinner.getName());
    }
}
