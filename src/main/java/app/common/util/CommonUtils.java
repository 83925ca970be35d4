package app.common.util;

import Control.Main;
import Control.database.DbQuery;

import Tools.ui2.Dialogs;

import Tools.date.DateFormats;
import Tools.util.FormatUtil;

import app.accounting.model.AccountFormat;
import app.accounting.model.Booking;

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
import java.util.ArrayList;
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
        return new File(new File(Main.getConfig().getProperty("db.path")).getAbsoluteFile().getParentFile(), "restore.fbk");
    }

    /**
     * Liest eine vorgemerkte Datensicherung in die Hauptdatenbank ein (die Datei wird dabei
     * ersetzt) und verbindet die Datenbank danach neu. Die Vormerkung ist damit verbraucht.
     *
     * @return true, wenn eine Datensicherung eingelesen wurde
     */
    public static boolean restoreBackup(DbQuery db) {
        File backup = getPendingBackup();
        if (!backup.isFile()) {
            return false;
        }
        FBBackupManager manager = new FBBackupManager();
        manager.setServerName(Main.getConfig().getProperty("db.host"));
        manager.setPortNumber(Integer.parseInt(Main.getConfig().getProperty("db.port")));
        manager.setUser(db.getUser());
        manager.setPassword(db.getPassword());
        manager.setDatabase(new File(Main.getConfig().getProperty("db.path")).getAbsolutePath());
        manager.setBackupPath(backup.getAbsolutePath());
        manager.setRestoreReplace(true);
        boolean restored = false;
        db.close();
        try {
            manager.restoreDatabase();
            restored = true;
        } catch (Exception e) {
            Dialogs.showError("Die Datensicherung konnte nicht eingelesen werden:\n" + e.getMessage());
        }
        backup.delete();
        db.connect(false);
        return restored;
    }

    /** setzt die Protokollstufe (z.B. 800 = INFO) des genannten Loggers */
    public static void applyLogSetting(String logger, int level) {
        Logger.getLogger(logger).setLevel(Level.parse(String.valueOf(level)));
    }

    /** loescht den Datensatz mit dieser ID aus der Tabelle der Hauptdatenbank */
    public static void deleteRecord(String table, int id) {
        Main.getDatabase().executeSqlLogged("DELETE FROM " + table + " WHERE ID = " + id);
    }

    /** wartet die angegebene Zeit */
    public static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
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
        File file = new File(dir, (account.nr + " " + account.name).replaceAll("[\\\\/:*?\"<>|]", "_") + ".pdf");
        Document document = new Document(PageSize.A4.rotate(), 36, 36, 36, 36);
        try (FileOutputStream out = new FileOutputStream(file)) {
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph("Buchungsliste " + account, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14)));
            document.add(new Paragraph(" "));
            PdfPTable table = new PdfPTable(new float[] {12, 50, 14, 14, 14});
            table.setWidthPercentage(100);
            Font bold = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 10);
            for (String title : new String[] {"Datum", "Buchungstext", "Soll", "Haben", "Stand"}) {
                table.addCell(new PdfPCell(new Phrase(title, bold)));
            }
            Font normal = FontFactory.getFont(FontFactory.HELVETICA, 10);
            for (Booking booking : (ArrayList<Booking>) bookings) {
                table.addCell(new Phrase(DateFormats.format(booking.date, "dd.MM.yyyy"), normal));
                table.addCell(new Phrase(booking.text, normal));
                table.addCell(amountCell(booking.debitCredit == Booking.DEBIT ? booking.amount : null, normal));
                table.addCell(amountCell(booking.debitCredit == Booking.CREDIT ? booking.amount : null, normal));
                table.addCell(amountCell(booking.balance, normal));
            }
            document.add(table);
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
}
