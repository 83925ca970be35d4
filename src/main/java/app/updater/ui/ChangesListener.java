/*
 * Shows the update's change list in a message dialog, falling back to a fixed notice when the text
 * is empty; the dialog's result is ignored.
 */
package app.updater.ui;

import Tools.dialogs.ConfirmDialog;
import Tools.dialogs.MessageDialog;
import Tools.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChangesListener implements ActionListener {
    private UpdateDialog dialog;

    ChangesListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Reads updateInfo without a null check, so refresh must have loaded it before this button
        // can be used.
        String changesText = this.dialog.updateInfo.getChanges();
        if (StringUtils.isEmpty(changesText)) {
            changesText = "Keine Informationen zu den Änderungen verfügbar...";
        }
        ConfirmDialog.confirm(new MessageDialog("Liste der Änderungen", changesText, null, null));
    }
}
