/*
 * Edits one booking in place: the form is filled from the given BookingFormat, and an account
 * search panel below it lets the user pick a different account. When the input check passes, the
 * values are copied back into that booking and saved. Saving derives year and period from the date
 * and recalculates running balances for the new account and, when it changed, for the account the
 * booking had when the form opened.
 */
package app.accounts;

import Layouts.FormularLayout;

import Tools.dialogs.WizardPage;
import Tools.ui.DatePicker;
import Tools.ui2.Dialogs;
import Tools.util.FormatUtil;

import app.accounting.model.AccountFormat;
import app.accounting.model.Booking;
import app.bookkeeping.model.BookingFormat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Formular einer Buchungszeile: Datum, Text, Betrag, Soll/Haben und das Konto (Kontosuche).
 */
public final class BookingForm extends WizardPage {

    private final BookingFormat booking;
    /**
     * Captured before any edit, so save can also rebalance the account the booking is moved away
     * from.
     */
    private final int previousAccountId;
    private final DatePicker datePicker = new DatePicker();
    private final JTextField textField = new JTextField();
    private final JTextField amountField = new JTextField();
    private final JComboBox<String> sideBox = new JComboBox<>(new String[] {"Soll", "Haben"});
    private final JTextField accountSearchField = new JTextField();
    private final JLabel accountLabel = new JLabel();
    final AccountSearchPanel accountSearch = new AccountSearchPanel();
    private AccountFormat account;

    public BookingForm(BookingFormat booking) {
        super();
        this.booking = booking;
        this.previousAccountId = booking.accountId;
        account = AccountFormat.findById(booking.accountId, true);
        datePicker.setCalendar(booking.date);
        textField.setText(booking.text);
        amountField.setText(FormatUtil.format(booking.amount, 2));
        // Only CREDIT selects "Haben"; any other side value opens as "Soll".
        sideBox.setSelectedIndex(booking.debitCredit == Booking.CREDIT ? 1 : 0);
        accountLabel.setText(account == null ? "" : account.toString());
        JPanel form = new JPanel(new FormularLayout());
        form.add(new JLabel("Datum"));
        form.add(datePicker);
        form.add(new JLabel("Buchungstext"));
        form.add(textField);
        form.add(new JLabel("Betrag"));
        form.add(amountField);
        form.add(new JLabel("Soll / Haben"));
        form.add(sideBox);
        form.add(new JLabel("Konto"));
        form.add(accountLabel);
        form.add(new JLabel("Konto-Nr. suchen"));
        form.add(accountSearchField);
        accountSearchField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Each key release re-runs the account search with the current text, so the
                // results follow the typing.
                accountSearch.search(accountSearchField.getText(), null, null);
            }
        });
        accountSearch.setSelectionListener(chosen -> {
            // A null selection, such as a cleared choice, keeps the previously chosen account
            // instead of clearing it.
            if (chosen != null) {
                account = chosen;
                accountLabel.setText(chosen.toString());
            }
        });
        accountSearch.setPreferredSize(new Dimension(450, 200));
        setLayout(new BorderLayout(0, 10));
        add(form, BorderLayout.NORTH);
        add(accountSearch, BorderLayout.CENTER);
    }

    @Override
    protected String getTitle() {
        return "Buchung bearbeiten";
    }

    @Override
    protected void refresh() {
        accountSearch.search(accountSearchField.getText(), null, null);
    }

    @Override
    protected boolean checkInput() {
        // The amount must parse with two decimals; an unparsable amount, a missing date or no
        // chosen account rejects the page without changing the booking.
        if (datePicker.getDate() == null || account == null
                || FormatUtil.parseDecimal(amountField.getText(), 2, true) == null) {
            Dialogs.showInfo(this, "Bitte Datum, Betrag und Konto angeben.");
            return false;
        }
        booking.date = datePicker.getDate();
        booking.text = textField.getText();
        booking.amount = FormatUtil.parseDecimal(amountField.getText(), 2, true);
        booking.debitCredit = sideBox.getSelectedIndex() == 0 ? Booking.DEBIT : Booking.CREDIT;
        booking.accountId = account.id;
        // Must come after all fields are set, because save writes the row first and then
        // recalculates the balances from the stored rows.
        booking.save(previousAccountId);
        return true;
    }
}
