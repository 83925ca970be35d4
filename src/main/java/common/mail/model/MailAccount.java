package common.mail.model;

import core.AppConfig;

import javax.swing.JComboBox;

/**
 * Ein Absender-Konto. Dieses Programm hat eines: das der Mail-Einstellungen.
 */
public final class MailAccount {

    /** Nummer des Kontos (siehe {@link MailMessage#accountId}) */
    public int accountId;

    private final MailSettings settings;

    private MailAccount(int accountId, MailSettings settings) {
        this.accountId = accountId;
        this.settings = settings;
    }

    /**
     * Fuellt die Auswahl mit den Absender-Konten.
     *
     * @return false, wenn noch kein Konto (keine Absender-Adresse) eingerichtet ist
     */
    public static boolean fillSenders(JComboBox combo) {
        // Cleared first, so without a sender address the combo box stays empty.
        combo.removeAllItems();
        MailSettings s = AppConfig.getMailSettings();
        if (s == null || s.senderAddress == null || s.senderAddress.trim().isEmpty()) {
            return false;
        }
        // The only account always gets the number 2.
        combo.addItem(new MailAccount(2, s));
        return true;
    }

    /** "Name &lt;adresse&gt;" oder nur die Adresse */
    @Override
    public String toString() {
        // A blank sender name shows the address alone.
        if (settings.senderName == null || settings.senderName.trim().isEmpty()) {
            return settings.senderAddress;
        }
        return settings.senderName + " <" + settings.senderAddress + ">";
    }
}
