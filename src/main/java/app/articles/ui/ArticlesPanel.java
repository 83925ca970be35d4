/*
 * Shows all articles in a table on the left and, on the right, tabs with the edit panel and the
 * group panel, both always given the same Article through show. Picking a row loads that article
 * from the database, "Neu" hands both panels a fresh unsaved article, and a save in the edit panel
 * re-runs the list query and reselects the saved row.
 */
package app.articles.ui;

import Tools.gui.modules.ModulePanel;
import Tools.gui.table.DataModel;
import app.articlegroup.ui.ArticleEditPanel;
import app.articlegroup.ui.ArticleGroupPanel;
import app.articles.model.Article;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXTable;

/**
 * Modul "Artikel": links die Artikelliste, rechts der gewaehlte Artikel mit den Reitern
 * "Artikel" (Stammdaten) und "Artikel-Gruppierung" (Teilartikel).
 */
public final class ArticlesPanel extends ModulePanel {

    private final JXTable articleTable = new JXTable();
    private final DataModel list = new DataModel("Artikel");
    private final ArticleEditPanel editPanel = new ArticleEditPanel();
    private final ArticleGroupPanel groupPanel = new ArticleGroupPanel();

    public ArticlesPanel() {
        setLayout(new BorderLayout());
        JButton newButton = new JButton("Neu");
        newButton.addActionListener(e -> {
            list.clearSelection();
            show(new Article());
        });
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(newButton);
        JTabbedPane tabs = new JTabbedPane();
        for (ModulePanel panel : new ModulePanel[] {editPanel, groupPanel}) {
            // Tab titles come from each panel's toString, with line breaks removed.
            tabs.addTab(panel.toString().replace("\n", ""), panel);
        }
        // Both panels start with an empty article, so they have a document before any row is
        // picked.
        show(new Article());
        editPanel.addPropertyChangeListener("saved", e -> {
            list.execute();
            // The id comes from the article the event carries, which persist has set, so a newly
            // created article ends up selected after the reload.
            list.selectId(((Article) e.getNewValue()).id);
        });
        add(toolBar, BorderLayout.NORTH);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(articleTable), tabs);
        split.setDividerLocation(400);
        add(split, BorderLayout.CENTER);
    }

    private void show(Article article) {
        editPanel.setDocument(article);
        groupPanel.setDocument(article);
    }

    @Override
    protected String getTitle() {
        return "Artikel";
    }

    @Override
    protected void initData() {
        list.setTableName("R_ARTIKEL", null);
        list.setTable(articleTable);
        list.addColumn("ARTIKELNR", "Artikel-Nr.", true);
        list.addColumn("BEZEICHNUNG", "Bezeichnung", true);
        list.addColumn("HERSTELLER", "Hersteller", true);
        list.setOrderBy("ARTIKELNR");
        list.addSelectionListener(e -> {
            // Only a settled selection triggers a load, so a selection still being adjusted does
            // not read the article on every step.
            if (!e.getValueIsAdjusting() && list.hasSelection()) {
                show(Article.findById(list.getSelectedId()));
            }
        });
    }

    @Override
    protected void reload() {
        list.execute();
    }
}
