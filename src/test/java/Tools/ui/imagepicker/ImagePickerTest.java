/*
 * Tests ImagePanel, ImageCollector with its ImageDropListener, and EditorPanel. Real 8 by 8 PNG
 * files are written into temporary folders. Mouse events are built with click and dispatched by
 * hand. The file chooser is found by polling while the click that opens it is queued on the event
 * thread.
 */
package Tools.ui.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Bildauswahl, Bildsammler und das Bild mit Beschriftung.
 */
public class ImagePickerTest {

    /**
     * Writes a black 8 by 8 RGB image as PNG under the given name; the name's extension does not
     * change the format written.
     */
    private static File png(File dir, String name) throws Exception {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static MouseEvent click(JComponent c, int id, int button) {
        // The modifier mask matches the button, left or right, and the event sits at 2,2 with a
        // click count of 1.
        int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        return new MouseEvent(c, id, 0, mask, 2, 2, 1, false, button);
    }

    @Test
    public void imagePanelPicksAnImageWithTheImageFilterAndClearsIt() throws Exception {
        File image = png(Files.createTempDirectory("bilder").toFile(), "foto.png");
        ImagePanel panel = onEdt(() -> {
            ImagePanel p = new ImagePanel();
            JFrame frame = new JFrame();
            frame.add(p);
            frame.setSize(200, 200);
            frame.setVisible(true);
            return p;
        });
        // A left click on the image view opens a file chooser, so the click is queued and the test
        // thread polls for the chooser.
        SwingUtilities.invokeLater(() -> panel.imageView.dispatchEvent(click(panel.imageView, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1)));
        JFileChooser chooser = waitFor(() -> dialogWith(JFileChooser.class));
        // The image filter is the second choosable filter.
        assertEquals("Bilder (jpg, png)", chooser.getChoosableFileFilters()[1].getDescription());
        onEdt(() -> { chooser.setSelectedFile(image); chooser.approveSelection(); return null; });
        // The icon may be set after the approval returns, so the test waits for it; a width of 8
        // shows it is the written image at its own size.
        waitFor(() -> panel.imageView.getIcon());
        assertEquals(8, panel.imageView.getIcon().getIconWidth());

        // A right click removes the image again.
        onEdt(() -> { panel.imageView.dispatchEvent(click(panel.imageView, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3)); return null; });
        assertNull(panel.imageView.getIcon());
    }

    @Test
    public void collectorTakesEachImageOnceAndSkipsOtherFiles() throws Exception {
        File dir = Files.createTempDirectory("ablage").toFile();
        File a = png(dir, "a.png");
        File b = png(dir, "b.JPG");
        File text = new File(dir, "c.txt");
        // The text file and the folder itself are entries that are not images and must be skipped.
        text.createNewFile();
        ImageCollector collector = onEdt(ImageCollector::new);
        // The collector has a drop target as soon as it is constructed.
        assertNotNull(collector.getDropTarget());
        onEdt(() -> { new ImageDropListener(collector).filesDropped(new File[] {a, text, dir}); return null; });
        // The second drop repeats a, which is not counted again, and adds b, whose upper-case JPG
        // extension is still accepted, which gives 2 Bilder.
        onEdt(() -> { new ImageDropListener(collector).filesDropped(new File[] {a, b}); return null; });
        assertEquals("2 Bilder", collector.countLabel.getText());
    }

    @Test
    public void editorPanelHandsClicksOnTextAndImageToItsListeners() throws Exception {
        EditorPanel editor = onEdt(EditorPanel::new);
        List<String> seen = new ArrayList<>();
        // The listener sits on the editor itself, and each entry records whether the event's
        // component is the editor.
        editor.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                seen.add("click@" + (e.getComponent() == editor));
            }

            @Override
            public void mousePressed(MouseEvent e) {
                seen.add("press@" + (e.getComponent() == editor));
            }
        });
        onEdt(() -> {
            // A click on the inner text and a press on the inner image panel both reach the
            // editor's listener with the editor as component, in that order.
            editor.text.dispatchEvent(click(editor.text, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1));
            editor.imagePanel.dispatchEvent(click(editor.imagePanel, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1));
            return null;
        });
        assertEquals(Arrays.asList("click@true", "press@true"), seen);
    }
}
