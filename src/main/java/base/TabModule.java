/*
 * Wraps the given tab panels in a tabbed pane under a fixed module title. Switching tabs and
 * reloading the module both call activate on the selected tab, so the tab learns whether it is
 * being shown for the first time.
 */
package base;

import Tools.gui.modules.ModulePanel;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

/**
 * Modul des Hauptfensters, das aus Reitern (TabPanel) besteht.
 */
public final class TabModule extends ModulePanel {

    private final String title;
    private final JTabbedPane tabs = new JTabbedPane();

    public TabModule(String title, TabPanel... panels) {
        super();
        this.title = title;
        setLayout(new BorderLayout());
        for (TabPanel panel : panels) {
            tabs.addTab(panel.getTabTitle(), panel);
        }
        tabs.addChangeListener(e -> ((TabPanel) tabs.getSelectedComponent()).activate());
        add(tabs, BorderLayout.CENTER);
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void reload() {
        ((TabPanel) tabs.getSelectedComponent()).activate();
    }
}
