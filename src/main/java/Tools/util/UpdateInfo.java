package Tools.util;

import java.io.File;
import java.net.URL;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

import Control.AppPaths;
import Control.Main;
import Tools.date.DateFormats;
import Tools.ui2.Dialogs;
import app.common.util.CommonUtils;
import app.invoice.UpdateClubMember;

/**
 * Update- und Updateclub-Status dieser Installation, wie ihn der Web-Server des Herstellers
 * meldet (updateStatus.php: Zeilen "schluessel=wert").
 */
public final class UpdateInfo {

    public static final int AWAITING_PAYMENT = 1;
    public static final int DEBIT_IN_PROGRESS = 2;
    public static final int DEBIT_FAILED = 3;

    /**
     * Shared instance, created and queried on the first load.
     */
    private static UpdateInfo current;

    /** neueste Programm-Version auf dem Server, null ohne Antwort */
    public String version;
    /** Adresse des Update-Downloads (nur fuer Mitglieder) */
    public String downloadUrl;
    public String invoiceNumber;
    public Calendar invoiceDate;
    /** 0 = bezahlt, sonst AWAITING_PAYMENT, DEBIT_IN_PROGRESS oder DEBIT_FAILED */
    public int paymentStatus;

    /** zur Fehlersuche gesetzt (setVersionAndSerial), sonst null */
    private String programVersion;
    private String serial;
    /** der Server hat geantwortet */
    private boolean answered;
    /** der Server kennt diese Installation als Mitglied des Updateclubs */
    private boolean loaded;
    private Calendar checked;

    /** @return der Status (beim ersten Aufruf vom Server geholt) */
    public static UpdateInfo load() {
        // The instance is cached even when the server did not answer; only refresh queries again.
        if (current == null) {
            current = new UpdateInfo();
            current.query();
        }
        return current;
    }

    /** holt den Status erneut vom Server */
    public static void refresh() {
        // Updates the cached instance in place, so holders of earlier references see the new
        // values.
        load().query();
    }

    private void query() {
        HttpRequest request = new HttpRequest("http://update.vendor.example/updateStatus.php");
        request.addParam("serial", getSerial());
        request.addParam("version", getProgramVersion());
        String answer = request.send();
        // The time and whether the server answered are recorded even without an answer, for
        // getStatusText.
        answered = answer != null;
        checked = Calendar.getInstance();
        // All fields are reset before parsing, so values from an earlier answer do not survive a
        // failed or shorter one.
        version = null;
        downloadUrl = null;
        invoiceNumber = null;
        invoiceDate = null;
        paymentStatus = 0;
        loaded = false;
        if (answer == null) {
            return;
        }
        for (String line : answer.split("\r?\n")) {
            int eq = line.indexOf('=');
            // A line without "=" has an empty value and is skipped like any other empty value, so
            // its field stays reset. Unknown keys are ignored, and a repeated key overwrites the
            // earlier one.
            String key = eq < 0 ? line : line.substring(0, eq).trim();
            String value = eq < 0 ? "" : line.substring(eq + 1).trim();
            if (value.isEmpty()) {
                continue;
            }
            switch (key) {
                case "version": version = value; break;
                case "download": downloadUrl = value; break;
                // Membership is set only for exactly "1".
                case "member": loaded = value.equals("1"); break;
                case "invoice": invoiceNumber = value; break;
                case "invoicedate": invoiceDate = DateFormats.parseSqlDate(value); break;
                case "payment": paymentStatus = FormatUtil.toInt(value); break;
                default: break;
            }
        }
    }

    /** @return die Serien-Nr. dieser Installation, null in der Demoversion */
    public String getSerial() {
        // A serial set by setVersionAndSerial takes precedence.
        return serial != null ? serial : CommonUtils.getSerial();
    }

    public String getProgramVersion() {
        return programVersion != null ? programVersion : Main.getConfig().getProperty("version");
    }

    /** setzt Version und Serien-Nr., mit denen der Status abgefragt wird (Fehlersuche) */
    public void setVersionAndSerial(String version, String serial) {
        this.programVersion = version;
        this.serial = serial;
    }

    public boolean isUpdateClubMember() {
        return loaded;
    }

    /** @return die Daten des Updateclubs zu dieser Installation liegen vor */
    public boolean isLoaded() {
        // Returns the same flag as isUpdateClubMember.
        return loaded;
    }

    public boolean hasInvoice() {
        return !StringUtils.isEmpty(invoiceNumber);
    }

    /** @return die Version auf dem Server ist neuer als diese (Vergleich Teil fuer Teil) */
    public boolean isUpdateAvailable() {
        if (version == null || getProgramVersion() == null) {
            return false;
        }
        // Compared part by part as numbers, with missing parts counting as 0. "2.1" equals
        // "2.1.0", and "2.10" is newer than "2.9".
        String[] a = version.split("\\.");
        String[] b = getProgramVersion().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? FormatUtil.toInt(a[i]) : 0;
            int y = i < b.length ? FormatUtil.toInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    /** @return wann und mit welchem Ergebnis zuletzt geprueft wurde */
    public String getStatusText() {
        String time = DateFormats.format(checked, "dd.MM.yyyy HH:mm");
        return answered ? "geprüft am " + time : "Update-Server nicht erreichbar (" + time + ")";
    }

    /** @return die Liste der Aenderungen vom Server, null ohne Antwort */
    public String getChanges() {
        // Sends a new request on every call; nothing is cached.
        return new HttpRequest("http://update.vendor.example/changes.php").send();
    }

    private UpdateClubMember invoiceOwner() {
        // Built from the current status fields on every call.
        UpdateClubMember m = new UpdateClubMember();
        m.serial = getSerial();
        m.invoiceNumber = invoiceNumber;
        m.invoiceDate = invoiceDate;
        return m;
    }

    /** laedt das Update herunter und startet es */
    public void installUpdate() {
        File file = new File(AppPaths.getFolder("Temp") + "Update-" + version + ".zip");
        try {
            // A missing or malformed download address fails here and is shown like any other
            // download error.
            FileUtils.copyURLToFile(new URL(downloadUrl), file);
        } catch (Exception e) {
            Dialogs.showError("Das Update konnte nicht heruntergeladen werden:\n" + e.getMessage());
            return;
        }
        // Only reached after a successful download.
        DesktopUtils.run(file);
    }

    /** laedt die letzte Rechnung herunter und oeffnet sie */
    public void fetchInvoice() {
        if (!invoiceOwner().downloadInvoice()) {
            Dialogs.showError("Die Rechnung konnte nicht abgerufen werden.");
        }
    }

    /** oeffnet die letzte Rechnung im Browser */
    public void fetchInvoiceInBrowser() {
        String url = invoiceOwner().invoiceDownloadUrl(true);
        if (url != null) {
            DesktopUtils.openUrl(url);
        }
    }
}
