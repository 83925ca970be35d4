/*
 * Holds SMTP server access and sender identity; fromConfig fills every field from the smtp.* keys
 * of the program's configuration.
 */
package common.mail.model;

import Control.Main;

/**
 * Zugang zum SMTP-Server und Absender, aus der Einstellungsdatei (smtp.*).
 */
public final class MailSettings {

    public String host;
    /**
     * MailSender passes the port to the mail session only when it is above 0.
     */
    public int port;
    public String user;
    public String password;
    public String senderAddress;
    public String senderName;

    /** die Einstellungen der Einstellungsdatei */
    public static MailSettings fromConfig() {
        MailSettings s = new MailSettings();
        s.host = Main.getConfig().getProperty("smtp.host");
        // Integer.parseInt throws NumberFormatException if smtp.port is missing or not a whole
        // number.
        s.port = Integer.parseInt(Main.getConfig().getProperty("smtp.port"));
        s.user = Main.getConfig().getProperty("smtp.user");
        s.password = Main.getConfig().getProperty("smtp.password");
        s.senderAddress = Main.getConfig().getProperty("smtp.sender");
        s.senderName = Main.getConfig().getProperty("smtp.senderName");
        return s;
    }
}
