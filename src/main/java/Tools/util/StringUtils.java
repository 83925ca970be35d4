package Tools.util;

/**
 * Hilfen fuer Texte; eine Instanz setzt einen Text aus Teilen zusammen.
 */
public final class StringUtils {

    private String text;

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Verbindet zwei Teile mit dem Trenner; ein leerer Teil entfaellt samt Trenner.
     *
     * @param empty Ergebnis, wenn beide Teile leer sind
     */
    public static String join(String first, String separator, String second, String empty) {
        if (isEmpty(first)) {
            return isEmpty(second) ? empty : second;
        }
        if (isEmpty(second)) {
            return first;
        }
        return first + (separator == null ? "" : separator) + second;
    }

    /**
     * Haengt einen Teil an den bisherigen Text an (siehe {@link #join}).
     */
    public void append(String separator, String part, String empty) {
        text = join(text, separator, part, empty);
    }

    @Override
    public String toString() {
        return text == null ? "" : text;
    }
}
