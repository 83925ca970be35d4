/*
 * Handles the launcher's exit button by calling Main.exit, which ends the program without going
 * through DemoLauncherFrame.close.
 */
package app.startup;

import Control.Main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * beendet das Programm
 */
final class ExitListener implements ActionListener {
    private DemoLauncherFrame owner;
    ExitListener(DemoLauncherFrame owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        Main.exit();
    }
}
