package Tools.util;

import Control.Main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Anfrage an den Web-Server des Herstellers. Die Adresse des Servers kommt aus der Einstellung
 * "vendor.url"; Pfad und Parameter aus dem Aufruf.
 */
public final class HttpRequest {

    private final String url;
    private final ArrayList<String> parameters = new ArrayList<>();

    /** @param url Adresse; Protokoll und Rechner werden durch die Einstellung "vendor.url" ersetzt */
    public HttpRequest(String url) {
        String path = url.replaceFirst("^[a-z]+://[^/]*", "");
        this.url = Main.getConfig().getProperty("vendor.url") + path;
    }

    public void addParam(String name, String value) {
        // Name and value are encoded as UTF-8; a null value becomes empty.
        parameters.add(URLEncoder.encode(name, StandardCharsets.UTF_8) + "="
                + URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
    }

    /** @return die Adresse mit den Parametern (GET) */
    public String getUrl() {
        // Only getUrl appends the parameters; send posts them in the body, and the stored address
        // has none.
        return parameters.isEmpty() ? url : url + "?" + String.join("&", parameters);
    }

    /**
     * Sendet die Parameter als Formular (POST).
     *
     * @return die Antwort des Servers, null wenn er nicht erreichbar ist
     */
    public String send() {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // Waits 10 s for the connection and 30 s per read.
            con.setConnectTimeout(10000);
            con.setReadTimeout(30000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(String.join("&", parameters).getBytes(StandardCharsets.UTF_8));
            }
            // For error status codes HttpURLConnection throws here, so send returns null.
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return body.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            System.err.println("HTTP " + url + ": " + e);
            return null;
        }
    }
}
