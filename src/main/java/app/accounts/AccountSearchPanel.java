package app.accounts;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

import Tools.gui.table.DataModel;
import Tools.SqlQueryBuilder;
import Tools.util.FormatUtil;
import app.accounting.model.AccountFormat;
import app.bookkeeping.model.BookingFormat;

/**
 * Panel, das die Kontensuche ermöglicht.
 */
public final class AccountSearchPanel extends JPanel {
    private JCheckBox usedOnlyCheckBox;
    private JXTable resultTable;
    private JScrollPane tableScroll;
    // Liste mit Suchergebnis
    DataModel resultList;
    // Flag, gibt an, ob die Ergebnisliste bereits initialisiert wurde
    private boolean initialized=false;
    // ausgewählter Steuersatz (oder null)
    BigDecimal taxRate;
    // Suchtext
    String searchText;
    // ausgewählte Klassen
    ArrayList classes;
    // Listener, der benachrichtigt werden soll, wenn der Benutzer ein Konto ausgewählt hat
    // oder die Auswahl eines Kontos aufhebt
    AccountSearchListener selectionListener;


    /**
     * Parameterloser Konstruktor
     */
    public AccountSearchPanel() {
        initComponents();
    }


    // Tabelle des Suchpanels initialisieren
    private void setupSearchTable() {
        ListSelectionListener listener=new ListSelectionListener() {
            @Override
            public final void valueChanged(ListSelectionEvent event) {
                AccountSearchPanel.this.accountSelected(event);
            }
        };
        this.resultList=new DataModel("KontoSuchListe");
        this.resultList.setTable(this.resultTable);
        this.resultList.setTableName(AccountFormat.TABLE, null);
        this.resultList.addSelectionListener(listener);
        this.resultList.addColumn(AccountFormat.FIELDS, true);
        this.resultList.setColumnTitle("NR", "Nr.");
        this.resultList.setColumnWidth("NR", 65);
        this.resultList.showColumn("BEZEICHNUNG", true);
        this.resultList.setColumnFormat("NR", 11);
    }


    /**
     * Sucht Konten nach eingegebenem Filter durch.
     * @param searchText    Suchtext; eine darin erkannte Zahl wird als Anfang der Kontonummer gesucht
     * @param taxRate       Steuersatz; Konto muss diesen Steuersatz haben
     * @param classes       Klassen, aus denen das Konto stammen muss
     */
    public final void search(String searchText, BigDecimal taxRate, ArrayList classes) {
        this.taxRate=taxRate;
        this.searchText=searchText;
        this.classes=classes;
        // Builds the table model only once; a second setup would add the selection listener and
        // columns again.
        if (!this.initialized) {
            this.setupSearchTable();
            this.initialized=true;
        }
        // Query erzeugen
        SqlQueryBuilder query=new SqlQueryBuilder();
        // numerischen Suchwert ermitteln
        BigDecimal searchNumber=FormatUtil.parseDecimal(searchText, 0, true);
        if (searchNumber!=null) {
            int i=searchNumber.intValue();
            query.addComparison("NR", "LIKE", i+"%");
        }
        // Steuersatz
        if (taxRate!=null) query.addComparison("STEUERSATZ", "=", taxRate);
        // Kontenklasse
        query.addInCondition("KLASSE", classes, true);
        // Suchoption "nur bereits verwendete Konten" ergänzen
        if (this.usedOnlyCheckBox.isSelected()) {
            // Limits results to accounts that have at least one booking.
            query.addInSubquery("ID", "SELECT DISTINCT(ID_KONTO) FROM "+BookingFormat.TABLE, false);
        }
        this.resultList.setFilter(query.buildClause());
        this.resultList.execute();
    }

    // Aktuelle Auswahl in der Liste verändert
    private void accountSelected(ListSelectionEvent event) {
        // Ignores intermediate events while a selection is still being dragged; without a listener
        // nothing is looked up.
        if (!event.getValueIsAdjusting() && this.selectionListener!=null) {
            int accountId=this.resultList.getSelectedId();
            // With no row selected or no account found, the listener can receive null, which also
            // means "selection cleared".
            AccountFormat account=AccountFormat.findById(accountId, true);
            this.selectionListener.accountSelected(account);
        }
    }


    /**
     * Setzt einen Listener für die Auswahl eines Kontos
     * @param listener  Listener; bei null wird die Auswahl in der Liste aufgehoben
     */
    public final void setSelectionListener(AccountSearchListener listener) {
        this.selectionListener=listener;
        // Clearing the selection is only possible once the first search has built the list.
        if (this.resultList!=null && listener==null) this.resultList.clearSelection();
    }


    private void initComponents() {//GEN-BEGIN:initComponents
        this.tableScroll=new JScrollPane();
        this.resultTable=new JXTable();
        this.usedOnlyCheckBox=new JCheckBox();
        
        setBorder(BorderFactory.createTitledBorder("Konto-Suche"));
        setLayout(new BorderLayout());
        
        resultTable.setModel(new DefaultTableModel(new Object [][] {},
        new String [] {}));
        resultTable.setEditable(false);
        
        tableScroll.setViewportView(resultTable);
        
        add(tableScroll, BorderLayout.CENTER);
        
        usedOnlyCheckBox.setText("nur bereits verwendete Konten anzeigen");
        usedOnlyCheckBox.setFocusable(false);
        
        usedOnlyCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onlyUsedChanged(evt);
            }
        }
        );
        
        add(usedOnlyCheckBox, BorderLayout.NORTH);
        
    }//GEN-END:initComponents

    private void onlyUsedChanged(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onlyUsedChanged
        // Repeats the last search with the new checkbox state; before any search, search() runs
        // with null values.
        this.search(this.searchText, this.taxRate, this.classes);
    }//GEN-LAST:event_onlyUsedChanged


}
