package Tools.ui.imagepicker;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Ein Bild mit seiner Beschriftung. Klicks auf Text und Bild erreichen die Maus-Listener des
 * ganzen Panels.
 */
public final class EditorPanel extends JPanel {

    final JTextArea text = new JTextArea(2, 20);
    final ImagePanel imagePanel = new ImagePanel();

    public EditorPanel() {
        super(new BorderLayout());
        text.setLineWrap(true);
        // Children with their own mouse listeners keep the events, so the panel's listeners would
        // not see clicks on the text or image without this forwarding.
        text.addMouseListener(new TextMouseForwarder(this));
        imagePanel.addMouseListener(new PanelMouseForwarder(this));
        // This listener also receives the events forwarded from the text and the image.
        addMouseListener(new PassiveMouseListener(this));
        add(imagePanel, BorderLayout.CENTER);
        add(text, BorderLayout.SOUTH);
    }

    /** Klick auf den Text */
    static void textClicked(EditorPanel panel, MouseEvent e) {
        panel.forward(e, true);
    }

    /** Maustaste auf dem Text gedrueckt */
    static void textPressed(EditorPanel panel, MouseEvent e) {
        panel.forward(e, false);
    }

    /** Klick auf das Bild */
    static void imageClicked(EditorPanel panel, MouseEvent e) {
        panel.forward(e, true);
    }

    /** Maustaste auf dem Bild gedrueckt */
    static void imagePressed(EditorPanel panel, MouseEvent e) {
        panel.forward(e, false);
    }

    private void forward(MouseEvent e, boolean click) {
        // The event is converted into the panel's coordinates and source, so listeners see points
        // relative to the panel.
        MouseEvent own = SwingUtilities.convertMouseEvent(e.getComponent(), e, this);
        // Only mouseClicked or mousePressed is called. Other mouse events on the children are not
        // forwarded from here.
        for (MouseListener l : getMouseListeners()) {
            if (click) {
                l.mouseClicked(own);
            } else {
                l.mousePressed(own);
            }
        }
    }
}
