package Tools.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Prueft IBAN und BIC, bildet deutsche IBANs und sucht den BIC zu einer Bankleitzahl.
 */
public final class BankValidator {

    /** Laenge der IBAN je Land (SEPA-Laender); andere Laender: 15 bis 34 Zeichen */
    private static final Map<String, Integer> IBAN_LENGTHS = new HashMap<>();

    static {
        // Each entry is a country code followed by its length, e.g. "DE22" gives DE -> 22.
        String[] lengths = {
            "AD24", "AT20", "BE16", "BG22", "CH21", "CY28", "CZ24", "DE22", "DK18", "EE20",
            "ES24", "FI18", "FO18", "FR27", "GB22", "GI23", "GL18", "GR27", "HR21", "HU28",
            "IE22", "IS26", "IT27", "LI21", "LT20", "LU20", "LV21", "MC27", "MT31", "NL18",
            "NO15", "PL28", "PT25", "RO24", "SE24", "SI19", "SK24", "SM27", "VA22"
        };
        for (String entry : lengths) {
            IBAN_LENGTHS.put(entry.substring(0, 2), Integer.valueOf(entry.substring(2)));
        }
    }

    private BankValidator() {
    }

    /**
     * Prueft eine IBAN (Leerzeichen werden entfernt, Kleinbuchstaben zugelassen):
     * Laenge fuer das Land, nur Buchstaben und Ziffern, Pruefsumme nach ISO 7064 (mod 97).
     *
     * @return leeres Ergebnis, wenn die IBAN gueltig ist, sonst ein Fehler
     */
    public static OperationResult checkIban(String iban) {
        OperationResult result = new OperationResult();
        String s = compact(iban);
        if (s.isEmpty()) {
            return result.addError("IBAN fehlt");
        }
        // Characters are checked first, so the next pattern only sees letters and digits.
        if (!s.matches("[A-Z0-9]+")) {
            return result.addError("IBAN ungültig: " + s + " (nur Buchstaben und Ziffern erlaubt)");
        }
        if (!s.matches("[A-Z]{2}[0-9]{2}.*")) {
            return result.addError("IBAN ungültig: " + s + " (muss mit Ländercode und Prüfziffern beginnen)");
        }
        String country = s.substring(0, 2);
        Integer expected = IBAN_LENGTHS.get(country);
        if (expected != null && s.length() != expected) {
            return result.addError("IBAN ungültig: " + s + " (Länge " + s.length() + ", für " + country
                    + " sind " + expected + " Zeichen nötig)");
        }
        // For countries not in the table, only the general range of 15 to 34 characters is
        // checked.
        if (expected == null && (s.length() < 15 || s.length() > 34)) {
            return result.addError("IBAN ungültig: " + s + " (Länge " + s.length() + ", erlaubt sind 15 bis 34 Zeichen)");
        }
        // Country code and check digits move to the end; a valid IBAN leaves remainder 1. Example:
        // DE89370400440532013000 is checked as 370400440532013000DE89.
        if (mod97(s.substring(4) + s.substring(0, 4)) != 1) {
            return result.addError("IBAN ungültig: " + s + " (Prüfziffern falsch)");
        }
        return result;
    }

    /**
     * Prueft einen BIC: 8 oder 11 Zeichen, 4 Buchstaben Bank, 2 Buchstaben Land,
     * 2 Zeichen Ort, wahlweise 3 Zeichen Filiale (Leerzeichen werden entfernt).
     *
     * @return leeres Ergebnis, wenn der BIC gueltig ist, sonst ein Fehler
     */
    public static OperationResult checkBic(String bic) {
        OperationResult result = new OperationResult();
        String s = compact(bic);
        if (s.isEmpty()) {
            return result.addError("BIC fehlt");
        }
        if (!s.matches("[A-Z]{4}[A-Z]{2}[A-Z0-9]{2}([A-Z0-9]{3})?")) {
            return result.addError("BIC ungültig: " + s + " (8 oder 11 Zeichen: Bank, Land, Ort, Filiale)");
        }
        return result;
    }

    /**
     * Prueft IBAN und BIC zusammen; passen die Laender von BIC (Stellen 5-6) und IBAN
     * nicht zusammen, gibt es einen Hinweis.
     */
    public static OperationResult validate(String iban, String bic) {
        OperationResult result = new OperationResult();
        result.addAll(checkIban(iban));
        result.addAll(checkBic(bic));
        // Only when both checks pass, because the substrings below need at least 2 IBAN and 6 BIC
        // characters.
        if (result.isOk()) {
            String ibanCountry = compact(iban).substring(0, 2);
            String bicCountry = compact(bic).substring(4, 6);
            if (!ibanCountry.equals(bicCountry)) {
                result.addWarning("BIC " + compact(bic) + " gehört zum Land " + bicCountry
                        + ", die IBAN zum Land " + ibanCountry);
            }
        }
        return result;
    }

    /**
     * Bildet eine deutsche IBAN aus Bankleitzahl und Kontonummer.
     *
     * @param countryCode   nur "DE" wird unterstuetzt
     * @param bankCode      Bankleitzahl, 8 Ziffern
     * @param accountNumber Kontonummer, 1 bis 10 Ziffern
     * @return die IBAN ohne Leerzeichen, null bei anderem Land oder falschen Angaben
     */
    public static String createIban(String countryCode, String bankCode, String accountNumber) {
        if (countryCode == null || bankCode == null || accountNumber == null) {
            return null;
        }
        // Only trimmed, so blanks inside the bank code or account number make the input invalid.
        String blz = bankCode.trim();
        String account = accountNumber.trim();
        if (!"DE".equalsIgnoreCase(countryCode.trim()) || !blz.matches("[0-9]{8}") || !account.matches("[0-9]{1,10}")) {
            return null;
        }
        // Pads the account number to 10 digits: 8 + 10 gives an 18-digit BBAN, and the IBAN has 22
        // characters.
        String bban = blz + "0".repeat(10 - account.length()) + account;
        // mod97 yields 0 to 96, so check is 2 to 98; e.g. remainder 9 gives check 89.
        int check = 98 - mod97(bban + "DE00");
        // A single-digit check is padded, e.g. 5 -> "05".
        return "DE" + (check < 10 ? "0" : "") + check + bban;
    }

    /**
     * Sucht den BIC zu einer deutschen Bankleitzahl in der Bankleitzahlen-Liste von hbci4j.
     *
     * @return der BIC oder null, wenn die Bankleitzahl nicht bekannt ist
     */
    public static String findBic(String bankCode) {
        if (bankCode == null) {
            return null;
        }
        // Unlike createIban, blanks inside the bank code are removed here.
        String blz = bankCode.replaceAll("\\s", "");
        if (!blz.matches("[0-9]{8}")) {
            return null;
        }
        // An unknown code gives "", which splits into one field, so the result is null.
        String[] bank = BicTable.BANKS.getProperty(blz, "").split("\\|");
        return bank.length > 2 && !bank[2].isEmpty() ? bank[2] : null;
    }

    /** Text ohne Leerraum in Grossbuchstaben, "" fuer null */
    private static String compact(String s) {
        // Locale.ROOT keeps the upper-casing independent of the default locale.
        return s == null ? "" : s.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }

    /**
     * Rest modulo 97 eines Textes aus Ziffern und Grossbuchstaben; Buchstaben zaehlen
     * als Zahlen 10 (A) bis 35 (Z) wie bei der IBAN.
     */
    static int mod97(String s) {
        // Keeps a running remainder below 97, so rest * 100 + 35 stays below 9735 and fits an int
        // for any length.
        int rest = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                rest = (rest * 10 + (c - '0')) % 97;
            } else {
                // A letter stands for two digits, so the remainder shifts by 100. Only uppercase
                // letters give the values 10 to 35.
                rest = (rest * 100 + (c - 'A' + 10)) % 97;
            }
        }
        return rest;
    }

    /**
     * Bankleitzahlen aus hbci4j (blz.properties, BLZ=Name|Ort|BIC|...), wird beim ersten Zugriff
     * einmal geladen
     */
    private static final class BicTable {

        /**
         * The nested class is initialised on first use of BANKS, so the file is read once and only
         * when findBic needs it.
         */
        static final Properties BANKS = load();

        private static Properties load() {
            Properties banks = new Properties();
            try (InputStream in = BankValidator.class.getResourceAsStream("/blz.properties")) {
                // Read as UTF-8; Properties.load on a plain stream would assume ISO-8859-1.
                banks.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                // ohne Liste werden keine BICs gefunden
            }
            return banks;
        }
    }
}
