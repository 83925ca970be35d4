/*
 * Displays one booking read-only as six label/value rows (Datum, Periode, Konto, Buchungstext,
 * Betrag and Stand), refilled on each call to show.
 */
package app.accounts;

import Tools.date.DateFormats;
import Tools.util.FormatUtil;

import app.accounting.model.AccountFormat;
import app.accounting.model.Booking;
import app.bookkeeping.model.BookingFormat;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Zeigt die Einzelheiten der gewaehlten Buchung.
 */
final class BookingDetailPanel extends JPanel {

    private final JLabel[] values = new JLabel[6];
    private static final String[] LABELS = {"Datum", "Periode", "Konto", "Buchungstext", "Betrag", "Stand"};

    BookingDetailPanel() {
        // There is one grid row per label and two columns, so the values array must stay as long
        // as LABELS.
        super(new GridLayout(LABELS.length, 2, 5, 2));
        setBorder(BorderFactory.createTitledBorder("Buchung"));
        for (int i = 0; i < LABELS.length; i++) {
            add(new JLabel(LABELS[i]));
            values[i] = new JLabel();
            add(values[i]);
        }
    }

    /** @param booking die Buchung; null leert die Anzeige */
    void show(BookingFormat booking) {
        if (booking == null) {
            for (JLabel value : values) {
                value.setText("");
            }
            return;
        }
        // The account is looked up by id on every call; if none is found, the account row stays
        // empty.
        AccountFormat account = AccountFormat.findById(booking.accountId, true);
        values[0].setText(DateFormats.format(booking.date, "dd.MM.yyyy"));
        values[1].setText(booking.period + "/" + booking.year);
        values[2].setText(account == null ? "" : account.toString());
        values[3].setText(booking.text);
        // Only DEBIT gives the suffix " S"; every other side value, not just CREDIT, is shown as "
        // H".
        values[4].setText(FormatUtil.format(booking.amount, 2) + (booking.debitCredit == Booking.DEBIT ? " S" : " H"));
        values[5].setText(FormatUtil.format(booking.balance, 2));
    }
}
