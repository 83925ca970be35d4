package common.mail.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Eine zu versendende E-Mail: Empfänger, Betreff, Text und Dateianhänge.
 * <p>
 * Der Zustand {@link #state} ist 0 für eine neue Mail und 3, sobald sie versendet wurde.
 */
public class MailMessage {

    /** Nummer des Absender-Kontos (dieses Programm hat nur eines: die Mail-Einstellungen) */
    public int accountId;

    /** Empfängerliste, z.B. "Name &lt;adresse&gt;, adresse2" (siehe {@link MailBuilder}) */
    public String recipients;

    /** Betreff */
    public String subject;

    /** Zustand: 0 = neu, 3 = versendet */
    public int state;

    private String text = "";
    private final ArrayList<File> attachments = new ArrayList<>();

    /**
     * Legt eine neue, leere Mail an.
     *
     * @param accountId Nummer des Absender-Kontos
     */
    public MailMessage(int accountId) {
        this.accountId = accountId;
        // 0 means new; MailSender sets 3 after sending.
        this.state = 0;
    }

    /**
     * Setzt den Text der Mail (reiner Text, ohne HTML).
     */
    public void setText(String text) {
        // null is stored as "", so getText() never returns null.
        this.text = text == null ? "" : text;
    }

    /**
     * Der Text der Mail, nie null.
     */
    public String getText() {
        return text;
    }

    /**
     * Hängt eine Datei an; ihr Dateiname bleibt in der Mail erhalten.
     */
    public void addAttachment(File file) {
        // null files are ignored.
        if (file != null) {
            attachments.add(file);
        }
    }

    /**
     * Die angehängten Dateien in der Reihenfolge des Anhängens (nicht änderbar).
     */
    public List<File> getAttachments() {
        // A read-only view: later addAttachment calls show through it, but callers cannot change
        // the list.
        return Collections.unmodifiableList(attachments);
    }
}
