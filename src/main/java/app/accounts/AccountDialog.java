/*
 * Shows a form page for one account's number, name, class and tax rate, prefilled from the given
 * AccountFormat. When the input check passes, it copies the entered values into that same object
 * and writes them to the account table, so the caller reads the result, including a new id, from
 * the object it passed in.
 */
package app.accounts;

import Control.database.RecordBuilder;

import Layouts.FormularLayout;

import Tools.dialogs.WizardPage;
import Tools.ui2.Dialogs;
import Tools.util.FormatUtil;

import app.accounting.model.AccountFormat;

import model.PaymentMethod;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Seite zum Anlegen und Bearbeiten eines Kontos; OK speichert es und setzt seine ID.
 */
final class AccountDialog extends WizardPage {

    private final AccountFormat account;
    private final JTextField nrField = new JTextField();
    private final JTextField nameField = new JTextField();
    private final JComboBox classBox = new JComboBox();
    private final JTextField taxField = new JTextField();

    AccountDialog(AccountFormat account) {
        this.account = account;
        setLayout(new FormularLayout());
        PaymentMethod.fillComboBox(AccountFormat.findAll(false), classBox);
        // The class box is filled from the list returned by AccountFormat.findAll(false), and the
        // account's class number is used here as the list position to select.
        classBox.setSelectedIndex(account.accountClass);
        // A new account (id 0 or less) starts with an empty number field instead of showing its
        // default number.
        nrField.setText(account.id > 0 ? String.valueOf(account.nr) : "");
        nameField.setText(account.name);
        taxField.setText(FormatUtil.format(account.taxRate, 2));
        add(new JLabel("Konto-Nr."));
        add(nrField);
        add(new JLabel("Bezeichnung"));
        add(nameField);
        add(new JLabel("Kontenklasse"));
        add(classBox);
        add(new JLabel("Steuersatz (%)"));
        add(taxField);
    }

    @Override
    protected String getTitle() {
        return account.id > 0 ? "Konto bearbeiten" : "Neues Konto";
    }

    @Override
    protected boolean checkInput() {
        int nr = FormatUtil.toInt(nrField.getText());
        // A number that does not come out above zero, or a name that is blank after trimming,
        // rejects the page and leaves the account untouched.
        if (nr <= 0 || nameField.getText().trim().isEmpty()) {
            Dialogs.showInfo(this, "Bitte Konto-Nr. und Bezeichnung angeben.");
            return false;
        }
        account.nr = nr;
        account.name = nameField.getText().trim();
        account.accountClass = PaymentMethod.getSelectedValue(classBox);
        account.taxRate = FormatUtil.parseDecimal(taxField.getText(), 2, true);
        RecordBuilder row = new RecordBuilder(account.id, AccountFormat.TABLE);
        row.setValue("NR", account.nr);
        row.setValue("BEZEICHNUNG", account.name);
        row.setValue("KLASSE", account.accountClass);
        // Status cannot be edited here; the value the account already holds is written back
        // unchanged.
        row.setValue("STATUS", account.status);
        row.setValue("STEUERSATZ", account.taxRate);
        // The id returned by the row builder replaces account.id, so a new account carries its
        // stored id afterwards.
        account.id = row.getId();
        return true;
    }
}
