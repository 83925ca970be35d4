/*
 * Swaps the launcher's right-hand content for the list of demo types; if no types are available,
 * the press instead counts a demo use, which also closes the launcher and starts the program.
 */
package app.startup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * zeigt die Liste der Demoversionen an
 */
final class DemoButtonListener implements ActionListener {
    private DemoLauncherFrame owner;
    DemoButtonListener(DemoLauncherFrame owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        final DemoLauncherFrame frame = owner;
        final DemoListPanel demoList = DemoListPanel.createDemoList();
        if (demoList == null) {
            DemoCounter.incrementDemoCount();
            return;
        } else {
            frame.contentPanel.removeAll();
            frame.contentPanel.add(demoList);
            frame.contentPanel.updateUI();
        }
    }
}
