package app.invoice;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;

import Control.AppPaths;
import Control.ProgramNames;
import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;
import Control.database.DbQuery;
import Tools.date.DateFormats;
import common.report.odt.OdtDocument;
import common.report.template.OdtTemplates;

/**
 * Ein Lizenz-Schluessel aus dem Bestand (Tabelle serials der Verwaltungs-Datenbank). Serien-Nummern
 * werden ohne Bindestriche gespeichert und in Gruppen zu vier Zeichen angezeigt.
 */
public final class Serial {

    /** frei: noch nicht vergeben und nie aktiviert; aeltere Schluessel (bis ID 58000) zaehlen nicht */
    private static final String AVAILABLE = "STATUS=0 AND VERGABE IS NULL AND ID>58000 AND USEDTIMES=0";
    /** so viele neue Schluessel je Programm und Variante erzeugt generateSerials() */
    private static final int GENERATE_COUNT = 10;
    /**
     * 32 characters that leave out I, O, 0 and 1, which are easily confused when read or typed.
     */
    private static final String KEY_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public int id;
    public String program;
    public int version;
    /** der Schluessel ohne Bindestriche, wie gespeichert */
    public String rawSerial;

    /** @return der Name der Variante, z.B. "Version 2" */
    public String getVersionName() {
        return ProgramNames.variantName(program, version);
    }

    /** @return der Schluessel zur Anzeige, mit Bindestrichen */
    public String getSerial() {
        return formatSerial(rawSerial);
    }

    /** z.B. "ABCD1234EFGH" -> "ABCD-1234-EFGH"; null ergibt "" */
    public static String formatSerial(String serial) {
        String plain = parse(serial);
        StringBuilder sb = new StringBuilder();
        // Groups of four from the start; a length not divisible by four leaves a shorter last
        // group, e.g. 10 characters give "ABCD-EFGH-JK".
        for (int i = 0; i < plain.length(); i += 4) {
            sb.append(i == 0 ? "" : "-").append(plain, i, Math.min(i + 4, plain.length()));
        }
        return sb.toString();
    }

    /** @return die Serien-Nummer ohne Bindestriche und Leerzeichen, "" fuer null */
    public static String parse(String serial) {
        // Spaces are already removed, so trim only strips tabs and other control characters left
        // at the ends.
        return serial == null ? "" : serial.replace("-", "").replace(" ", "").trim();
    }

    private static DbQuery db() {
        return DatabaseProvider.getDatabase(DatabaseConnection.class);
    }

    /**
     * Waehlt freie Schluessel aus dem Bestand, ohne sie zu reservieren.
     *
     * @param excludeIds bereits gewaehlte Schluessel, die nicht noch einmal geliefert werden
     * @return hoechstens count Schluessel (leer bei count &lt;= 0)
     */
    public static ArrayList<Serial> fetchSerials(int count, String program, int version, ArrayList<Integer> excludeIds) {
        ArrayList<Serial> list = new ArrayList<>();
        // Returns before querying, so a LIMIT of zero or below never reaches the database.
        if (count <= 0) {
            return list;
        }
        ArrayList<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT ID, PROGRAM, VERSION, SERIAL FROM serials WHERE ")
                .append(AVAILABLE).append(" AND PROGRAM=? AND VERSION=?");
        params.add(program);
        params.add(version);
        // One condition per excluded ID; an empty list adds none.
        for (Integer id : excludeIds) {
            sql.append(" AND ID<>?");
            params.add(id);
        }
        // ORDER BY ID hands out the lowest free IDs first. Because nothing is reserved, repeated
        // calls return the same keys until they are excluded or marked as assigned.
        sql.append(" ORDER BY ID LIMIT ?");
        params.add(count);
        DbQuery db = db();
        db.executePrepared(sql.toString(), params.toArray());
        while (db.moveNext()) {
            Serial s = new Serial();
            s.id = db.getInt("ID");
            s.program = db.getString2("PROGRAM");
            s.version = db.getInt("VERSION");
            s.rawSerial = db.getString2("SERIAL");
            list.add(s);
        }
        return list;
    }

    /**
     * Fuellt die Vorlage admin/Lizenz.odt fuer jeden Schluessel.
     *
     * @param preview jedes Dokument anschliessend oeffnen
     * @param pdf     als PDF ausgeben, sonst als ODT fuer LibreOffice
     * @return false, wenn ein Dokument nicht erstellt werden konnte
     */
    public static boolean printLicenses(ArrayList<Serial> list, boolean preview, boolean pdf) {
        File template = AppPaths.getFile("admin", "Lizenz.odt");
        for (Serial s : list) {
            // The template is loaded afresh for each key so every document starts with unfilled
            // fields. A failed load or export stops the loop, and documents written before it
            // remain.
            OdtDocument doc = OdtTemplates.load(template);
            if (doc == null) {
                return false;
            }
            doc.setField("Programm", s.program);
            doc.setField("Variante", s.getVersionName());
            doc.setField("Serial", s.getSerial());
            doc.setField("Datum", DateFormats.formatDate(Calendar.getInstance()));
            // The file name uses the raw key without hyphens.
            if (!doc.export("Lizenz " + s.rawSerial + ".odt", preview, pdf, null).isFile()) {
                return false;
            }
        }
        return true;
    }

    /** vermerkt die Schluessel als heute vergeben; sie fallen damit aus dem Bestand */
    public static void markAssigned(ArrayList<Serial> list) {
        for (Serial s : list) {
            // Setting STATUS and VERGABE takes the key out of AVAILABLE. The date is today's date
            // on this machine.
            db().executePrepared("UPDATE serials SET STATUS=1, VERGABE=? WHERE ID=?",
                    new java.sql.Date(System.currentTimeMillis()), s.id);
        }
    }

    /** legt fuer jedes Programm und jede Variante aus Bestand und Shop neue freie Schluessel an */
    public static void generateSerials() {
        DbQuery db = db();
        // UNION drops duplicate pairs, so a variant listed in both tables gets only one batch of
        // keys per call. As in AVAILABLE, keys up to ID 58000 are ignored.
        db.executePrepared("SELECT PROGRAM, VERSION FROM serials WHERE ID>58000 UNION "
                + "SELECT PROGRAM, VERSION FROM shop_angebote_sub WHERE PROGRAM IS NOT NULL AND VERSION IS NOT NULL");
        ArrayList<Serial> variants = new ArrayList<>();
        while (db.moveNext()) {
            Serial s = new Serial();
            s.program = db.getString2("PROGRAM");
            s.version = db.getInt("VERSION");
            variants.add(s);
        }
        for (Serial s : variants) {
            for (int i = 0; i < GENERATE_COUNT; i++) {
                StringBuilder key = new StringBuilder();
                // 16 characters from 32 give 32^16 = 2^80 combinations, shown by formatSerial as
                // four groups of four.
                for (int c = 0; c < 16; c++) {
                    key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
                }
                db.executePrepared("INSERT INTO serials (PROGRAM, VERSION, SERIAL, STATUS, USEDTIMES) VALUES (?, ?, ?, 0, 0)",
                        s.program, s.version, key.toString());
            }
        }
    }
}
