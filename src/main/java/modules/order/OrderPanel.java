/*
 * Builds the order module as a tabbed pane. The order tab hands the entered offer numbers to a
 * CustomerDataForm shown through ConfirmDialog. The updates tab holds an UpdateDialog, and a
 * customer search tab is added only when the "Test" program option is set. A change listener calls
 * activate on a newly selected tab if it is a TabPanel. initData and reload are empty, so all of
 * the interface is built in the constructor.
 */
package modules.order;

import Control.Main;
import Tools.gui.modules.ModulePanel;
import app.search.CustomerSearchFrame;
import base.TabPanel;
import Layouts.FormularLayout;
import Tools.dialogs.ConfirmDialog;
import app.updater.ui.CustomerDataForm;
import app.updater.ui.UpdateDialog;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTabbedPane;

/**
 * Modul Bestellung: Reiter "Bestellen" (Bestellformular) und "Updates" (Updateclub).
 */
public final class OrderPanel extends ModulePanel {

    private final JTabbedPane tabs = new JTabbedPane();
    private final JTextField offerField = new JTextField(20);

    public OrderPanel() {
        setLayout(new BorderLayout());
        JPanel order = new JPanel(new FormularLayout());
        order.add(new JLabel("Angebots-Nr. (mehrere durch Kommas getrennt)"));
        order.add(offerField);
        order.add(new JLabel(""));
        JButton orderButton = new JButton("Bestellen...");
        // The field text is trimmed but not split; several comma-separated numbers reach the form
        // as one string.
        orderButton.addActionListener(e -> ConfirmDialog.confirm(new CustomerDataForm(false, null, offerField.getText().trim())));
        order.add(orderButton);
        JPanel orderTab = new JPanel(new BorderLayout());
        orderTab.add(order, BorderLayout.NORTH);
        tabs.addTab("Bestellen", orderTab);
        tabs.addTab("Updates", new UpdateDialog());
        if (Main.getArgs().hasOption("Test")) tabs.addTab("Test", new CustomerSearchFrame());
        // Activation happens only on a tab switch. The listener is added after the tabs, so
        // building them triggers no activate call.
        tabs.addChangeListener(e -> {
            if (tabs.getSelectedComponent() instanceof TabPanel) {
                ((TabPanel) tabs.getSelectedComponent()).activate();
            }
        });
        add(tabs, BorderLayout.CENTER);
    }

    @Override
    protected String getTitle() {
        return "Bestellung";
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void reload() {
    }
}
