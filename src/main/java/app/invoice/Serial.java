package app.invoice;

/**
 * Serien-Nummern: gespeichert ohne Bindestriche, angezeigt in Gruppen zu vier Zeichen.
 */
public final class Serial {

    /** z.B. "ABCD1234EFGH" -> "ABCD-1234-EFGH"; null ergibt "" */
    public static String formatSerial(String serial) {
        String plain = parse(serial);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i += 4) {
            sb.append(i == 0 ? "" : "-").append(plain, i, Math.min(i + 4, plain.length()));
        }
        return sb.toString();
    }

    /** @return die Serien-Nummer ohne Bindestriche und Leerzeichen, "" fuer null */
    public static String parse(String serial) {
        return serial == null ? "" : serial.replace("-", "").replace(" ", "").trim();
    }
}
