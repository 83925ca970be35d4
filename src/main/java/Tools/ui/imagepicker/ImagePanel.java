package Tools.ui.imagepicker;

import java.awt.BorderLayout;
import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Zeigt ein Bild; solange es bearbeitbar ist, waehlt ein Linksklick ein neues Bild und ein
 * Rechtsklick entfernt es.
 */
public final class ImagePanel extends JPanel {

    boolean editable = true;
    /**
     * Loaded for each panel; if the bundle cannot be found, getBundle throws and the panel is not
     * created.
     */
    final ResourceBundle bundle = ResourceBundle.getBundle("Tools/JavaExtensions/GUI/ComponentsStrings");
    final JLabel imageView = new JLabel();

    public ImagePanel() {
        super(new BorderLayout());
        imageView.setHorizontalAlignment(SwingConstants.CENTER);
        // The listener gets the panel itself, not the label.
        imageView.addMouseListener(new ImageChooserMouseListener(this));
        add(imageView, BorderLayout.CENTER);
    }

    /** zeigt das Bild; null entfernt es */
    public void setImage(Image image) {
        imageView.setIcon(image == null ? null : new ImageIcon(image));
    }
}
