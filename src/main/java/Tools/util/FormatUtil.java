package Tools.util;

/**
 * Formatiert und liest Zahlen.
 */
public final class FormatUtil {

    /**
     * @return die Zahl im Text, 0 wenn er leer oder keine ganze Zahl ist
     */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }
}
