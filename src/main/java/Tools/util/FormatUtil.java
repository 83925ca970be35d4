package Tools.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formatiert und liest Zahlen.
 */
public final class FormatUtil {

    /**
     * Formatiert eine Zahl deutsch, z.B. 1234.5 mit 2 Stellen als "1.234,50".
     *
     * @param decimals Nachkommastellen, -1 = so viele wie noetig
     * @return "" fuer null; andere Werte als Zahlen als Text
     */
    public static String format(Object value, int decimals) {
        if (!(value instanceof Number)) {
            return value == null ? "" : value.toString();
        }
        // Patterns: -1 allows up to 10 decimals; 0 gives "#,##0"; 2 gives "#,##0.00".
        DecimalFormat df = new DecimalFormat(decimals < 0 ? "#,##0.##########" : decimals == 0 ? "#,##0" : "#,##0." + "0".repeat(decimals),
                DecimalFormatSymbols.getInstance(Locale.GERMANY));
        // Goes through the decimal text, so a double such as 0.1 is formatted as 0.1. NaN and
        // infinity make BigDecimal throw. Rounding is DecimalFormat's default HALF_EVEN, e.g.
        // 2.345 -> "2,34".
        return df.format(value instanceof BigDecimal ? value : new BigDecimal(value.toString()));
    }

    /**
     * Liest eine Zahl im deutschen ("1.234,5") oder einfachen ("1234.5") Format.
     *
     * @param decimals    Nachkommastellen des Ergebnisses, -1 = wie gelesen
     * @param nullIfEmpty ohne Zahl null liefern statt 0
     */
    public static BigDecimal parseDecimal(String text, int decimals, boolean nullIfEmpty) {
        String s = text == null ? "" : text.replace(" ", "").replace("\u00a0", "");
        // With a comma, dots are thousands separators: "1.234,5" -> 1234.5. Without one, "1.234"
        // stays 1.234.
        if (s.contains(",")) {
            s = s.replace(".", "").replace(",", ".");
        }
        try {
            BigDecimal value = new BigDecimal(s);
            return decimals < 0 ? value : value.setScale(decimals, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            // Empty text, null and any unreadable text end here.
            return nullIfEmpty ? null : BigDecimal.ZERO.setScale(Math.max(decimals, 0));
        }
    }

    /** @return die Zahl mit fuehrenden Nullen auf die Breite aufgefuellt, z.B. 42 -> "0042" */
    public static String zeroPad(int number, int width) {
        return String.format("%0" + width + "d", number);
    }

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
