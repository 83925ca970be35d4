/*
 * Starts the update install through the dialog's update info; showUpdateInfo enables this button
 * when a club member has an update with a download URL.
 */
package app.updater.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InstallUpdateListener implements ActionListener {
    private UpdateDialog dialog;

    InstallUpdateListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.updateInfo.installUpdate();
    }
}
