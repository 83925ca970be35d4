package modules.order;

import Control.Main;
import Tools.gui.modules.ModulePanel;
import app.search.CustomerSearchFrame;
import base.TabPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Modul Bestellung: der Reiter "Bestellen" nimmt das Bestellformular auf.
 */
public final class OrderPanel extends ModulePanel {

    private final JTabbedPane tabs = new JTabbedPane();

    public OrderPanel() {
        setLayout(new BorderLayout());
        tabs.addTab("Bestellen", new JPanel());
        if (Main.getArgs().hasOption("Test")) tabs.addTab("Test", new CustomerSearchFrame());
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
