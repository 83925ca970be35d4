/*
 * Hands each action event, with the dialog stored at construction, to
 * UpdateDialog.startRemoteSupport.
 */
package app.updater.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoteListener implements ActionListener {

    private UpdateDialog dialog;

    RemoteListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        UpdateDialog.startRemoteSupport(this.dialog, event);
    }
}
