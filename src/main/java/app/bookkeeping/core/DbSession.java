/*
 * Gives the bookkeeping code two helpers over the main database: init reconnects it when needed,
 * and debitCreditRenderer builds a table cell renderer for the debit/credit column.
 */
package app.bookkeeping.core;

import Control.Main;
import Control.database.DbQuery;

import app.accounting.model.Booking;

import java.sql.SQLException;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Zugang der Buchhaltung zur Hauptdatenbank.
 */
public final class DbSession {

    /** stellt sicher, dass die Hauptdatenbank verbunden ist */
    public static void init() {
        DbQuery db = Main.getDatabase();
        try {
            // A missing or closed connection is reopened; if checking whether it is closed throws,
            // the code reconnects as well.
            if (db.getConnection() == null || db.getConnection().isClosed()) {
                db.connect(false);
            }
        } catch (SQLException e) {
            db.connect(false);
        }
    }

    /** zeigt SOLL_HABEN als "S" oder "H" */
    public static TableCellRenderer debitCreditRenderer() {
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // Non-numeric values count as 0 and show an empty cell; 1 shows "S" and 2 shows
                // "H".
                int side = value instanceof Number ? ((Number) value).intValue() : 0;
                setText(side == Booking.DEBIT ? "S" : side == Booking.CREDIT ? "H" : "");
            }
        };
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        return renderer;
    }
}
