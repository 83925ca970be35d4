/*
 * Starts the full program in its ordering view: a press enables ApplyGrossListener and sets the
 * configured start class and tab.
 */
package app.startup;

import Control.Main;

import gui.ApplyGrossListener;

import modules.order.OrderPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * startet das Programm mit der Bestellansicht
 */
final class BuyListener implements ActionListener {
    private DemoLauncherFrame owner;

    BuyListener(DemoLauncherFrame owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        ApplyGrossListener.active = true;
        Main.getConfig().startClass = OrderPanel.class;
        Main.getConfig().startTab = "Bestellen";
        // The start settings must be in place before this call, because close starts the program
        // right away.
        DemoLauncherFrame.close();
    }
}
