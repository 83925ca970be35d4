/*
 * Wizard page with five SepaTransferPanel rows stacked in a grid. When the input is checked,
 * populateTransfer is called on each row with the shared SepaDocument.
 */
package app.invoice.ui;

import Tools.dialogs.WizardPage;
import Tools.util.SepaDocument;

import java.awt.GridLayout;

/**
 * Seite zum Erfassen der Hosting-Lastschriften einer SEPA-Datei (eine Zeile je Lastschrift; Zeilen
 * ohne Namen bleiben unbeachtet).
 */
public final class HostingPaymentsPage extends WizardPage {

    private final SepaDocument sepa;
    private final SepaTransferPanel[] rows = new SepaTransferPanel[5];

    public HostingPaymentsPage(SepaDocument sepa) {
        this.sepa = sepa;
        setLayout(new GridLayout(rows.length, 1, 0, 10));
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new SepaTransferPanel();
            add(rows[i]);
        }
    }

    @Override
    protected String getTitle() {
        return "SEPA für Hosting";
    }

    @Override
    protected boolean checkInput() {
        // All five rows are handed the document, including empty ones, and the page then returns
        // true whatever the rows hold.
        for (SepaTransferPanel row : rows) {
            row.populateTransfer(sepa);
        }
        return true;
    }
}
