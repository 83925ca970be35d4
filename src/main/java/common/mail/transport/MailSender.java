package common.mail.transport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import Tools.ui2.Dialogs;
import Tools.util.OperationResult;
import common.mail.model.MailMessage;
import common.mail.model.MailSettings;
import core.AppConfig;

/**
 * Versendet Mails per SMTP mit den Mail-Einstellungen des Programms
 * ({@link AppConfig#getMailSettings()}).
 */
public final class MailSender {

    /** Zustand einer versendeten Mail (siehe {@link MailMessage#state}) */
    private static final int STATE_SENT = 3;

    /** Zeitlimit für Verbindungsaufbau und Antworten des Servers in Millisekunden */
    private static final int TIMEOUT_MS = 10000;

    private MailSender() {
    }

    /**
     * Versendet eine Mail. Bei Erfolg wird ihr Zustand auf 3 (versendet) gesetzt; bei einem
     * Fehler bleibt der Zustand unverändert und der Grund steht im Ergebnis.
     *
     * @param m die Mail
     * @return das Ergebnis, ohne Fehler wenn die Mail versendet wurde
     */
    public static OperationResult send(MailMessage m) {
        OperationResult result = new OperationResult();
        if (m == null) {
            return result.addError("Keine Mail zum Versenden angegeben.");
        }
        MailSettings s;
        // Reading the settings may throw. Catching it here makes send report an error instead of
        // passing the exception to the caller.
        try {
            s = AppConfig.getMailSettings();
        } catch (RuntimeException e) {
            return result.addError("Die Mail-Einstellungen konnten nicht gelesen werden: " + e.getMessage());
        }
        if (s == null || isBlank(s.host)) {
            return result.addError("In den Mail-Einstellungen ist kein SMTP-Server angegeben.");
        }
        if (isBlank(s.senderAddress)) {
            return result.addError("In den Mail-Einstellungen ist keine Absender-Adresse angegeben.");
        }
        if (isBlank(m.recipients)) {
            return result.addError("Die Mail hat keine Empfänger.");
        }
        // Every missing attachment is collected before returning, so one result lists them all.
        for (File f : m.getAttachments()) {
            if (!f.isFile()) {
                result.addError("Anhang nicht gefunden: " + f.getPath());
            }
        }
        if (result.hasErrors()) {
            return result;
        }
        try {
            // getInstance, unlike getDefaultInstance, builds a new session each time, so changed
            // settings take effect on the next send.
            Session session = Session.getInstance(properties(s));
            MimeMessage msg = createMessage(session, s, m);
            // Without a user no login is attempted. With a user, a null password is sent as "".
            if (isBlank(s.user)) {
                Transport.send(msg);
            } else {
                Transport.send(msg, s.user, s.password == null ? "" : s.password);
            }
            // The state changes only after Transport.send returns without an exception.
            m.state = STATE_SENT;
        } catch (MessagingException | IOException e) {
            result.addError("Mail an " + m.recipients + " konnte nicht versendet werden: " + e.getMessage());
        } catch (RuntimeException e) {
            // e itself rather than getMessage(), because a runtime exception may carry no message;
            // its class name then still appears.
            result.addError("Mail an " + m.recipients + " konnte nicht versendet werden: " + e);
        }
        return result;
    }

    /**
     * Versendet alle Mails der Liste nacheinander. Ein Fehler bei einer Mail hält die übrigen
     * nicht auf; ob eine Mail versendet wurde, zeigt ihr Zustand (3 = versendet).
     *
     * @param list die Mails
     */
    public static void sendAll(ArrayList<MailMessage> list) {
        if (list == null) {
            return;
        }
        for (MailMessage m : list) {
            // The result is dropped here; whether a mail was sent is shown only by its state.
            send(m);
        }
    }

    /**
     * Zeigt die Mail-Einstellungen (Server, Port, Benutzer, Absender; nie das Kennwort) in
     * einem Hinweis-Dialog an, damit der Anwender sie prüfen kann.
     *
     * @param s die Mail-Einstellungen
     */
    public static void showSettings(MailSettings s) {
        if (s == null) {
            Dialogs.showInfo("Keine Mail-Einstellungen vorhanden.");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Mail-Einstellungen:\n\n");
        sb.append("SMTP-Server: ").append(orNone(s.host)).append('\n');
        sb.append("Port: ").append(s.port).append('\n');
        sb.append("Benutzer: ").append(orNone(s.user)).append('\n');
        sb.append("Absender: ");
        if (isBlank(s.senderName)) {
            sb.append(orNone(s.senderAddress));
        } else {
            sb.append(s.senderName).append(" <").append(orNone(s.senderAddress)).append('>');
        }
        Dialogs.showInfo(sb.toString());
    }

    /** Eigenschaften der Mail-Sitzung: Server, Port, Zeitlimits, Anmeldung nur mit Benutzer */
    private static Properties properties(MailSettings s) {
        Properties p = new Properties();
        p.put("mail.smtp.host", s.host.trim());
        // A port of 0 or less leaves the port unset, so the library uses the SMTP default.
        if (s.port > 0) {
            p.put("mail.smtp.port", String.valueOf(s.port));
        }
        // Without these limits the library would wait indefinitely for an unreachable server. Both
        // are 10000 ms.
        p.put("mail.smtp.connectiontimeout", String.valueOf(TIMEOUT_MS));
        p.put("mail.smtp.timeout", String.valueOf(TIMEOUT_MS));
        if (!isBlank(s.user)) {
            // Authentication only with a user, matching the choice of Transport.send above.
            p.put("mail.smtp.auth", "true");
        }
        return p;
    }

    /** baut die Mail: Absender, Empfänger, Betreff, Text und je Datei ein Anhang */
    private static MimeMessage createMessage(Session session, MailSettings s, MailMessage m)
            throws MessagingException, IOException {
        MimeMessage msg = new MimeMessage(session);
        if (isBlank(s.senderName)) {
            msg.setFrom(new InternetAddress(s.senderAddress.trim()));
        } else {
            msg.setFrom(new InternetAddress(s.senderAddress.trim(), s.senderName.trim(), "UTF-8"));
        }
        // Parses the comma-separated list from MailBuilder. A malformed list throws and is
        // reported as a send failure.
        InternetAddress[] to = InternetAddress.parse(m.recipients);
        for (InternetAddress a : to) {
            // Namen neu kodieren, damit Umlaute im Kopf der Mail richtig ankommen
            String personal = a.getPersonal();
            if (personal != null) {
                a.setPersonal(personal, "UTF-8");
            }
        }
        msg.setRecipients(MimeMessage.RecipientType.TO, to);
        msg.setSubject(m.subject == null ? "" : m.subject, "UTF-8");
        msg.setSentDate(new Date());

        // The mail is always multipart, even without attachments.
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(m.getText(), "UTF-8");
        multipart.addBodyPart(textPart);
        for (File f : m.getAttachments()) {
            MimeBodyPart part = new MimeBodyPart();
            part.attachFile(f);
            // The attachment keeps its local file name, as promised by addAttachment.
            part.setFileName(f.getName());
            multipart.addBodyPart(part);
        }
        msg.setContent(multipart);
        return msg;
    }

    private static String orNone(String s) {
        return isBlank(s) ? "(keiner)" : s.trim();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
