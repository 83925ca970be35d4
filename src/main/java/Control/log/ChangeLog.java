package Control.log;

import java.util.logging.Logger;

/**
 * Protokoll der Aenderungen, die der Benutzer an der Oberflaeche vornimmt.
 */
public final class ChangeLog {

    private static final Logger LOG = Logger.getLogger(ChangeLog.class.getName());

    /**
     * @param text   was geaendert wurde
     * @param detail zusaetzliche Angabe, darf null sein
     */
    public void add(String text, Object detail) {
        // Example: text "Kunde geändert" with detail 42 logs "Kunde geändert (42)".
        LOG.info(detail == null ? text : text + " (" + detail + ")");
    }
}
