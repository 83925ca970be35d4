package Tools;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

/**
 * Zugriff auf die Zwischenablage.
 */
public final class ClipboardUtil {

    /** @return der Text in der Zwischenablage, null wenn sie keinen enthaelt */
    public static String getClipboardText() {
        try {
            // Any failure, such as an unavailable clipboard or no text content, yields null.
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return null;
        }
    }

    /** legt den Text in die Zwischenablage */
    public static void copy(String text) {
        // No owner is set, so nothing is notified when the content is replaced.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }
}
