package app.accounting.model;

import Control.Main;
import Control.database.DbQuery;

import app.bookkeeping.model.BookingFormat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Eine Buchungszeile eines Kontos.
 */
public class Booking {

    /** SOLL_HABEN: Soll */
    public static final int DEBIT = 1;
    /** SOLL_HABEN: Haben */
    public static final int CREDIT = 2;

    /** ID der Buchungszeile */
    public int bookingId;
    /**
     * Rows with a DEBIT value are debits; BookingFormat.recalculate counts any other value as
     * credit.
     */
    public int accountId;
    public Calendar date;
    public String text = "";
    public BigDecimal amount;
    /**
     * New lines start on the debit side.
     */
    public int debitCredit = DEBIT;
    /** Kontostand nach dieser Buchung (Soll minus Haben) */
    public BigDecimal balance;

    /** liest die Felder aus der aktuellen Zeile */
    protected void read(DbQuery db) {
        bookingId = db.getInt("ID");
        accountId = db.getInt("ID_KONTO");
        date = db.getCalendarFromDate("DATUM");
        text = db.getString2("BUCHUNGSTEXT");
        amount = db.getBigDecimal("BETRAG");
        debitCredit = db.getInt("SOLL_HABEN");
        balance = db.getBigDecimal("STAND");
    }

    /** @return die Buchungszeile, null wenn es sie nicht gibt */
    public static Booking find(int id) {
        return find(id, new Booking());
    }

    /** liest die Buchungszeile mit dieser ID in booking; null wenn es sie nicht gibt */
    protected static <T extends Booking> T find(int id, T booking) {
        DbQuery db = Main.getDatabase();
        // Only the ID is bound as a parameter; the table name is the constant from BookingFormat.
        db.executePrepared("SELECT * FROM " + BookingFormat.TABLE + " WHERE ID = ?", id);
        if (!db.moveNext()) {
            return null;
        }
        // read dispatches to the subclass override, so a BookingFormat here also gets year and
        // period.
        booking.read(db);
        return booking;
    }

    /** @param sql SELECT auf die Buchungszeilen, mit "?" fuer die params */
    public static ArrayList<Booking> loadAll(String sql, Object... params) {
        DbQuery db = Main.getDatabase();
        db.executePrepared(sql, params);
        ArrayList<Booking> list = new ArrayList<>();
        while (db.moveNext()) {
            // Always plain Booking objects, so subclass columns such as year and period are never
            // read here.
            Booking booking = new Booking();
            booking.read(db);
            list.add(booking);
        }
        return list;
    }
}
