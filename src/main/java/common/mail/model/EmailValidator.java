package common.mail.model;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import Tools.ui2.Dialogs;

/**
 * Prüft einen Empfänger (Name und Adresse) vor dem Versand.
 * <p>
 * Erst nach erfolgreichem {@link #validate(MailSettings)} nimmt der {@link MailBuilder} den
 * Empfänger in die Empfängerliste auf.
 */
public class EmailValidator {

    /** Anzeigename des Empfängers, darf null sein */
    final String name;

    /** E-Mail-Adresse des Empfängers (ohne Leerzeichen am Rand) */
    final String address;

    /** true, sobald {@link #validate(MailSettings)} erfolgreich war */
    boolean valid;

    /**
     * @param name    Anzeigename des Empfängers, darf null sein
     * @param address E-Mail-Adresse des Empfängers
     */
    public EmailValidator(String name, String address) {
        this.name = name;
        // The address is trimmed once here; validate() and MailBuilder use this trimmed value.
        this.address = address == null ? null : address.trim();
    }

    /**
     * Prüft die Mail-Einstellungen (Server und Absender müssen angegeben sein) und die Adresse.
     * Bei einem Fehler wird der Grund mit {@link Dialogs#showError(String)} angezeigt.
     *
     * @param settings die Mail-Einstellungen, mit denen versendet werden soll
     * @return true, wenn versendet werden kann
     */
    public boolean validate(MailSettings settings) {
        // Reset first so that a failed re-check clears an earlier success.
        valid = false;
        if (settings == null) {
            Dialogs.showError("Keine Mail-Einstellungen vorhanden.");
            return false;
        }
        if (isBlank(settings.host)) {
            Dialogs.showError("In den Mail-Einstellungen ist kein SMTP-Server angegeben.");
            return false;
        }
        if (isBlank(settings.senderAddress)) {
            Dialogs.showError("In den Mail-Einstellungen ist keine Absender-Adresse angegeben.");
            return false;
        }
        if (isBlank(address)) {
            Dialogs.showError("Keine E-Mail-Adresse angegeben.");
            return false;
        }
        if (!isValid(address)) {
            Dialogs.showError("Ungültige E-Mail-Adresse: " + address);
            return false;
        }
        valid = true;
        return true;
    }

    /**
     * Prüft nur die Schreibweise einer einzelnen Adresse (ohne Namen, ohne Dialog): sie muss
     * den Regeln für E-Mail-Adressen genügen und die Domain muss einen Punkt enthalten.
     *
     * @param address die Adresse, z.B. "kunde@example.test"
     * @return true, wenn die Adresse gültig ist
     */
    public static boolean isValid(String address) {
        if (isBlank(address)) {
            return false;
        }
        String a = address.trim();
        try {
            // Strict parsing, then validate(), rejects addresses that would otherwise be accepted
            // loosely.
            InternetAddress ia = new InternetAddress(a, true);
            ia.validate();
            // nur die blanke Adresse, kein "Name <adresse>" und keine Gruppe
            if (!a.equals(ia.getAddress()) || ia.isGroup()) {
                return false;
            }
        } catch (AddressException e) {
            return false;
        }
        // The local part before the last '@' must not be empty.
        int at = a.lastIndexOf('@');
        if (at <= 0) {
            return false;
        }
        String domain = a.substring(at + 1);
        return domain.indexOf('.') > 0 && !domain.endsWith(".") && !domain.contains("..");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
