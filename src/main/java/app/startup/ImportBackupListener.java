/*
 * Hands a press of the launcher's backup button to DesktopUtils.importBackup; this listener itself
 * leaves the launcher window open and unchanged.
 */
package app.startup;

import Tools.util.DesktopUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * liest ein vorhandenes Backup ein
 */
final class ImportBackupListener implements ActionListener {
    private DemoLauncherFrame owner;
    ImportBackupListener(DemoLauncherFrame owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        DesktopUtils.importBackup();
    }
}
