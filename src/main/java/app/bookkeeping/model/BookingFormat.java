package app.bookkeeping.model;

import Control.database.DbQuery;
import Control.database.RecordBuilder;

import app.accounting.model.Booking;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Eine Buchungszeile zum Anzeigen und Bearbeiten, mit Buchungsjahr und -periode.
 */
public final class BookingFormat extends Booking {

    /** die Buchungszeilen aller Konten */
    public static final String TABLE = "B_BUCHUNGSZEILEN";

    public int year;
    public int period;

    @Override
    protected void read(DbQuery db) {
        super.read(db);
        year = db.getInt("JAHR");
        period = db.getInt("PERIODE");
    }

    /** @return die Buchungszeile, null wenn es sie nicht gibt */
    public static BookingFormat find(int id) {
        return find(id, new BookingFormat());
    }

    /**
     * Speichert die Zeile (Jahr und Periode folgen dem Datum) und rechnet die Kontostaende des
     * Kontos und eines vorher gebuchten Kontos neu.
     */
    public void save(int previousAccountId) {
        // Year and period always follow the date; MONTH is 0-based, so March gives period 3. date
        // must not be null.
        year = date.get(Calendar.YEAR);
        period = date.get(Calendar.MONTH) + 1;
        RecordBuilder row = new RecordBuilder(bookingId, TABLE);
        row.setValue("ID_KONTO", accountId);
        row.setDate("DATUM", date);
        row.setValue("JAHR", year);
        row.setValue("PERIODE", period);
        row.setValue("BUCHUNGSTEXT", text);
        row.setValue("BETRAG", amount);
        row.setValue("SOLL_HABEN", debitCredit);
        // The row is written before recalculate, which reads the account's lines back from the
        // table.
        bookingId = row.getId();
        recalculate(accountId);
        // When the booking was moved, the old account loses the line and needs new balances too.
        if (previousAccountId != accountId) {
            recalculate(previousAccountId);
        }
    }

    /** rechnet die laufenden Staende (Soll, Haben, Soll minus Haben) eines Kontos neu */
    public static void recalculate(int accountId) {
        // Sorting by date and then ID keeps the order of lines on the same day fixed.
        ArrayList<Booking> lines = loadAll("SELECT * FROM " + TABLE + " WHERE ID_KONTO = ? ORDER BY DATUM ASC, ID ASC", accountId);
        BigDecimal debit = BigDecimal.ZERO;
        BigDecimal credit = BigDecimal.ZERO;
        for (Booking line : lines) {
            if (line.debitCredit == DEBIT) {
                debit = debit.add(line.amount);
            } else {
                credit = credit.add(line.amount);
            }
            RecordBuilder row = new RecordBuilder(line.bookingId, TABLE);
            row.setValue("STAND_SOLL", debit);
            row.setValue("STAND_HABEN", credit);
            // Example: debits 100 and 50, credit 30 give STAND_SOLL 150, STAND_HABEN 30, STAND 120
            // on the last line.
            row.setValue("STAND", debit.subtract(credit));
            row.execute();
        }
    }
}
