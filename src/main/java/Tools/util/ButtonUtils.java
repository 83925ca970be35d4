package Tools.util;

import javax.swing.JComponent;

/**
 * Schaltet Bedienelemente gemeinsam.
 */
public final class ButtonUtils {

    /** zeigt die Bedienelemente (true) oder blendet sie aus (false) */
    public static void setButtonsEnabled(boolean enabled, JComponent... components) {
        for (JComponent c : components) {
            // A null element in the array throws NullPointerException.
            c.setVisible(enabled);
        }
    }
}
