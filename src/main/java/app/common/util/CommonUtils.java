package app.common.util;

import Control.Main;
import Control.Settings;
import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;
import Control.database.DbQuery;
import Control.database.RecordBuilder;

import Tools.ui2.Dialogs;

import Tools.date.DateFormats;
import Tools.dialogs.ConfirmDialog;
import Tools.util.DesktopUtils;
import Tools.util.FormatUtil;
import Tools.util.OperationResult;
import Tools.util.SepaDocument;

import app.accounting.model.AccountFormat;
import app.accounting.model.Booking;
import app.accounts.ImportFormatPanel;
import app.accounts.model.ImportFormat;
import app.contacts.entries.AddressEntry;
import app.invoice.Invoice;
import app.invoice.ui.HostingPaymentsPage;
import app.io.csv.CsvReader;

import common.export.csv.CsvWriter;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.firebirdsql.management.FBBackupManager;

/**
 * Allgemeine Hilfen des Programms.
 */
public final class CommonUtils {

    /**
     * Die Datensicherung, die beim naechsten Start eingelesen wird (neben der Datenbankdatei).
     */
    public static File getPendingBackup() {
        // The file "restore.fbk" lies in the folder of the database file; a relative db.path is
        // resolved against the working directory.
        return new File(new File(Main.getConfig().getProperty("db.path")).getAbsoluteFile().getParentFile(), "restore.fbk");
    }

    /**
     * Liest eine vorgemerkte Datensicherung in eine neue Datei neben der Hauptdatenbank ein und
     * ersetzt die Hauptdatenbank erst, wenn das gelungen ist; danach wird die Datenbank neu
     * verbunden. Die Vormerkung ist damit verbraucht.
     *
     * @return true, wenn eine Datensicherung eingelesen wurde
     */
    public static boolean restoreBackup(DbQuery db) {
        File backup = getPendingBackup();
        if (!backup.isFile()) {
            return false;
        }
        File database = new File(Main.getConfig().getProperty("db.path")).getAbsoluteFile();
        // Restores into a separate file so the live database is replaced only after a successful
        // restore.
        File restoredFile = new File(database.getParentFile(), "restore.fdb");
        // Removes a leftover file from an earlier run before restoring into this name.
        restoredFile.delete();
        FBBackupManager manager = new FBBackupManager();
        manager.setServerName(Main.getConfig().getProperty("db.host"));
        manager.setPortNumber(Integer.parseInt(Main.getConfig().getProperty("db.port")));
        manager.setUser(db.getUser());
        manager.setPassword(db.getPassword());
        manager.setDatabase(restoredFile.getPath());
        manager.setBackupPath(backup.getAbsolutePath());
        boolean restored = false;
        // The connection is closed before the database file is restored and replaced.
        db.close();
        try {
            manager.restoreDatabase();
            // Reached only when restoreDatabase did not throw; REPLACE_EXISTING overwrites the old
            // database file.
            Files.move(restoredFile.toPath(), database.toPath(), StandardCopyOption.REPLACE_EXISTING);
            restored = true;
        } catch (Exception e) {
            // On failure the partly restored file is removed and the old database stays in place.
            restoredFile.delete();
            Dialogs.showError("Die Datensicherung konnte nicht eingelesen werden:\n" + e.getMessage());
        }
        // The backup is deleted whether or not the restore worked, so it is not tried again at the
        // next start.
        backup.delete();
        // Reconnects in both cases, to the new or the unchanged database.
        db.connect(false);
        return restored;
    }

    /** setzt die Protokollstufe (z.B. 800 = INFO) des genannten Loggers */
    public static void applyLogSetting(String logger, int level) {
        // Level.parse also accepts numbers as text: 800 gives INFO, 900 WARNING.
        Logger.getLogger(logger).setLevel(Level.parse(String.valueOf(level)));
    }

    /** loescht den Datensatz mit dieser ID aus der Tabelle der Hauptdatenbank */
    public static void deleteRecord(String table, int id) {
        // The table name is inserted as given; only the ID is bound as a parameter.
        Main.getDatabase().executePrepared("DELETE FROM " + table + " WHERE ID = ?", id);
    }

    /** wartet die angegebene Zeit */
    public static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; the pause then ends
            // early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Schreibt die Buchungsliste eines Kontos als PDF-Datei "<Nr> <Bezeichnung>.pdf" in den Ordner.
     *
     * @return false, wenn die Datei nicht geschrieben werden konnte
     */
    public static boolean writeBookingList(ArrayList bookings, AccountFormat account, File dir) {
        dir.mkdirs();
        // Characters not allowed in file names become "_", e.g. "1200 Bank A/B" gives "1200 Bank
        // A_B.pdf".
        File file = new File(dir, (account.nr + " " + account.name).replaceAll("[\\\\/:*?\"<>|]", "_") + ".pdf");
        // A4 landscape with 36 pt (half an inch) margins on every side.
        Document document = new Document(PageSize.A4.rotate(), 36, 36, 36, 36);
        try (FileOutputStream out = new FileOutputStream(file)) {
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph("Buchungsliste " + account, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14)));
            document.add(new Paragraph(" "));
            // Relative widths: the text column gets 50 of 104 parts, the others 12 or 14.
            PdfPTable table = new PdfPTable(new float[] {12, 50, 14, 14, 14});
            table.setWidthPercentage(100);
            Font bold = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 10);
            for (String title : new String[] {"Datum", "Buchungstext", "Soll", "Haben", "Stand"}) {
                table.addCell(new PdfPCell(new Phrase(title, bold)));
            }
            Font normal = FontFactory.getFont(FontFactory.HELVETICA, 10);
            // Every element must be a Booking, or the cast throws and the method returns false.
            for (Booking booking : (ArrayList<Booking>) bookings) {
                table.addCell(new Phrase(DateFormats.format(booking.date, "dd.MM.yyyy"), normal));
                table.addCell(new Phrase(booking.text, normal));
                // The amount goes into the Soll column for DEBIT and into the Haben column for
                // CREDIT; the other cell gets null.
                table.addCell(amountCell(booking.debitCredit == Booking.DEBIT ? booking.amount : null, normal));
                table.addCell(amountCell(booking.debitCredit == Booking.CREDIT ? booking.amount : null, normal));
                table.addCell(amountCell(booking.balance, normal));
            }
            document.add(table);
            // The document is closed inside the try, so the PDF is complete before the stream is
            // closed.
            document.close();
            return true;
        } catch (Exception e) {
            System.err.println("Buchungsliste " + file + ": " + e);
            return false;
        }
    }

    private static PdfPCell amountCell(Object amount, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(FormatUtil.format(amount, 2), font));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        return cell;
    }

    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }

    /** @return der Empfaenger des Dokuments (Tabelle DOKUMENTE), null wenn es das Dokument nicht gibt */
    public static AddressEntry findAddress(int documentId) {
        DbQuery db = Main.getDatabase();
        db.executePrepared("SELECT ANREDE, VORNAME, NAME FROM DOKUMENTE WHERE ID=?", documentId);
        if (!db.moveNext()) {
            return null;
        }
        AddressEntry address = new AddressEntry();
        address.salutation = db.getString2("ANREDE");
        address.firstName = db.getString2("VORNAME");
        address.lastName = db.getString2("NAME");
        return address;
    }

    /** @return die erste Spalte der ersten Zeile der Abfrage als Zahl, 0 ohne Ergebnis */
    public static int queryInt(DbQuery db, String sql) {
        db.executeSqlLogged(sql);
        // Columns are counted from 1, so this reads the first column.
        return db.moveNext() ? db.getIntAt(1) : 0;
    }

    /** @return der Steuersatz in % (z.B. 19) zur Steuer-ID eines Artikels, 0 wenn es sie nicht gibt */
    public static BigDecimal getTaxRate(int taxId) {
        DbQuery db = Main.getDatabase();
        db.executePrepared("SELECT SATZ FROM R_STEUERSAETZE WHERE ID = ?", taxId);
        // An unknown tax ID gives a rate of 0, not null.
        return db.moveNext() ? db.getBigDecimal("SATZ") : BigDecimal.ZERO;
    }

    /** @return die Jahresgebuehr des Updateclubs (brutto, Einstellung updateclub.fee) */
    public static BigDecimal getUpdateClubFee() {
        // A missing setting makes the BigDecimal constructor throw; the value must be a plain
        // decimal number.
        return new BigDecimal(Main.getConfig().getProperty("updateclub.fee"));
    }

    /** @return die Bedingungen des Updateclubs */
    public static String getTerms() {
        return "Die Mitgliedschaft im Updateclub gilt für die Serien-Nr. dieser Installation.\n"
                + "Der erste Monat ist kostenlos; danach wird die Jahresgebühr von "
                + FormatUtil.format(getUpdateClubFee(), 2) + " EUR je Jahr im Voraus berechnet.\n"
                + "Mitglieder erhalten alle Updates, solange die Mitgliedschaft besteht.\n"
                + "Die Mitgliedschaft kann jederzeit zum Ende des bezahlten Zeitraums gekündigt werden.";
    }

    /** @return nur eine freigeschaltete Installation (mit Datum der Freischaltung) kann sich anmelden */
    public static boolean isSignupAllowed(Calendar licenseDate) {
        // Only checks that a licence date exists.
        return licenseDate != null;
    }

    /** @return die Serien-Nr. dieser Installation, null solange keine eingetragen ist */
    public static String getSerial() {
        return Settings.getValue("serial");
    }

    /** @return der Nettobetrag zum Bruttobetrag und Steuersatz (in %) */
    public static BigDecimal netAmount(BigDecimal gross, BigDecimal rate) {
        // Without a rate the gross amount is returned unchanged.
        if (rate == null) {
            return gross;
        }
        // net = gross * 100 / (100 + rate), rounded to 2 places: 119 at 19 gives 100.00, 10.00 at
        // 19 gives 8.40. A rate of -100 divides by zero.
        return gross.multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(100).add(rate), 2, RoundingMode.HALF_UP);
    }

    /** fragt die Lastschriften fuer das Hosting ab und nimmt sie in die SEPA-Datei auf */
    public static void addHostingPayments(SepaDocument sepa) {
        ConfirmDialog.confirm(new HostingPaymentsPage(sepa));
    }

    /**
     * Exportiert die noch nicht exportierten Gutschriften in eine CSV-Datei und vermerkt den
     * Export bei den Rechnungen.
     */
    public static void exportCredits() {
        ArrayList<Invoice> credits = Invoice.findPendingCredits();
        // With no pending credits no file is asked for and nothing is marked.
        if (credits.isEmpty()) {
            Dialogs.showInfo(null, "Keine neuen Gutschriften vorhanden.");
            return;
        }
        Calendar now = Calendar.getInstance();
        File file = DesktopUtils.chooseSaveFile("Gutschriften exportieren", null,
                "Gutschriften " + DateFormats.format(now, "yyyy-MM-dd") + ".csv", "CSV-Datei");
        if (file == null) {
            return;
        }
        CsvWriter csv = new CsvWriter();
        for (Invoice invoice : credits) {
            csv.addValue("Rechnungs-Nr.", invoice.invoiceNumber);
            csv.addValue("Gutschrift vom", DateFormats.formatDate(invoice.creditDate));
            csv.addValue("Name", invoice.recipientName);
            csv.addValue("IBAN", invoice.iban);
            csv.addValue("BIC", invoice.bic);
            csv.addValue("Betrag", FormatUtil.format(invoice.total, 2));
            csv.endRow();
        }
        // Invoices are marked as exported only after the file has been written.
        csv.write(file);
        for (Invoice invoice : credits) {
            RecordBuilder row = new RecordBuilder(invoice.id, Invoice.TABLENAME);
            // The export mark is written through the DatabaseConnection database, not through
            // Main.getDatabase.
            row.setDatabase(DatabaseProvider.getDatabase(DatabaseConnection.class));
            // All invoices of one export get the same timestamp.
            row.setValue("dExportGutschrift", now);
            row.execute();
        }
        Dialogs.showInfo(null, credits.size() + " Gutschriften exportiert:\n" + file);
    }

    /** Rechnungs-Nummern wie B160042 oder U170003 */
    private static final Pattern INVOICE_NUMBER = Pattern.compile("\\b([BU]\\d{5,})\\b");

    /**
     * Gleicht einen Kontoauszug ab: Format und Zeitraum waehlen, die Datei lesen und jede
     * Gutschrift der Rechnung zuordnen, deren Nummer im Verwendungszweck oder beim Absender steht;
     * bei ihr wird der Zahlungseingang (Datum der Buchung) erfasst.
     *
     * @return das Protokoll des Abgleichs
     */
    public static OperationResult reconcileBankStatement() {
        OperationResult log = new OperationResult();
        ImportFormatPanel page = new ImportFormatPanel();
        if (!ConfirmDialog.confirm(page)) {
            return log.addWarning("Abgleich abgebrochen.");
        }
        ImportFormat format = page.getSelectedFormat();
        File file = DesktopUtils.chooseFile("Konto-Auszug auswählen (" + format + ")", false, "ImportKontoauszug", null);
        if (file == null) {
            return log.addWarning("Keine Datei gewählt.");
        }
        // Null means the file could not be read at all.
        List<List<String>> rows = CsvReader.readRows(file, format.charset, format.quote, format.separator, format.skipLines);
        if (rows == null) {
            return log.addError("Die Datei kann nicht gelesen werden: " + file);
        }
        DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);
        for (List<String> row : rows) {
            // Datum "dd.MM.yyyy" oder "dd.MM.yy" wird als "yyyy-MM-dd" gelesen
            Calendar date = DateFormats.parseSqlDate(cell(row, format.dateColumn)
                    .replaceFirst("^(\\d\\d)\\.(\\d\\d)\\.(\\d\\d)$", "$1.$2.20$3").replaceFirst("^(\\d\\d)\\.(\\d\\d)\\.(\\d{4})$", "$3-$2-$1"));
            BigDecimal amount = FormatUtil.parseDecimal(cell(row, format.amountColumn), 2, true);
            // Skips rows without a readable date or amount, debits and zero amounts, and rows
            // outside the chosen period; dates equal to a bound are kept.
            if (date == null || amount == null || amount.signum() <= 0
                    || (page.getFromDate() != null && date.before(page.getFromDate()))
                    || (page.getToDate() != null && date.after(page.getToDate()))) {
                continue;
            }
            // Purpose and payee are searched together; only the first number found is used.
            String text = cell(row, format.purposeColumn) + " " + cell(row, format.payeeColumn);
            Matcher number = INVOICE_NUMBER.matcher(text);
            Invoice invoice = number.find() ? Invoice.findByNumber(number.group(1)) : null;
            String line = DateFormats.formatDate(date) + " " + FormatUtil.format(amount, 2) + " EUR: " + text.trim();
            if (invoice == null) {
                log.addWarning("Nicht zugeordnet: " + line);
            } else if (invoice.paymentDate != null) {
                log.addWarning("Bereits bezahlt: " + invoice.invoiceNumber + " (" + line + ")");
            } else {
                invoice.paymentDate = date;
                invoice.persist(db);
                log.addWarning("Zahlung erfasst: " + invoice.invoiceNumber
                        + (amount.compareTo(invoice.total) == 0 ? "" : " (Betrag weicht ab: Rechnung " + FormatUtil.format(invoice.total, 2) + ")"));
            }
        }
        return log;
    }

    private static String cell(List<String> row, int column) {
        // A column of -1 or beyond the end of the row gives an empty text.
        return column >= 0 && column < row.size() ? row.get(column).trim() : "";
    }

}
