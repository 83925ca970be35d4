/*
 * Opens the web shop address from the configuration property webshop.url through
 * DesktopUtils.openUrl; a press leaves the launcher open and does not start the program.
 */
package app.startup;

import Control.Main;

import Tools.util.DesktopUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * oeffnet den Web-Shop im Browser
 */
final class WebShopListener implements ActionListener {
    private DemoLauncherFrame owner;
    WebShopListener(DemoLauncherFrame owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        DesktopUtils.openUrl(Main.getConfig().getProperty("webshop.url"));
    }
}
