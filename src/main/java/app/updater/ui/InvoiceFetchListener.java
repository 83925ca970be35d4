/*
 * Asks the dialog's update info to fetch the invoice; unlike the browser variant, the button stays
 * enabled after the click.
 */
package app.updater.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InvoiceFetchListener implements ActionListener {
    private UpdateDialog dialog;

    InvoiceFetchListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.updateInfo.fetchInvoice();
    }
}
