package common.mail.model;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

import jakarta.mail.internet.InternetAddress;

/**
 * Setzt aus geprüften Empfängern ({@link EmailValidator}) die Empfängerliste einer Mail
 * zusammen, z.B. "Name &lt;adresse&gt;, adresse2".
 */
public class MailBuilder {

    /** die mit {@link #build()} erzeugte Empfängerliste; leer, wenn kein Empfänger gültig ist */
    public String recipients;

    private final ArrayList<EmailValidator> entries = new ArrayList<>();

    /**
     * Nimmt einen Empfänger auf. In die Liste kommt er nur, wenn seine Prüfung mit
     * {@link EmailValidator#validate(MailSettings)} erfolgreich war.
     */
    public void add(EmailValidator validator) {
        if (validator != null) {
            entries.add(validator);
        }
    }

    /**
     * Erzeugt {@link #recipients} aus allen aufgenommenen, geprüften Empfängern in der
     * Reihenfolge der Aufnahme; doppelte Adressen kommen nur einmal vor.
     */
    public void build() {
        ArrayList<String> parts = new ArrayList<>();
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        for (EmailValidator ev : entries) {
            if (!ev.valid || !seen.add(ev.address.toLowerCase(Locale.ROOT))) {
                continue;
            }
            parts.add(format(ev));
        }
        // Without a valid entry this is an empty string.
        recipients = String.join(", ", parts);
    }

    /** "Name &lt;adresse&gt;" (Name bei Bedarf in Anführungszeichen) oder nur die Adresse */
    private static String format(EmailValidator ev) {
        if (ev.name == null || ev.name.trim().isEmpty()) {
            return ev.address;
        }
        try {
            // toUnicodeString quotes the name where needed and keeps umlauts readable. If the
            // encoding fails, the address is used alone.
            return new InternetAddress(ev.address, ev.name.trim(), "UTF-8").toUnicodeString();
        } catch (UnsupportedEncodingException e) {
            return ev.address;
        }
    }
}
