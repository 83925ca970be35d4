/*
 * Platzhalter fuer den Web-Server des Herstellers (update.vendor.example): Update-Status,
 * Aenderungsliste, Update-Download, Anmeldung zum Update-Club, Shop-Bestellungen und
 * Rechnungs-Download (PDF). Die Daten kommen aus der Verwaltungsdatenbank (MariaDB, Tabellen
 * updateclub, rechnungen, shop_bestellung, serials); Version und Aenderungstext aus stubs/vendor.properties.
 *
 * Start (aus dem Projektordner): bash scripts/vendorserver.sh
 * Port und Datenbank aus src/main/resources/settings.properties (vendor.url, admin.*); jeder Wert
 * laesst sich mit -Dschluessel=wert ueberschreiben. Parameter als Formular (POST) oder Query (GET).
 */

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class VendorServer {

    private static final Properties settings = new Properties();

    public static void main(String[] args) throws Exception {
        try (Reader in = Files.newBufferedReader(Path.of("src/main/resources/settings.properties"),
                StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        URI base = URI.create(setting("vendor.url"));
        int port = base.getPort() > 0 ? base.getPort() : 80;
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName(base.getHost()), port), 0);
        server.createContext("/updateStatus.php", ex -> handle(ex, VendorServer::updateStatus));
        server.createContext("/changes.php", ex -> handle(ex, p -> text(200, vendor().getProperty("changes", ""))));
        server.createContext("/download.php", ex -> handle(ex, VendorServer::download));
        server.createContext("/registerUpdateClub.php", ex -> handle(ex, VendorServer::register));
        server.createContext("/shopBestellung.php", ex -> handle(ex, VendorServer::order));
        server.createContext("/dlDoc.php", ex -> handle(ex, VendorServer::invoicePdf));
        // Fernwartungs-Programm (Windows): hier nur eine Datei, die der Aufrufer herunterlaedt
        server.createContext("/misc/TeamViewer.exe", ex -> handle(ex, p -> new Reply(200, "application/octet-stream",
                "attachment; filename=\"TeamViewer.exe\"", "Fernwartung (Platzhalter)\n".getBytes(StandardCharsets.UTF_8))));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Hersteller-Server (Platzhalter) auf " + base.getHost() + ":" + port);
    }

    // --- Anfragen ---------------------------------------------------------------------------

    /** Antwort: Status, Kopfzeilen und Inhalt. */
    record Reply(int status, String type, String disposition, byte[] body) {}

    interface Endpoint {
        Reply answer(Map<String, String> params) throws Exception;
    }

    private static void handle(HttpExchange ex, Endpoint endpoint) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            reply = endpoint.answer(params);
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "ERROR " + e);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + reply.status());
        ex.getResponseHeaders().set("Content-Type", reply.type());
        if (reply.disposition() != null)
            ex.getResponseHeaders().set("Content-Disposition", reply.disposition());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static void parse(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty())
            return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value.trim());
        }
    }

    private static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=UTF-8", null, text.getBytes(StandardCharsets.UTF_8));
    }

    // --- Endpunkte --------------------------------------------------------------------------

    private static Reply updateStatus(Map<String, String> p) throws Exception {
        String serial = p.getOrDefault("serial", "");
        StringBuilder sb = new StringBuilder();
        sb.append("version=").append(vendor().getProperty("version", "")).append('\n');
        try (Connection db = connect()) {
            boolean member = isMember(db, serial);
            sb.append("member=").append(member ? 1 : 0).append('\n');
            sb.append("download=").append(member ? downloadUrl(serial) : "").append('\n');
            try (ResultSet rs = newestInvoice(db, serial)) {
                if (rs != null && rs.next()) {
                    int payment;
                    if (rs.getDate("dRuecklastschrift") != null)
                        payment = 3;
                    else if (rs.getDate("dZahlung") != null)
                        payment = 0;
                    else if (rs.getObject("zahlungsart") != null && rs.getInt("zahlungsart") == 0)
                        payment = 2;
                    else
                        payment = 1;
                    sb.append("invoice=").append(nz(rs.getString("NR"))).append('\n');
                    sb.append("invoicedate=").append(rs.getDate("datum") == null ? ""
                            : rs.getDate("datum").toLocalDate().toString()).append('\n');
                    sb.append("payment=").append(payment).append('\n');
                }
            }
        }
        return text(200, sb.toString());
    }

    private static Reply download(Map<String, String> p) throws Exception {
        try (Connection db = connect()) {
            if (!isMember(db, p.getOrDefault("serial", "")))
                return text(403, "NOT_A_MEMBER");
        }
        String version = vendor().getProperty("version", "");
        return new Reply(200, "application/zip", "attachment; filename=\"Update-" + version + ".zip\"",
                ("Update " + version + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static final String[] MEMBER_FIELDS = { "vorname", "name", "firma", "strasse", "plz", "ort",
            "land", "mail", "kontoinhaber", "bank", "blz", "kontonr", "iban", "bic", "serial" };

    private static Reply register(Map<String, String> p) throws Exception {
        String serial = p.getOrDefault("serial", "");
        if (serial.isEmpty())
            return text(200, "ERROR serial");
        int payment;
        String pay = p.getOrDefault("zahlungsart", "");
        try {
            payment = pay.isEmpty() ? 0 : Integer.parseInt(pay);
        } catch (RuntimeException e) {
            return text(200, "ERROR zahlungsart");
        }
        try (Connection db = connect()) {
            // nur eine vergebene Serien-Nr. (wie Serial.markAssigned sie vermerkt) wird angemeldet
            try (PreparedStatement ps = db.prepareStatement(
                    "SELECT ID FROM serials WHERE SERIAL=? AND STATUS=1 AND VERGABE IS NOT NULL")) {
                ps.setString(1, serial.replace("-", "").replace(" ", ""));
                if (!ps.executeQuery().next())
                    return text(200, "ERROR serial");
            }
            try (PreparedStatement ps = db.prepareStatement("SELECT ID FROM updateclub WHERE SERIAL=?")) {
                ps.setString(1, serial);
                if (ps.executeQuery().next())
                    return text(200, "ALREADY_REGISTERED");
            }
            try (PreparedStatement ps = db.prepareStatement("INSERT INTO updateclub (VORNAME, NAME, FIRMA, "
                    + "STRASSE, PLZ, ORT, LAND, MAIL, KONTOINHABER, BANK, BLZ, KONTONR, IBAN, BIC, SERIAL, "
                    + "DATUM_REGISTER, DATUM_ABLAUF, NICHT_ABBUCHEN, BEMERKUNGEN) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
                int i = 1;
                for (String field : MEMBER_FIELDS)
                    ps.setString(i++, p.getOrDefault(field, ""));
                ps.setDate(i++, java.sql.Date.valueOf(LocalDate.now()));
                // erster Abrechnungszeitraum (gratis): ein Monat, was immer der Aufrufer schickt;
                // laenger verlaengert nur die Verwaltung
                ps.setDate(i++, java.sql.Date.valueOf(LocalDate.now().plusMonths(1)));
                ps.setInt(i++, payment);
                ps.setString(i, p.getOrDefault("bemerkungen", ""));
                ps.executeUpdate();
            }
        }
        return text(200, "OK");
    }

    private static Reply order(Map<String, String> p) throws Exception {
        Integer payment;
        try {
            String z = p.getOrDefault("zahlungsart", "");
            payment = z.isEmpty() ? null : Integer.valueOf(z);
        } catch (NumberFormatException e) {
            return text(200, "ERROR zahlungsart");
        }
        String[] fields = { "name", "vorname", "firma", "strasse", "plz", "ort", "land", "mail",
                "kontoinhaber", "iban", "bic", "bank", "serial", "bemerkungen" };
        try (Connection db = connect(); PreparedStatement ps = db.prepareStatement("INSERT INTO shop_bestellung "
                + "(DATUM_REGISTER, NAME, VORNAME, FIRMA, STRASSE, PLZ, ORT, LAND, MAIL, KONTOINHABER, IBAN, BIC, "
                + "BANK, SERIAL, bemerkungen, zahlungsart, id_angebote) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                Statement.RETURN_GENERATED_KEYS)) {
            int i = 1;
            ps.setDate(i++, java.sql.Date.valueOf(LocalDate.now()));
            for (String field : fields)
                ps.setString(i++, p.getOrDefault(field, ""));
            ps.setObject(i++, payment, java.sql.Types.INTEGER);
            ps.setString(i, p.getOrDefault("id_angebote", ""));
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                keys.next();
                return text(200, "OK " + keys.getInt(1));
            }
        }
    }

    private static Reply invoicePdf(Map<String, String> p) throws Exception {
        String typ = p.getOrDefault("typ", "1");
        if (!typ.equals("1") && !typ.equals("2"))
            return text(400, "ERROR typ");
        try (Connection db = connect(); ResultSet rs = newestInvoice(db, p.getOrDefault("serial", ""))) {
            if (rs == null || !rs.next())
                return text(404, "NO_INVOICE");
            String nr = nz(rs.getString("NR"));
            LocalDate date = rs.getDate("datum") == null ? null : rs.getDate("datum").toLocalDate();
            BigDecimal total = rs.getBigDecimal("Gesamtbetrag");
            NumberFormat money = NumberFormat.getCurrencyInstance(Locale.GERMANY);
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            Document doc = new Document();
            PdfWriter.getInstance(doc, pdf);
            doc.open();
            doc.add(new Paragraph("Rechnung " + nr));
            doc.add(new Paragraph("Datum: " + (date == null ? "" : date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")))));
            doc.add(new Paragraph("Empf\u00e4nger: " + nz(rs.getString("empfaenger"))));
            doc.add(new Paragraph(nz(rs.getString("anschrift"))));
            doc.add(new Paragraph("Gesamtbetrag: " + (total == null ? "" : money.format(total))));
            doc.close();
            String disposition = (typ.equals("1") ? "inline" : "attachment") + "; filename=\"Rechnung-" + nr + ".pdf\"";
            return new Reply(200, "application/pdf", disposition, pdf.toByteArray());
        }
    }

    // --- Daten ------------------------------------------------------------------------------

    private static String setting(String key) {
        return System.getProperty(key, settings.getProperty(key));
    }

    /** Version und Aenderungstext; bei jeder Anfrage neu gelesen, damit Aenderungen sofort gelten. */
    private static Properties vendor() {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of(System.getProperty("vendor.properties",
                "stubs/vendor.properties")), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
            System.err.println("stubs/vendor.properties: " + e);
        }
        return p;
    }

    private static String downloadUrl(String serial) {
        return setting("vendor.url").replaceAll("/+$", "") + "/download.php?serial="
                + java.net.URLEncoder.encode(serial, StandardCharsets.UTF_8);
    }

    private static Connection connect() throws SQLException {
        String url = "jdbc:mysql://" + setting("admin.host") + ":3306/" + setting("admin.database")
                + "?useSSL=false&useUnicode=true&characterEncoding=UTF-8";
        return DriverManager.getConnection(url, setting("admin.user"), setting("admin.password"));
    }

    /** Mitglied: nicht gesperrt und der bezahlte Zeitraum laeuft noch; ohne Serien-Nr. nie. */
    private static boolean isMember(Connection db, String serial) throws SQLException {
        if (serial.isEmpty())
            return false;
        try (PreparedStatement ps = db.prepareStatement(
                "SELECT ID FROM updateclub WHERE SERIAL=? AND GESPERRT=0 AND DATUM_ABLAUF>=?")) {
            ps.setString(1, serial);
            ps.setDate(2, java.sql.Date.valueOf(LocalDate.now()));
            return ps.executeQuery().next();
        }
    }

    /** Neueste Rechnung der Serien-Nr. (Ergebnis vor dem ersten next()), null ohne Serien-Nr. */
    private static ResultSet newestInvoice(Connection db, String serial) throws SQLException {
        if (serial.isEmpty())
            return null;
        PreparedStatement ps = db.prepareStatement(
                "SELECT * FROM rechnungen WHERE serial=? ORDER BY datum DESC, ID DESC LIMIT 1");
        ps.setString(1, serial);
        ps.closeOnCompletion();
        return ps.executeQuery();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
