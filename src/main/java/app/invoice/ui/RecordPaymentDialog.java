/*
 * Records incoming payments. The user picks a date and enters invoice numbers. checkInput looks
 * each number up with Invoice.findByNumber, then sets the payment date on every invoice found and
 * persists it.
 */
package app.invoice.ui;

import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;

import Layouts.FormularLayout;

import Tools.dialogs.WizardPage;
import Tools.ui.DatePicker;
import Tools.ui2.Dialogs;

import app.invoice.Invoice;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Zahlungseingaenge erfassen: die Rechnungs-Nummern (eine je Zeile) erhalten das Zahlungsdatum.
 */
final class RecordPaymentDialog extends WizardPage {

    private final DatePicker dateField = new DatePicker();
    private final JTextArea numbersArea = new JTextArea(8, 20);

    RecordPaymentDialog() {
        // The payment date starts as today.
        dateField.setCalendar(Calendar.getInstance());
        JPanel form = new JPanel(new FormularLayout());
        form.add(new JLabel("Zahlungsdatum"));
        form.add(dateField);
        setLayout(new BorderLayout(0, 10));
        add(form, BorderLayout.NORTH);
        add(new JLabel("Rechnungs-Nummern (eine je Zeile):"), BorderLayout.CENTER);
        add(new JScrollPane(numbersArea), BorderLayout.SOUTH);
    }

    @Override
    protected String getTitle() {
        return "Zahlungen erfassen";
    }

    @Override
    protected boolean checkInput() {
        Calendar date = dateField.getDate();
        if (date == null) {
            Dialogs.showInfo(this, "Bitte das Zahlungsdatum angeben.");
            return false;
        }
        ArrayList<Invoice> invoices = new ArrayList<>();
        ArrayList<String> unknown = new ArrayList<>();
        // Splitting on any run of whitespace accepts numbers separated by newlines, spaces or
        // tabs. Leading whitespace produces an empty first token, which the isEmpty check skips.
        // An empty text area finds nothing, and the page then accepts without changing anything.
        for (String number : numbersArea.getText().split("\\s+")) {
            if (!number.isEmpty()) {
                Invoice invoice = Invoice.findByNumber(number);
                if (invoice == null) {
                    unknown.add(number);
                } else {
                    invoices.add(invoice);
                }
            }
        }
        // All lookups finish before any write, so a single unknown number leaves every invoice
        // unchanged. The message lists all unknown numbers at once.
        if (!unknown.isEmpty()) {
            Dialogs.showInfo(this, "Unbekannte Rechnungs-Nummern:\n" + String.join("\n", unknown));
            return false;
        }
        for (Invoice invoice : invoices) {
            invoice.paymentDate = date;
            // A number entered twice is looked up twice, and that invoice is saved twice with the
            // same date.
            invoice.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
        }
        return true;
    }
}
