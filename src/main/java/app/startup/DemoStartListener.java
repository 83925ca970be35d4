package app.startup;

import Control.DemoControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener fuer einen Buttondruck, startet die gewaehlte Demoversion
 */
final class DemoStartListener implements ActionListener {

    DemoStartListener(DemoListPanel owner, int typ) {
        super();

        // The demo type id is stored under the name index.
        this.index = typ;

    }//end constructor

    private int index;

    public final void actionPerformed(ActionEvent e) {
        // Starts the chosen demo first and then counts the run, which also closes the launcher.
        DemoControl.startDemo(this.index);
        DemoCounter.incrementDemoCount();
    }//end method

}
