/*
 * Scales an image to fit a box while keeping its aspect ratio, enlarging it if the box is larger.
 */
package Tools;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Verkleinert oder vergroessert ein Bild so, dass es mit gleichem Seitenverhaeltnis in eine Flaeche passt.
 */
public final class ImageScaler {

    public static Image scale(Dimension box, Image image) {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        // The smaller ratio makes both sides fit; for example, 400x200 into 100x100 gives
        // min(0.25, 0.5) = 0.25, so the result is 100x50.
        double f = Math.min((double) box.width / w, (double) box.height / h);
        // The result is at least one pixel in each direction.
        BufferedImage result = new BufferedImage(Math.max(1, (int) (w * f)), Math.max(1, (int) (h * f)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, result.getWidth(), result.getHeight(), null);
        g.dispose();
        return result;
    }
}
