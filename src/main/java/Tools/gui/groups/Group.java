package Tools.gui.groups;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Ein Abschnitt einer Ansicht mit Ueberschrift im Rahmen.
 */
public class Group extends JPanel {

    public Group(String title) {
        // Contents go through BorderLayout, for example into CENTER.
        super(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(title));
    }
}
