package Tools.ui.imagepicker;

import Tools.DragNDrop.FileDrop;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Sammelt Bilddateien, die auf das Panel gezogen werden.
 */
public final class ImageCollector extends JPanel {

    /**
     * Files in the order they were collected; package-visible and read by isCollected.
     */
    final List<File> imageFiles = new ArrayList<>();
    final JLabel countLabel = new JLabel("Bilder hierher ziehen");

    public ImageCollector() {
        super(new BorderLayout());
        setBorder(BorderFactory.createDashedBorder(null));
        countLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(countLabel, BorderLayout.CENTER);
        // The FileDrop object is not kept; the listener gets this panel as its owner.
        new FileDrop(this, new ImageDropListener(this));
    }

    /** true, wenn die Datei abgelehnt wird, weil sie schon gesammelt ist */
    static boolean isCollected(ImageCollector owner, File file) {
        // Uses File.equals, which compares path names, so the same file reached by another path
        // counts as new.
        return owner.imageFiles.contains(file);
    }
}
