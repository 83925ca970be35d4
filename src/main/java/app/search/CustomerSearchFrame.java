package app.search;

import base.TabPanel;

import Tools.gui.table.DataModel;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

/**
 * Testformular fuer die Adresssuche mit Zeitmessung
 */
public class CustomerSearchFrame extends TabPanel {

    /**
     * das Suchfeld, in welchem der Suchbegriff eingegeben wird
     */
    JTextField searchField;
    private JButton benchmarkButton;
    private JPanel searchPanel;
    /** zeigt anzahl ergebnisse an */
    JLabel countLabel;
    private JScrollPane tableScroll;
    /**
     * die Tabelle mit den Adressen, welche zum Suchbegriff passen
     */
    private JXTable resultTable;

    DataModel dataSet;

    /**
     * Erzeugt das Formular
     */
    public CustomerSearchFrame() {
        // Components are created first and then wired and added in the steps below.
        tableScroll = new JScrollPane();
        resultTable = new JXTable();
        searchPanel = new JPanel();
        searchField = new JTextField();
        benchmarkButton = new JButton();
        countLabel = new JLabel();

        // Starts with an empty model of no rows and no columns. The real columns come from the
        // data model set up in setupTables.
        resultTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        resultTable.setEditable(false);
        resultTable.addMouseListener(new ResultTableMouseListener(this));
        tableScroll.setViewportView(resultTable);
        getContentPane().add(tableScroll, BorderLayout.CENTER);

        searchPanel.setLayout(new BorderLayout());
        // Pressing Enter in the search field runs findCustomers.
        searchField.addActionListener(new SearchActionListener(this));
        searchPanel.add(searchField, BorderLayout.CENTER);

        benchmarkButton.setText("Test");
        // Runs the fixed benchmark, which does not use the search field.
        benchmarkButton.addActionListener(new BenchmarkActionListener(this));
        searchPanel.add(benchmarkButton, BorderLayout.LINE_END);

        getContentPane().add(searchPanel, BorderLayout.PAGE_START);

        countLabel.setText("-");
        getContentPane().add(countLabel, BorderLayout.PAGE_END);

        // Sizes the panel after all components have been added.
        pack();
    }//end constructor

    /**
     * sucht nach dem eingegebenen Begriff und zeigt die Anzahl der Treffer an
     */
    void findCustomers() {
        // An empty search text gives the pattern '%%', which matches every row whose name is not
        // null.
        String searchString = searchField.getText();
        //hochkommas verdoppeln, damit der suchbegriff den filter nicht aufbricht
        String filter = "name like ('%" + searchString.replace("'", "''") + "%')";
        // dataSet is set only in setupTables, so this needs setupTables to have run first.
        dataSet.setFilter(filter);
        //starte zeitmessung
        CustomerBenchmark.startTimer();
        dataSet.execute();
        CustomerBenchmark.reportElapsed();
        // Shows the row count after the load, so the label stays stale if the load fails.
        countLabel.setText("Anzahl: " + dataSet.getRowCount());
    }//end method

    @Override
    protected final String getTabTitle() {
        return "Test"; //$NON-NLS-1$
    }

    @Override
    protected final void setupTables() {
        // Binds the model to the result table and the shared connection. The columns below are
        // what the table will display.
        this.dataSet = new DataModel("Test");
        dataSet.setTable(resultTable);
        dataSet.setTableName(CustomerBenchmark.tableName, null);
        dataSet.setDatabase(CustomerBenchmark.getConnection());
        this.dataSet.addColumn("VORNAME", true);//$NON-NLS-1$
        this.dataSet.addColumn("NAME", true);//$NON-NLS-1$
        this.dataSet.addColumn("STRASSE", true);//$NON-NLS-1$
        this.dataSet.addColumn("PLZ", true);//$NON-NLS-1$
        this.dataSet.addColumn("ORT", true);//$NON-NLS-1$
        this.dataSet.addColumn("TEL", true);//$NON-NLS-1$

    }

    @Override
    protected final void refresh() {
    }

    @Override
    protected final void onActivated(final boolean first) {
    }

}//end class
