package Tools.util;

/**
 * Hilfen fuer Texte; eine Instanz setzt einen Text aus Teilen zusammen.
 */
public final class StringUtils {

    /**
     * null until the first append; toString shows it as "".
     */
    private String text;

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** @return true, wenn s einem der Texte gleicht */
    public static boolean equalsAny(String s, boolean ignoreCase, String... texts) {
        for (String t : texts) {
            // A null s never matches, even against a null entry.
            if (s != null && (ignoreCase ? s.equalsIgnoreCase(t) : s.equals(t))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param all true: alle Texte sind leer; false: mindestens einer ist leer
     */
    public static boolean areEmpty(boolean all, String... texts) {
        // Stops at the first text that breaks the condition. With no texts, the result is the
        // value of all.
        for (String t : texts) {
            if (isEmpty(t) != all) {
                return !all;
            }
        }
        return all;
    }

    /**
     * Verbindet zwei Teile mit dem Trenner; ein leerer Teil entfaellt samt Trenner.
     *
     * @param empty Ergebnis, wenn beide Teile leer sind
     */
    public static String join(String first, String separator, String second, String empty) {
        // The separator is used only when both parts are non-empty. A null separator counts as "".
        if (isEmpty(first)) {
            return isEmpty(second) ? empty : second;
        }
        if (isEmpty(second)) {
            return first;
        }
        return first + (separator == null ? "" : separator) + second;
    }

    /** haengt eine Zeile an; leere Texte entfallen */
    public void appendLine(String line) {
        if (!isEmpty(line)) {
            // Every line, including the last, ends with "\n".
            text = toString() + line + "\n";
        }
    }

    /** haengt einen Zeilenumbruch an */
    public void newLine() {
        text = toString() + "\n";
    }

    /** haengt "Beschriftung Wert" als Zeile an, wenn der Wert nicht leer ist */
    public void appendLabeled(String label, String value) {
        if (!isEmpty(value)) {
            appendLine(label + value);
        }
    }

    /** haengt "Beschriftung Wert" und den Trenner an, wenn der Wert nicht leer ist */
    public void appendPart(String label, String value, String separator) {
        if (!isEmpty(value)) {
            // The separator follows every part, including the last, and no newline is added.
            text = toString() + label + value + (separator == null ? "" : separator);
        }
    }

    /**
     * Haengt einen Teil an den bisherigen Text an (siehe {@link #join}).
     */
    public void append(String separator, String part, String empty) {
        // While the text is empty, the empty value is stored as the text and becomes the first
        // part. append(", ", null, "-") followed by append(", ", "x", "") gives "-, x".
        text = join(text, separator, part, empty);
    }

    @Override
    public String toString() {
        return text == null ? "" : text;
    }
}
