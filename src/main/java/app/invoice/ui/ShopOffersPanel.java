/*
 * Builds a module screen for shop offers with a search row, a toolbar and two stacked tables,
 * offers above and their sub-offers below. initData must run before reload, because it creates the
 * database session and the two DataModels that bind the tables to shop_angebote and
 * shop_angebote_sub. The listener classes reach back into the package-private fields to re-run
 * queries, edit cells or start invoice requests. Selecting an offer, or reloading, filters the
 * sub-offer model by that offer's id through loadSubOffers.
 */
package app.invoice.ui;

import Layouts.FormularLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;
import Control.database.DbQuery;
import Tools.SqlQueryBuilder;
import Tools.gui.modules.ModulePanel;
import Tools.gui.table.DataModel;
import Tools.ui.HorizontalButtonBar;
import core.AppConfig;

public final class ShopOffersPanel extends ModulePanel {
  /**
   * Package-private so the listeners can read selected ids and re-run queries; both stay null
   * until initData.
   */
  DataModel offers, offerSubs;
  /**
   * One database session, given to both models and used by OfferTableMouseListener for its record
   * writes.
   */
  DbQuery session;
  private JPanel northPanel, searchRowPanel, searchPanel, contentPanel;
  private JLabel searchLabel;
  private JTextField searchField;
  private HorizontalButtonBar toolBar;
  private JButton newSubButton;
  /**
   * Package-private because SearchFieldListener starts a reload by clicking it.
   */
  JButton refreshButton;
  private JPanel tablesPanel;
  /**
   * Package-private so OfferTableMouseListener can read the selected cell and its column name.
   */
  JXTable offerTable;
  private JXTable subTable;
  private JScrollPane offerScrollPane, subScrollPane;
  /**
   * Cleared by the first reload, which skips offers.execute while it is still set.
   */
  private boolean firstLoad = true;
  
  
  /**
   * Only builds and wires components; no data is loaded until initData, so both tables start
   * empty.
   */
  public ShopOffersPanel() {
    
    northPanel = new JPanel();
    searchRowPanel = new JPanel();
    searchPanel = new JPanel();
    searchLabel = new JLabel();
    searchField = new JTextField();
    contentPanel = new JPanel();
    toolBar = new HorizontalButtonBar();
    refreshButton = new JButton();
    newSubButton = new JButton();
    tablesPanel = new JPanel();
    offerScrollPane = new JScrollPane();
    offerTable = new JXTable();
    subScrollPane = new JScrollPane();
    subTable = new JXTable();
    
    setLayout(new BorderLayout());
    
    northPanel.setPreferredSize(new Dimension(794, 50));
    northPanel.setLayout(new BorderLayout());
    
    searchRowPanel.setLayout(new GridLayout(1, 0));
    
    searchPanel.setLayout(new FormularLayout());
    
    searchLabel.setText("Suche");
    searchPanel.add(searchLabel);
    
    searchField.addActionListener(new SearchFieldListener(this));
    searchPanel.add(searchField);
    
    searchRowPanel.add(searchPanel);
    
    northPanel.add(searchRowPanel, BorderLayout.CENTER);
    
    add(northPanel, BorderLayout.NORTH);
    
    contentPanel.setLayout(new BorderLayout());
    
    toolBar.setRollover(true);
    
    refreshButton.setIcon(new ImageIcon(getClass().getResource("/smp1/suchen.png")));
    refreshButton.setText("Aktualisieren");
    refreshButton.setToolTipText("Anzeige aktualisieren");
    refreshButton.setFocusable(false);
    refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
    refreshButton.setVerticalAlignment(SwingConstants.BOTTOM);
    refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    refreshButton.addActionListener(new RefreshListener(this));
    
    toolBar.add(refreshButton);
    
    newSubButton.setIcon(new ImageIcon(getClass().getResource("/smp1/neu.png")));
    newSubButton.setText("Neu Sub");
    newSubButton.setToolTipText("Anzeige aktualisieren");
    newSubButton.setFocusable(false);
    newSubButton.setHorizontalTextPosition(SwingConstants.CENTER);
    newSubButton.setVerticalAlignment(SwingConstants.BOTTOM);
    newSubButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    newSubButton.addActionListener(new NewSubListener(this));
    
    toolBar.add(newSubButton);
    
    contentPanel.add(toolBar, BorderLayout.NORTH);
    
    // Two rows and one column, so the offers and sub-offers tables each get half the height.
    tablesPanel.setLayout(new GridLayout(2, 1));
    
    offerScrollPane.setPreferredSize(new Dimension(350, 362));
    
    offerTable.setModel(new DefaultTableModel(new Object[][] { }, new String[] { }));
    // Cells are not edited in place; a double click opens a prompt through OfferTableMouseListener
    // instead.
    offerTable.setEditable(false);
    offerTable.addMouseListener(new OfferTableMouseListener(this));
    
    offerScrollPane.setViewportView(offerTable);
    
    tablesPanel.add(offerScrollPane);
    
    subTable.setModel(new DefaultTableModel(new Object[][] { }, new String[] { }));
    subTable.setEditable(false);
    // A double click here starts an invoice request for the selected sub-offer.
    subTable.addMouseListener(new OfferSubTableMouseListener(this));
    
    subScrollPane.setViewportView(subTable);
    
    tablesPanel.add(subScrollPane);
    
    contentPanel.add(tablesPanel, BorderLayout.CENTER);
    
    add(contentPanel, BorderLayout.CENTER);
  }
  
  
  /** {@inheritDoc} */
  @Override
  protected String getTitle(){ return "Shop-Angebote"; }
  
  
  /** {@inheritDoc} */
  @Override
  protected void initData() {
    // The same session is handed to both models below and kept in the field for the listeners.
    session = DatabaseProvider.getDatabase(DatabaseConnection.class);
    
    offers = new DataModel("ShopAngebote");
    offers.setDatabase(session);
    // The first reload only sets the filter; the model then loads by itself.
    offers.setAutoLoad(true);
    offers.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    offers.setTable(this.offerTable);
    offers.setTableName("shop_angebote", null);
    offers.addColumn("TITEL", true);
    offers.addColumn("BESCHREIBUNG", true);
    
    
    offerSubs = new DataModel("ShopAngeboteSub");
    offerSubs.setDatabase(session);
    offerSubs.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    offerSubs.setTable(this.subTable);
    offerSubs.setTableName("shop_angebote_sub", null);
    offerSubs.addColumn("BEZEICHNUNG", true);
    offerSubs.addColumn("PROGRAM", true);
    offerSubs.addColumn("VERSION", true);
    offerSubs.addColumn("PREIS", true);
    
    // Sub-offers are sorted by VERSION whenever the sub query runs.
    offerSubs.setOrderBy("VERSION");
    
    // Added last, once offerSubs exists, since each selection change calls loadSubOffers, which
    // uses it.
    offers.addSelectionListener(new OfferSelectionListener(this));
    
  }
  
  
  /** {@inheritDoc} */
  @Override
  protected void reload() {
    
    // Marks the panel busy until the matching call at the end of the method.
    AppConfig.setBusy(this, true);
    
    SqlQueryBuilder builder = new SqlQueryBuilder();
    builder.enableLimit();
    // The search text is matched against TITEL and BESCHREIBUNG with a limit enabled; the clause
    // replaces the offers filter on each reload.
    builder.addMultiFieldSearch("TITEL,BESCHREIBUNG", searchField.getText());
    offers.setFilter(builder.buildClause());
    
    // The first call only sets the filter (the model loads itself then). The sub list below still
    // loads if an offer is already selected.
    if(firstLoad){
      firstLoad = false;
    } else {
      offers.execute();
    }
    
    // Runs on every reload, the first included; without a selected offer it returns at once.
    loadSubOffers();
    
    AppConfig.setBusy(this, false);
    
  }

  
  /**
   * Loads the sub offers of the selected offer.
   */
  final void loadSubOffers(){
    
    final int i;
    // A selected id of zero or below means no offer is selected, so the sub table keeps its
    // previous rows and filter.
    if((i = offers.getSelectedId()) <= 0) return;
    
    // For example, selecting offer 7 sets the filter ID_ANGEBOT=7 and re-runs the sub-offer query.
    offerSubs.setFilter("ID_ANGEBOT=" + i);
    offerSubs.execute();
    
  }
  
}
