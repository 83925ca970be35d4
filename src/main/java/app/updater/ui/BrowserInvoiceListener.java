/*
 * On click, has the dialog's update info fetch the invoice in the browser, then disables the
 * button so one click sends one request.
 */
package app.updater.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowserInvoiceListener implements ActionListener {

    private UpdateDialog dialog;

    BrowserInvoiceListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.updateInfo.fetchInvoiceInBrowser();
        this.dialog.browserInvoiceButton.setEnabled(false);
    }

}
