/*
 * Shows the chart of accounts in a table that can be filtered by account class, by a text search
 * over number and description, and by an option that limits the list to accounts the user created.
 * setupTables fills the class box and builds accountList, the data model bound to the table.
 * refresh reads all three filter controls into one SQL clause and reloads that model, so
 * setupTables has to run before the first refresh. Every filter control, the refresh and clear
 * buttons, and each confirmed account dialog end in refresh. After a new or edited account is
 * confirmed, its row is selected again.
 */
package app.accounts;

import Layouts.FormularLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

import base.TabPanel;
import Tools.gui.table.DataModel;
import model.PaymentMethod;
import app.bookkeeping.core.DbSession;
import app.accounting.model.AccountFormat;
import Tools.ui2.Dialogs;
import Tools.SqlQueryBuilder;
import Tools.dialogs.ConfirmDialog;

/**
 * Kontenplan verwalten
 */
public class AccountChartPanel extends TabPanel {
    private JButton deleteButton;
    private JButton newAccountButton;
    private JButton refreshButton;
    private JButton clearSearchButton; // "Suche leeren"-Button
    /**
     * Filled from AccountFormat.findAll in setupTables; refresh turns the selected entry into the
     * class number it filters on.
     */
    JComboBox classComboBox;  // Auswahlbox f. Kontenklasse
    private JCheckBox ownOnlyCheckBox; // "nur selbst angelegte anzeigen"
    /**
     * Every key release in this field reruns refresh, so the list follows the typing.
     */
    JTextField searchField; // Sucheingabefeld
    private JPanel mainPanel;
    private JLabel titleLabel; // Überschrift
    private JLabel classLabel; // "Kontenklasse"-Label
    private JLabel searchLabel; // "Suche"
    private JPanel topPanel; // Top-Bereich
    private JPanel searchPanel; // Sucheingabefelder
    private JPanel tablePanel;
    private JScrollPane tableScroll;
    private JXTable accountTable;
    private JToolBar toolBar;
    /**
     * Created in setupTables and null until then; it holds both the table's data and the current
     * filter.
     */
    DataModel accountList; // Kontenliste

    /**
     * Only builds the widgets; no data is loaded until setupTables and refresh run.
     */
    public AccountChartPanel() {
        initComponents();
    }

    // Titel für den Tabreiter festlegen
    @Override
    protected final String getTabTitle() {
        return "Kontenrahmen";
    }

    @Override
    protected final void setupTables() {
        // The database session is set up here, before the AccountFormat lookups and the model
        // below.
        DbSession.init();
        // Kontenklassen-Auswahlbox befüllen
        PaymentMethod.fillComboBox(AccountFormat.findAll(true), this.classComboBox);
        // The model is bound to accountTable and to AccountFormat.TABLE and takes every field in
        // AccountFormat.FIELDS; only NR and BEZEICHNUNG then get their own title, visibility,
        // format or width.
        this.accountList=new DataModel("Kontenrahmen");
        this.accountList.addColumn(AccountFormat.FIELDS, true);
        this.accountList.setTable(this.accountTable);
        this.accountList.setTableName(AccountFormat.TABLE, null);
        this.accountList.setColumnTitle("NR", "Nr.");
        this.accountList.showColumn("BEZEICHNUNG", true);
        this.accountList.setColumnFormat("NR", 11);
        this.accountList.setColumnWidth("NR", 65);
    }

    // Kontenliste aktualisieren
    @Override
    protected final void refresh() {
        // Each active control adds one condition. For example, class 4 selected, text "Miete" and
        // the checkbox ticked give KLASSE = 4, a search for "Miete" over NR and BEZEICHNUNG, and
        // STATUS = OWN_STATUS.
        SqlQueryBuilder query=new SqlQueryBuilder();
        int classNr; // Auswahl in Auswahlbox
        // A negative value ("alle Klassen") adds no class condition; otherwise the class number of
        // the selected entry is used.
        if ((classNr=PaymentMethod.getSelectedValue(this.classComboBox))>=0) query.addComparison("KLASSE", "=", classNr);
        // The text is passed on as typed, so one input is matched against both the number and the
        // description.
        query.addMultiFieldSearch("NR, BEZEICHNUNG", this.searchField.getText());
        if (this.ownOnlyCheckBox.isSelected()) query.addComparison("STATUS", "=", AccountFormat.OWN_STATUS);
        // The filter has to be set before execute, which reloads the table under the new clause.
        this.accountList.setFilter(query.buildClause());
        this.accountList.execute();
    }

    // Neues Konto über den Dialog anlegen und nach Bestätigung in der Liste auswählen
    private void addNewAccount() {
        // The dialog gets this same object, and its id is read after confirmation to find the new
        // row.
        AccountFormat account=new AccountFormat();
        AccountDialog dlg=new AccountDialog(account);
        if (ConfirmDialog.confirm(dlg)) {
            // The reload comes first, because selectId can only find the new account once it is in
            // the reloaded list.
            this.refresh();
            // neues Konto auswählen
            this.accountList.selectId(account.id);
        }
    }

    // ausgewählte Konten löschen
    private void deleteAccount() {
        // Sicherheitsabfrage
        boolean ok=Dialogs.confirm("Wirklich l\u00f6schen?\n\nHinweis:\nKonten, die vom Kontenrahmen vorgegeben sind, werden nicht gel\u00f6scht.\nKonten, auf denen bereits Betr\u00e4ge gebucht wurden, werden ebenfalls nicht gel\u00f6scht.");
        // Nothing is deleted or reloaded if the user declines. On yes, every selected id goes to
        // AccountFormat.delete at once, and refresh then shows which rows are really gone.
        if (ok) {
            AccountFormat.delete(this.accountList.getSelectedIds());
            this.refresh();
        }
    }

    // Suchformular leeren
    private void clearForm() {
        // Index 0 is the first entry filled in by setupTables; the own-only checkbox keeps its
        // state.
        this.classComboBox.setSelectedIndex(0);
        // With null, the Swing text field becomes empty, so the search part of the filter is
        // cleared before the reload.
        this.searchField.setText(null);
        this.refresh();
    }

    /**
     * Only a double click acts. The selected id is loaded again from the database, a missing
     * account does nothing, and a confirmed edit reloads the list and reselects the same account.
     */
    private void accountTableMouseReleased(MouseEvent evt) {
        if (evt.getClickCount()==2) {
            int id=this.accountList.getSelectedId();
            AccountFormat account=AccountFormat.findById(id, false);
            if (account!=null) {
                AccountDialog dlg=new AccountDialog(account);
                if (ConfirmDialog.confirm(dlg)) {
                    this.refresh();
                    this.accountList.selectId(account.id);
                }
            }
        }
    }

    @Override
    protected final void onActivated(boolean first) {
    }

    /**
     * Builds the layout: toolbar at the top of mainPanel, table in its centre, mainPanel in the
     * centre of the content pane and the filter strip at page start.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        this.mainPanel=new JPanel();
        this.toolBar=new JToolBar();
        this.newAccountButton=new JButton();
        this.deleteButton=new JButton();
        this.refreshButton=new JButton();
        this.clearSearchButton=new JButton();
        this.tablePanel=new JPanel();
        this.tableScroll=new JScrollPane();
        this.accountTable=new JXTable();
        this.topPanel=new JPanel();
        this.titleLabel=new JLabel();
        this.searchPanel=new JPanel();
        this.classLabel=new JLabel();
        this.classComboBox=new JComboBox<>();
        this.searchLabel=new JLabel();
        this.searchField=new JTextField();
        this.ownOnlyCheckBox=new JCheckBox();
        
        // The vertical gap of 5 keeps the toolbar and the table apart.
        mainPanel.setLayout(new BorderLayout(0, 5));
        
        toolBar.setFloatable(false);
        toolBar.setPreferredSize(new Dimension(897, 55));
        // Each icon must exist on the classpath under /smp1, because getResource then returns null
        // and an ImageIcon built from a null URL fails.
        newAccountButton.setIcon(new ImageIcon(getClass().getResource("/smp1/neu.png")));
        newAccountButton.setText("Neues Konto");
        newAccountButton.setFocusable(false);
        // The centred horizontal position and the bottom vertical position put each button's text
        // under its icon.
        newAccountButton.setHorizontalTextPosition(SwingConstants.CENTER);
        newAccountButton.setMaximumSize(new Dimension(95, 50));
        newAccountButton.setMinimumSize(new Dimension(95, 50));
        newAccountButton.setPreferredSize(new Dimension(95, 32));
        newAccountButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        
        // Each toolbar button hands its click to one of the small action methods at the end of the
        // class.
        newAccountButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionNewAccount(evt);
            }
        }
        );
        
        toolBar.add(newAccountButton);
        
        deleteButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png")));
        deleteButton.setText("L\u00f6schen");
        deleteButton.setFocusable(false);
        deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
        deleteButton.setMaximumSize(new Dimension(95, 50));
        deleteButton.setMinimumSize(new Dimension(95, 50));
        deleteButton.setPreferredSize(new Dimension(90, 32));
        deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionDelete(evt);
            }
        }
        );
        
        toolBar.add(deleteButton);
        
        refreshButton.setIcon(new ImageIcon(getClass().getResource("/smp1/suchen.png")));
        refreshButton.setText("Aktualisieren");
        refreshButton.setFocusable(false);
        refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
        refreshButton.setMaximumSize(new Dimension(95, 50));
        refreshButton.setMinimumSize(new Dimension(95, 50));
        refreshButton.setPreferredSize(new Dimension(150, 32));
        refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionRefresh(evt);
            }
        }
        );
        
        toolBar.add(refreshButton);
        
        clearSearchButton.setIcon(new ImageIcon(getClass().getResource("/smp1/leeren.png")));
        clearSearchButton.setText("Suche leeren");
        clearSearchButton.setFocusable(false);
        clearSearchButton.setHorizontalTextPosition(SwingConstants.CENTER);
        clearSearchButton.setMaximumSize(new Dimension(95, 50));
        clearSearchButton.setMinimumSize(new Dimension(95, 50));
        clearSearchButton.setPreferredSize(new Dimension(140, 32));
        clearSearchButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        
        clearSearchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionClearSearch(evt);
            }
        }
        );
        
        toolBar.add(clearSearchButton);
        
        mainPanel.add(toolBar, BorderLayout.NORTH);
        
        tablePanel.setLayout(new BorderLayout());
        
        // An empty placeholder model; the real columns come from the DataModel built in
        // setupTables.
        accountTable.setModel(new DefaultTableModel(new Object [][] {},
        new String [] {}));
        // Rows cannot be edited in place; changes go only through AccountDialog.
        accountTable.setEditable(false);
        
        // A release anywhere on the table goes through mouseReleasedAction to
        // accountTableMouseReleased, which checks for a double click.
        accountTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt)
            {
                mouseReleasedAction(evt);
            }
        }
        );
        
        tableScroll.setViewportView(accountTable);
        
        tablePanel.add(tableScroll, BorderLayout.CENTER);
        
        mainPanel.add(tablePanel, BorderLayout.CENTER);
        
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        // The HTML text splits the heading over two lines.
        titleLabel.setText("<html>Kontenrahmen<br>SKR03</html>");
        topPanel.add(titleLabel);
        
        searchPanel.setPreferredSize(new Dimension(320, 68));
        // Labels and their controls are added in alternating order: class label, class box, search
        // label, search field.
        searchPanel.setLayout(new FormularLayout());
        
        classLabel.setText("Kontenklasse");
        searchPanel.add(classLabel);
        
        // Up to 15 classes show in the open drop-down before it scrolls.
        classComboBox.setMaximumRowCount(15);
        
        // The class box and the own-only checkbox share actionFilterChanged, so both reload the
        // list the moment they change.
        classComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFilterChanged(evt);
            }
        }
        );
        
        searchPanel.add(classComboBox);
        
        searchLabel.setText("Suche");
        searchPanel.add(searchLabel);
        
        // Because this listens for key releases, arrow and shift keys also start a query.
        searchField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt)
            {
                searchFieldKeyReleased(evt);
            }
        }
        );
        
        searchPanel.add(searchField);
        
        topPanel.add(searchPanel);
        
        ownOnlyCheckBox.setText("nur selbst angelegte anzeigen");
        
        ownOnlyCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFilterChanged(evt);
            }
        }
        );
        
        topPanel.add(ownOnlyCheckBox);
        
        getContentPane().add(topPanel, BorderLayout.PAGE_START);
        
        // pack sizes the panel to the preferred sizes set above.
        pack();
    }//GEN-END:initComponents

    private void actionNewAccount(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionNewAccount
        this.addNewAccount();
    }//GEN-LAST:event_actionNewAccount

    private void searchFieldKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_searchFieldKeyReleased
        this.refresh();
    }//GEN-LAST:event_searchFieldKeyReleased

    private void actionDelete(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionDelete
        this.deleteAccount();
    }//GEN-LAST:event_actionDelete

    private void actionRefresh(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionRefresh
        this.refresh();
    }//GEN-LAST:event_actionRefresh

    private void actionClearSearch(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionClearSearch
        this.clearForm();
    }//GEN-LAST:event_actionClearSearch

    /**
     * Forwards every release; the double-click check is done in accountTableMouseReleased.
     */
    private void mouseReleasedAction(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mouseReleasedAction
        this.accountTableMouseReleased(evt);
    }//GEN-LAST:event_mouseReleasedAction

    // Kontenklasse oder Option "nur selbst angelegte" geändert
    private void actionFilterChanged(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFilterChanged
        this.refresh();
    }//GEN-LAST:event_actionFilterChanged
}
