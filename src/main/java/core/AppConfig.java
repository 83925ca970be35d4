/*
 * Builds the main window: a vertical bar on the west side with one button per module, and a
 * CardLayout panel in the centre that shows one module at a time. getModules creates the module
 * list on its first call and keeps it in a static field. start reads the configuration, builds the
 * buttons, opens the frame and then shows the configured start module and tab. showModule adds a
 * module to the card panel only when it is first shown, so modules never chosen are never added.
 * setBusy switches the wait cursor on a component's window or on the main window.
 */
package core;

import Control.Main;

import Tools.gui.modules.ModulePanel;
import Tools.ui.VerticalToolBar;
import Tools.ui2.Windows;

import app.accounts.AccountChartPanel;
import app.accounts.AccountsPanel;
import app.articles.ui.ArticlesPanel;
import app.invoice.ui.InvoicePanel;
import app.invoice.ui.SerialListPanel;
import app.invoice.ui.ShopOffersPanel;
import app.invoice.ui.ShopOrdersPanel;
import app.invoice.ui.UpdateclubPanel;
import app.ui.compose.DocumentsPanel;

import base.TabModule;

import common.mail.model.MailSettings;

import gui.ApplyGrossListener;

import modules.order.OrderPanel;

import trainer.coach.ui.CoachView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Das Hauptfenster: links die Modulleiste, rechts das gewaehlte Modul.
 */
public final class AppConfig {

    /**
     * Null until start runs; getMainWindow hands out this field unchanged.
     */
    private static JFrame mainWindow;
    /**
     * Null until the first getModules call, which fills it once.
     */
    private static ArrayList<ModulePanel> modules;
    /**
     * Shared by start and showModule; each card is keyed by its module's class name.
     */
    private static final JPanel content = new JPanel(new CardLayout());

    /**
     * Die Module des Hauptfensters; sie werden einmal erzeugt.
     */
    public static List<ModulePanel> getModules() {
        // The first entry, OrderPanel, is also the start module that start falls back to.
        if (modules == null) {
            modules = new ArrayList<>();
            modules.add(new OrderPanel());
            modules.add(new TabModule("Buchhaltung", new AccountsPanel(), new AccountChartPanel()));
            modules.add(new InvoicePanel());
            modules.add(new UpdateclubPanel());
            modules.add(new SerialListPanel());
            modules.add(new ShopOffersPanel());
            modules.add(new ShopOrdersPanel());
            modules.add(new ArticlesPanel());
            modules.add(new DocumentsPanel());
            modules.add(new CoachView());
        }
        return modules;
    }

    /**
     * Oeffnet das Hauptfenster mit dem Startmodul und -reiter der Konfiguration.
     */
    public static void start() {
        Main.Config config = Main.getConfig();
        mainWindow = new JFrame(config.getTitle());
        mainWindow.setIconImage(Main.getGui().getAppIcon().getImage());
        mainWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        VerticalToolBar moduleBar = new VerticalToolBar();
        // Fallback when no module's class equals config.startClass; for example, a null startClass
        // leaves OrderPanel as the start module.
        ModulePanel startModule = getModules().get(0);
        for (ModulePanel module : getModules()) {
            // zum Kaufen gestartet (BuyListener): nur die Bestellung
            if (ApplyGrossListener.active && !(module instanceof OrderPanel)) {
                // The skip comes before the startClass check, so a module without a button can
                // never become the start module.
                continue;
            }
            // Wrapping the text in HTML lets a newline in the module's toString become a line
            // break on the button.
            JButton button = new JButton("<html>" + module.toString().replace("\n", "<br>") + "</html>");
            // A click passes no tab name, so the module keeps whichever tab it already shows.
            button.addActionListener(e -> showModule(module, null));
            moduleBar.add(button);
            // This is an exact class comparison, so a subclass of startClass does not match.
            if (module.getClass() == config.startClass) {
                startModule = module;
            }
        }
        JPanel side = new JPanel(new BorderLayout());
        side.add(moduleBar, BorderLayout.NORTH);
        mainWindow.add(side, BorderLayout.WEST);
        mainWindow.add(content, BorderLayout.CENTER);
        mainWindow.setSize(1100, 750);
        mainWindow.setLocationRelativeTo(null);
        mainWindow.setVisible(true);
        // Runs after the frame is visible; this call is the start module's first show, which adds
        // it to the card panel.
        showModule(startModule, config.startTab);
    }

    /**
     * Zeigt ein Modul und waehlt darin den Reiter mit diesem Titel (falls vorhanden).
     */
    static void showModule(ModulePanel module, String tab) {
        // The CardLayout key used for this card.
        String key = module.getClass().getName();
        // Only a module without a parent is added and registered, so repeated clicks on the same
        // button just switch cards.
        if (module.getParent() == null) {
            content.add(module, key);
            Windows.register(module);
        }
        ((CardLayout) content.getLayout()).show(content, key);
        // A null tab leaves the module's current tab selection alone.
        if (tab != null) {
            selectTab(module, tab);
        }
    }

    /**
     * Depth-first search of the component tree. Every JTabbedPane that has a tab with this title
     * selects it and is not searched further. Any other container, including a tabbed pane without
     * that title, is searched recursively.
     */
    private static void selectTab(Container c, String tab) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTabbedPane && ((JTabbedPane) child).indexOfTab(tab) >= 0) {
                ((JTabbedPane) child).setSelectedIndex(((JTabbedPane) child).indexOfTab(tab));
            } else if (child instanceof Container) {
                selectTab((Container) child, tab);
            }
        }
    }

    /** Zugang zum Mail-Server */
    public static MailSettings getMailSettings() {
        // Delegates to MailSettings.fromConfig on every call; nothing is cached here.
        return MailSettings.fromConfig();
    }

    /** das Hauptfenster, null solange es nicht geoeffnet ist */
    public static JFrame getMainWindow() {
        return mainWindow;
    }

    /**
     * Zeigt am Fenster der Komponente (null = Hauptfenster) den Warte-Cursor an oder nimmt ihn weg.
     */
    public static void setBusy(Component c, boolean busy) {
        // A null component stands for the main window; otherwise the cursor goes on the window
        // that contains the component.
        Component target = c == null ? mainWindow : SwingUtilities.getWindowAncestor(c);
        // When there is no window, the component itself gets the cursor. If both are null, as with
        // setBusy(null, true) before start, nothing happens.
        if (target == null) {
            target = c;
        }
        if (target != null) {
            // Setting a null cursor makes the target inherit its parent's cursor again.
            target.setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
        }
    }
}
