/*
 * Edits the title, program, version and price of a web shop InvoiceRequest on a labelled form. The
 * constructor copies the request into text fields. checkInput writes the fields back and persists
 * the request through the shared DatabaseConnection query, so the page only completes when the
 * price parses and persist succeeds.
 */
package app.invoice.ui;

import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JTextField;

import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;
import Layouts.FormularLayout;
import Tools.dialogs.WizardPage;
import Tools.ui2.Dialogs;
import Tools.util.FormatUtil;
import modules.shop.InvoiceRequest;

/**
 * Formular eines Unter-Angebots des Web-Shops; speichert es beim Bestaetigen.
 */
final class InvoiceAction extends WizardPage {

    private final InvoiceRequest request;
    private final JTextField titleField = new JTextField(30);
    private final JTextField programField = new JTextField();
    private final JTextField versionField = new JTextField();
    private final JTextField priceField = new JTextField();

    InvoiceAction(InvoiceRequest request) {
        this.request = request;
        setLayout(new FormularLayout());
        add(new JLabel("Bezeichnung"));
        add(titleField);
        add(new JLabel("Programm"));
        add(programField);
        add(new JLabel("Version"));
        add(versionField);
        add(new JLabel("Preis"));
        add(priceField);
        titleField.setText(request.title);
        programField.setText(request.program);
        versionField.setText(String.valueOf(request.version));
        // A null price shows as an empty field; any other price is formatted with two decimals.
        priceField.setText(request.price == null ? "" : FormatUtil.format(request.price, 2));
    }

    @Override
    protected String getTitle() {
        // An id above zero marks a request that is already stored.
        return request.id > 0 ? "Unter-Angebot bearbeiten" : "Neues Unter-Angebot";
    }

    @Override
    protected boolean checkInput() {
        // The price is parsed before any field is written back. When parsing yields null the
        // method returns early, so the request keeps all of its old values.
        BigDecimal price = FormatUtil.parseDecimal(priceField.getText(), 2, true);
        if (price == null) {
            Dialogs.showInfo(this, "Bitte den Preis angeben.");
            return false;
        }
        // Title and program are trimmed before they are stored.
        request.title = titleField.getText().trim();
        request.program = programField.getText().trim();
        request.version = FormatUtil.toInt(versionField.getText().trim());
        request.price = price;
        return request.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
    }
}
