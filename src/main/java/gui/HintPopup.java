/*
 * Shows a text as a tooltip-styled popup directly below a component and hides it after 3000 ms,
 * using a one-shot Swing timer.
 */
package gui;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

/**
 * Kurzer Hinweis unter einer Komponente, der nach drei Sekunden verschwindet.
 */
public final class HintPopup {

    public static void show(String text, JComponent owner) {
        // getLocationOnScreen needs a showing component, so a hidden owner gets no hint at all.
        if (!owner.isShowing()) {
            return;
        }
        JToolTip tip = owner.createToolTip();
        tip.setTipText(text);
        Point p = owner.getLocationOnScreen();
        Popup popup = PopupFactory.getSharedInstance().getPopup(owner, tip, p.x, p.y + owner.getHeight());
        popup.show();
        Timer timer = new Timer(3000, e -> popup.hide());
        timer.setRepeats(false);
        timer.start();
    }
}
