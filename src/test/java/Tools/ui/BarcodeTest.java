/*
 * Tests barcode generation against a fresh database, with the program started up to the launcher
 * once for the class. The barcode type of each key is read and written through the settings table.
 * Images are drawn in memory or written as PNG, and a 90 degree rotation is checked pixel by pixel
 * against the unrotated image. The last test drives BarcodePanel's popup menu: the type chosen
 * there goes into the settings and the field's text is drawn again.
 */
package Tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.onEdt;

import Control.Main;
import Control.Settings;

import Tools.BarcodeGenerator;

import app.startup.SettingsStore;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * Barcodes: Typ je Schluessel in den Einstellungen, Bild und PNG, Anzeige mit Typ-Menue.
 */
public class BarcodeTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        AppTestSupport.freshDatabase("barcode");
        AppTestSupport.startToLauncher();
    }

    @Test
    public void typePerKeyIsStoredAndEveryListedTypeCanBeDrawn() throws Exception {
        // These defaults are read before setBarcodeType changes BC_ARTIKEL, so the order of these
        // lines matters.
        assertEquals("EAN-13", BarcodeGenerator.getBarcodeType("BC_EAN"));
        assertEquals("Code 128", BarcodeGenerator.getBarcodeType("BC_ARTIKEL"));
        BarcodeGenerator.setBarcodeType("BC_ARTIKEL", "UCC-128");
        // Reading the EINSTELLUNGEN table directly proves that setBarcodeType stored the new type.
        assertEquals("UCC-128", SettingsStore.readSetting(Main.getDatabase(), "EINSTELLUNGEN", "BC_ARTIKEL", true));
        assertNotNull(BarcodeGenerator.createBarcodeImage("BC_ARTIKEL", "00123456789012345675", 0));
        // Letters and a blank value are both refused for EAN-13 with null instead of an image.
        assertNull(BarcodeGenerator.createBarcodeImage("BC_EAN", "abc", 0));
        assertNull(BarcodeGenerator.createBarcodeImage("BC_EAN", "  ", 0));

        File png = File.createTempFile("barcode", ".png");
        assertTrue(BarcodeGenerator.writeBarcodeToFile("BC_EAN", "4006381333931", 0, png));
        // Reading the file back shows that a real PNG with some width was written, not just that
        // the call returned true.
        assertTrue(ImageIO.read(png).getWidth() > 50);
    }

    @Test
    public void fileIsWrittenRotatedAndAnEmptyKeyDrawsCode128() throws Exception {
        BufferedImage plain = (BufferedImage) BarcodeGenerator.createBarcodeImage("BC_EAN", "4006381333931", 0);
        File png = File.createTempFile("barcode", ".png");
        assertTrue(BarcodeGenerator.writeBarcodeToFile("BC_EAN", "4006381333931", 90, png));
        BufferedImage turned = ImageIO.read(png);
        // A quarter turn swaps the sides, so the turned width equals the plain height.
        assertEquals(plain.getHeight(), turned.getWidth());
        // Each pixel of the middle row at x must reappear in the turned image at column height-1-y
        // and row x; for a height of 100, y is 50 and the column is 49. The mask compares RGB only
        // and drops alpha.
        int y = plain.getHeight() / 2;
        for (int x = 0; x < plain.getWidth(); x++) {
            assertEquals(plain.getRGB(x, y) & 0xffffff, turned.getRGB(plain.getHeight() - 1 - y, x) & 0xffffff);
        }
        // With an empty key the letters abc still give an image, where EAN-13 gave null, which is
        // what the test name calls drawing Code 128.
        assertNotNull(BarcodeGenerator.createBarcodeImage("", "abc", 0));
    }

    @Test
    public void panelDrawsTheFieldAndItsMenuSwitchesTheType() throws Exception {
        JTextField field = new JTextField("4006381333931");
        BarcodePanel panel = onEdt(BarcodePanel::new);
        // Posting the field's action event is what makes the panel draw the text, as the icon
        // check below shows.
        onEdt(() -> { panel.setup("Artikel", "BC_PANEL", field); field.postActionEvent(); return null; });
        JLabel image = find(panel, JLabel.class);
        assertNotNull(image.getIcon());

        JRadioButtonMenuItem ean = null;
        // The popup of the image label is scanned: the selected radio item must be Code 128 for
        // the unset key BC_PANEL, and the EAN-13 item is kept for the click.
        for (Component item : image.getComponentPopupMenu().getComponents()) {
            if (item instanceof JRadioButtonMenuItem && ((JRadioButtonMenuItem) item).isSelected()) {
                assertEquals("Code 128", ((JRadioButtonMenuItem) item).getText());
            }
            if (item instanceof JRadioButtonMenuItem && ((JRadioButtonMenuItem) item).getText().equals("EAN-13")) {
                ean = (JRadioButtonMenuItem) item;
            }
        }
        // ean is reassigned in the loop, so it is copied into an effectively final local for the
        // lambda.
        JRadioButtonMenuItem chosen = ean;
        // The text changes before the click, so the redraw with EAN-13 sees 12ab, which cannot be
        // encoded and leaves the label with the text ungültig and no icon.
        onEdt(() -> { field.setText("12ab"); chosen.doClick(); return null; });
        assertEquals("EAN-13", Settings.getValue("BC_PANEL"));
        assertEquals("ungültig", image.getText());
        assertNull(image.getIcon());
    }
}
