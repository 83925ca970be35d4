/*
 * Builds the right-hand area of the start window: one top-aligned HTML label that introduces the
 * demo start, where each start counts as one use, and the purchase option.
 */
package app.startup;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * rechter Bereich des Startfensters: kurze Einfuehrung
 */
final class DemoSelectionPanel extends JPanel {

    DemoSelectionPanel() {
        super(new BorderLayout());
        JLabel intro = new JLabel("<html><b>Willkommen!</b><br><br>Mit \"Demo-Version starten\" lernen Sie das Programm kennen; "
                + "jeder Start z\u00e4hlt als ein Aufruf.<br><br>\"Programm kaufen\" \u00f6ffnet die Bestellung.</html>");
        intro.setVerticalAlignment(SwingConstants.TOP);
        // The 20-pixel empty border keeps the text away from the panel edges.
        intro.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        add(intro, BorderLayout.CENTER);
    }
}
