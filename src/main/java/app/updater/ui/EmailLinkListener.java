/*
 * Passes every action event and the dialog set in the constructor on to
 * UpdateDialog.openSupportMail.
 */
package app.updater.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EmailLinkListener implements ActionListener {

    private UpdateDialog dialog;

    EmailLinkListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        UpdateDialog.openSupportMail(this.dialog, event);
    }
}
