/*
 * Forwards each action event, together with the dialog given at construction, to
 * UpdateDialog.editDebugValues.
 */
package app.updater.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DebugListener implements ActionListener {

    private UpdateDialog dialog;

    DebugListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        UpdateDialog.editDebugValues(this.dialog, event);
    }
}
