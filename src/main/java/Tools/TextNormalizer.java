package Tools;

import java.text.Normalizer;

/**
 * Vereinheitlicht gelesene Texte.
 */
public final class TextNormalizer {

    /** Unicode-Normalform NFC (z.B. "u" + Trema wird "ü"), ohne Leerzeichen am Rand; null bleibt null */
    public static String normalize(String text) {
        // Trimming happens after normalization.
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC).trim();
    }
}
