/*
 * Collects customer data in fifteen labelled text fields plus a bank-transfer checkbox, then
 * registers the customer for the update club or submits an order. checkInput copies the fields
 * into an UpdateClubMember, validates it for the chosen mode and stops with a message if there is
 * any error. The page returns true only after a successful registration or a sent order, and every
 * outcome is reported in a dialog.
 */
package app.updater.ui;

import java.awt.BorderLayout;
import java.math.BigDecimal;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import Layouts.FormularLayout;
import Tools.dialogs.WizardPage;
import Tools.ui2.Dialogs;
import Tools.util.FormatUtil;
import Tools.util.OperationResult;
import app.invoice.UpdateClubMember;

/**
 * Kundendaten fuer die Anmeldung zum Updateclub oder fuer eine Bestellung; OK sendet sie an den
 * Web-Server des Herstellers.
 */
public final class CustomerDataForm extends WizardPage {

    /**
     * The field array follows this order, and checkInput reads each value by its index here, e.g.
     * index 6 is the country.
     */
    private static final String[] LABELS = {"Vorname", "Name", "Firma", "Straße", "PLZ", "Ort", "Land", "E-Mail",
        "Telefon", "erreichbar", "Kontoinhaber", "IBAN", "BIC", "Bank", "Bemerkungen"};

    private final boolean signup;
    private final String offerId;
    private final JTextField[] fields = new JTextField[LABELS.length];
    private final JCheckBox transferBox = new JCheckBox("Überweisung statt SEPA-Lastschrift");

    /**
     * @param signup  Anmeldung zum Updateclub (sonst Bestellung)
     * @param fee     Jahresgebuehr, die angezeigt wird (null = keine)
     * @param offerId bestellte Angebote (IDs, durch Kommas getrennt); null bei der Anmeldung
     */
    public CustomerDataForm(boolean signup, BigDecimal fee, String offerId) {
        this.signup = signup;
        this.offerId = offerId;
        JPanel form = new JPanel(new FormularLayout());
        for (int i = 0; i < LABELS.length; i++) {
            fields[i] = new JTextField(25);
            form.add(new JLabel(LABELS[i]));
            form.add(fields[i]);
        }
        // The country is prefilled and can be overwritten.
        fields[6].setText("Deutschland");
        // The empty label takes the label position in front of the checkbox.
        form.add(new JLabel(""));
        form.add(transferBox);
        setLayout(new BorderLayout(0, 10));
        // The fee line appears only when a fee is given.
        if (fee != null) {
            add(new JLabel("Jahresgebühr: " + FormatUtil.format(fee, 2) + " EUR (der erste Monat ist kostenlos)"), BorderLayout.NORTH);
        }
        add(form, BorderLayout.CENTER);
    }

    @Override
    protected String getTitle() {
        return signup ? "Anmeldung zum Updateclub" : "Bestellung";
    }

    @Override
    protected boolean checkInput() {
        UpdateClubMember m = new UpdateClubMember();
        m.firstName = fields[0].getText().trim();
        m.lastName = fields[1].getText().trim();
        m.company = fields[2].getText().trim();
        m.street = fields[3].getText().trim();
        m.zipCode = fields[4].getText().trim();
        m.city = fields[5].getText().trim();
        m.country = fields[6].getText().trim();
        m.email = fields[7].getText().trim();
        m.phone = fields[8].getText().trim();
        m.reachability = fields[9].getText().trim();
        m.accountHolder = fields[10].getText().trim();
        // Unlike the other fields, all spaces are removed here, not only those at the edges, e.g.
        // "DE12 3456" becomes "DE123456".
        m.iban = fields[11].getText().replace(" ", "");
        m.bic = fields[12].getText().trim();
        m.bankName = fields[13].getText().trim();
        m.remarks = fields[14].getText().trim();
        // 1 means bank transfer, 0 means SEPA direct debit.
        m.noDebit = transferBox.isSelected() ? 1 : 0;
        OperationResult errors = m.validate(signup);
        if (errors.hasErrors()) {
            Dialogs.showInfo(this, errors.getMessages());
            return false;
        }
        if (signup) {
            OperationResult result = m.register();
            if (result.hasErrors()) {
                Dialogs.showInfo(this, "Anmeldung nicht möglich: " + result.getMessages());
                return false;
            }
            Dialogs.showInfo(this, "Sie sind jetzt Mitglied im Updateclub.");
            return true;
        }
        // Offer IDs are set only for an order; a registration never carries them.
        m.offerId = offerId;
        if (!m.submitOrder()) {
            Dialogs.showInfo(this, "Die Bestellung konnte nicht gesendet werden.");
            return false;
        }
        Dialogs.showInfo(this, "Vielen Dank, Ihre Bestellung wurde gesendet.");
        return true;
    }
}
