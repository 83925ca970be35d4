/*
 * On click, opens the update info's download URL through DesktopUtils when one is set, then
 * disables the button whether or not a URL was opened.
 */
package app.updater.ui;

import Tools.util.DesktopUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowserUpdateListener implements ActionListener {
    private UpdateDialog dialog;

    BrowserUpdateListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (this.dialog.updateInfo.downloadUrl != null) {
            DesktopUtils.openUrl(this.dialog.updateInfo.downloadUrl);
        }
        this.dialog.browserUpdateButton.setEnabled(false);
    }

}
