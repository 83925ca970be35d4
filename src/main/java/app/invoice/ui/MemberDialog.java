/*
 * Edits an UpdateClubMember in two columns: labelled text fields, an expiry date, remarks and a
 * no-debit checkbox. The 18 text fields come from parallel sequences. LABELS, the values array in
 * the constructor and the index reads in checkInput share one order, so all three must change
 * together. checkInput copies every input into the member and shows the validation messages if
 * validate(true) reports errors. Otherwise it sets a registration date on the first save and then
 * saves.
 */
package app.invoice.ui;

import Layouts.FormularLayout;

import Tools.dialogs.WizardPage;
import Tools.ui.DatePicker;
import Tools.ui2.Dialogs;
import Tools.util.FormatUtil;

import app.invoice.UpdateClubMember;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Formular eines Update-Club-Mitglieds (neu oder bearbeiten); OK speichert es.
 */
final class MemberDialog extends WizardPage {

    private final UpdateClubMember member;
    /**
     * Positions 0 to 17 match LABELS and the values array, and checkInput reads the fields back by
     * the same indices.
     */
    private final JTextField[] fields = new JTextField[18];
    private static final String[] LABELS = {"Vorname", "Name", "Firma", "Straße", "PLZ", "Ort", "Land", "E-Mail",
        "Kontoinhaber", "Bank", "BLZ", "Konto-Nr.", "IBAN", "BIC", "Serial", "Programm", "Betrag", "Steuersatz %"};
    private final DatePicker expiryPicker = new DatePicker();
    private final JTextField remarksField = new JTextField();
    private final JCheckBox noDebitBox = new JCheckBox("nicht abbuchen (Überweisung)");

    MemberDialog(UpdateClubMember member) {
        this.member = member;
        // The order here must match LABELS exactly. The amount is shown with two decimals.
        String[] values = {member.firstName, member.lastName, member.company, member.street, member.zipCode, member.city,
            member.country, member.email, member.accountHolder, member.bankName, member.bankCode, member.accountNumber,
            member.iban, member.bic, member.serial, member.program, FormatUtil.format(member.amount, 2),
            FormatUtil.format(member.taxRate, -1)};
        JPanel left = new JPanel(new FormularLayout());
        JPanel right = new JPanel(new FormularLayout());
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new JTextField(values[i]);
            // Fields 0 to 8 (Vorname to Kontoinhaber) go into the left column, and fields 9 to 17
            // (Bank to Steuersatz %) go into the right.
            JPanel column = i < 9 ? left : right;
            column.add(new JLabel(LABELS[i]));
            column.add(fields[i]);
        }
        expiryPicker.setCalendar(member.expiryDate);
        remarksField.setText(member.remarks);
        // noDebit is an int: any non-zero value ticks the box, and saving writes back 1 or 0.
        noDebitBox.setSelected(member.noDebit != 0);
        left.add(new JLabel("Ablauf"));
        left.add(expiryPicker);
        right.add(new JLabel("Bemerkungen"));
        right.add(remarksField);
        // An empty label fills the label slot of the layout pair, so the checkbox sits in the
        // field column.
        left.add(new JLabel(""));
        left.add(noDebitBox);
        setLayout(new GridLayout(1, 2, 10, 0));
        add(left);
        add(right);
    }

    @Override
    protected String getTitle() {
        return member.memberId > 0 ? "Mitglied " + member.memberId : "Neues Mitglied";
    }

    @Override
    protected boolean checkInput() {
        UpdateClubMember m = member;
        m.firstName = fields[0].getText();
        m.lastName = fields[1].getText();
        m.company = fields[2].getText();
        m.street = fields[3].getText();
        m.zipCode = fields[4].getText();
        m.city = fields[5].getText();
        m.country = fields[6].getText();
        m.email = fields[7].getText();
        m.accountHolder = fields[8].getText();
        m.bankName = fields[9].getText();
        m.bankCode = fields[10].getText();
        m.accountNumber = fields[11].getText();
        m.iban = fields[12].getText();
        m.bic = fields[13].getText();
        // Hyphens are stripped before the serial is stored, so ABCD-1234 becomes ABCD1234.
        m.serial = fields[14].getText().replace("-", "");
        m.program = fields[15].getText();
        m.amount = FormatUtil.parseDecimal(fields[16].getText(), 2, false).doubleValue();
        m.taxRate = FormatUtil.parseDecimal(fields[17].getText(), -1, true);
        m.expiryDate = expiryPicker.getDate();
        m.remarks = remarksField.getText();
        m.noDebit = noDebitBox.isSelected() ? 1 : 0;
        // Validation runs only after every input is copied, so its messages refer to the edited
        // values. When there are errors nothing is saved and the page returns false.
        if (m.validate(true).hasErrors()) {
            Dialogs.showInfo(this, m.validate(true).getMessages());
            return false;
        }
        // The registration date is set to now only when the member has none, so later edits keep
        // the first date.
        if (m.registeredDate == null) {
            m.registeredDate = java.util.Calendar.getInstance();
        }
        m.save();
        return true;
    }
}
