/*
 * Gives text fields and combo boxes in a container tree a highlight color while they hold focus.
 * applyFocusHighlighting walks the tree depth-first and registers this listener on the leaves it
 * accepts. focusGained saves the current background into a shared field before recoloring and
 * selecting the text, and focusLost restores that saved color and moves the caret. Combo boxes
 * also get autocompletion unless their accessible description opts out.
 */
package Control.ui;

import Control.Main;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public final class FocusHighlighter implements FocusListener {

    /**
     * One field serves every registered component, so focusLost restores whatever the most recent
     * focusGained saved.
     */
    private Color oldBackground;

    @Override
    public final void focusGained(FocusEvent e) {
        Component comp = (Component) e.getSource();
        this.oldBackground = comp.getBackground();
        comp.setBackground(Main.getStyle().getHighlightColor());
        // Only the direct superclass is tested: JTextField and JTextArea match, while a subclass
        // of JTextField such as JFormattedTextField is recolored but not selected.
        if (comp.getClass().getSuperclass().getName().equals("javax.swing.text.JTextComponent")) {
            JTextComponent t = (JTextComponent) comp;
            t.selectAll();
        }
    }

    @Override
    public final void focusLost(FocusEvent e) {
        Component comp = (Component) e.getSource();
        comp.setBackground(oldBackground);
        if (comp.getClass().getSuperclass().getName().equals("javax.swing.text.JTextComponent")) {
            JTextComponent t = (JTextComponent) comp;
            // Clears the selection made in focusGained and puts the caret at the start.
            t.setCaretPosition(0);
        }
    }

    public final void applyFocusHighlighting(Container cont) {
        int i, iMax = cont.getComponentCount();
        for (i = 0; i < iMax; i++) {
            Container c = (Container) cont.getComponent(i);
            try {
                boolean isTable = c.getClass() == Class.forName("javax.swing.JTable");
                boolean isCombo = c.getClass() == Class.forName("javax.swing.JComboBox");
                // Components with children are walked, except exact JTable and JComboBox
                // instances; those and childless components are treated as leaves below.
                if ((c.getComponentCount() > 0) && (!isTable) && (!isCombo)) {
                    this.applyFocusHighlighting(c);
                } else {
                    Component aComp = cont.getComponent(i);
                    if ((aComp.getClass().getSuperclass().getName().equals("javax.swing.text.JTextComponent"))
                            || (aComp.getClass() == Class.forName("javax.swing.JComboBox"))) {
                        if (aComp instanceof JComboBox) {
                            JComboBox cb = (JComboBox) aComp;
                            try {
                                String accessibleDescription = cb.getAccessibleContext().getAccessibleDescription();
                                // A combo box is decorated unless its description contains NOAUTO;
                                // a missing description throws the NullPointerException caught
                                // below, which also decorates.
                                if (!accessibleDescription.contains("NOAUTO")) {
                                    AutoCompleteDecorator.decorate(cb);
                                }
                            } catch (NullPointerException ex) {
                                AutoCompleteDecorator.decorate(cb);
                            }
                            cb.addFocusListener(this);
                            JTextField t = (JTextField) cb.getEditor().getEditorComponent();
                            // The editor field keeps this highlight permanently, since the focus
                            // listener is on the combo box itself, not on its editor.
                            t.setBackground(Main.getStyle().getHighlightColor());
                        } else {
                            aComp.addFocusListener(this);
                            // Text components get an etched border; a component that is not a
                            // JComponent keeps its border.
                            try {
                                ((JComponent) aComp).setBorder(BorderFactory.createEtchedBorder(null, null));
                            } catch (ClassCastException ex) {
                            }
                        }
                    }
                }
            } catch (ClassNotFoundException ex) {
            }
        }
    }
}
