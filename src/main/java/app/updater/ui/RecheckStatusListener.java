/*
 * Reloads the shared update status, redraws the dialog from its update info and then confirms with
 * an information message; the refresh comes first so the redraw shows the new state.
 */
package app.updater.ui;

import Tools.util.UpdateInfo;

import Tools.ui2.Dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecheckStatusListener implements ActionListener {

    private UpdateDialog dialog;

    RecheckStatusListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        UpdateInfo.refresh();
        this.dialog.showUpdateInfo(this.dialog.updateInfo);
        Dialogs.showInfo(null, "Status-Informationen wurden aktualisiert");
    }
}
