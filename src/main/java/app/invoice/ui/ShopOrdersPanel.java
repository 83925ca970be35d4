/*
 * Builds a module screen listing shop orders from shop_bestellung in one table, with a search row
 * and a toolbar for refresh, delete and invoice creation. initData creates the database session
 * and the orders DataModel and must run before reload, which turns the search text into a filter
 * over the name, address and mail columns. The listeners reach the package-private orders model,
 * table, session and refresh button to delete a row, import an order as an invoice, edit a cell or
 * run the search again.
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

public final class ShopOrdersPanel extends ModulePanel {
  
  /**
   * Package-private so the listeners can read the selected id and re-run the query; null until
   * initData.
   */
  DataModel orders;
  
  /**
   * Session used by OrderDeleteListener for its DELETE and by OrderTableMouseListener for record
   * writes.
   */
  DbQuery session;
  
  private JPanel northPanel,
  searchRowPanel,
  searchPanel,
  contentPanel;
  
  private JLabel searchLabel;
  
  private JTextField searchField;
  
  private JScrollPane orderScrollPane;
  
  /**
   * Package-private so OrderTableMouseListener can read the selected cell and its column name.
   */
  JXTable orderTable;
  
  private HorizontalButtonBar toolBar;
  
  private JButton deleteButton, invoiceButton;
  
  /**
   * Package-private because OrderSearchListener starts a reload by clicking it.
   */
  JButton refreshButton;
  
  /**
   * Cleared by the first reload, which skips orders.execute while it is still set.
   */
  private boolean firstLoad = true;
  
  /*==--     CONSTRUCTORS     --==*/
  public ShopOrdersPanel() {
    
    northPanel = new JPanel();
    searchRowPanel = new JPanel();
    searchPanel = new JPanel();
    searchLabel = new JLabel();
    searchField = new JTextField();
    contentPanel = new JPanel();
    orderScrollPane = new JScrollPane();
    orderTable = new JXTable();
    toolBar = new HorizontalButtonBar();
    refreshButton = new JButton();
    deleteButton = new JButton();
    invoiceButton = new JButton();
    
    setLayout(new BorderLayout());
    
    // 50 pixels tall, as in the offers panel: room for the search row above the orders table.
    northPanel.setPreferredSize(new Dimension(794, 50));
    northPanel.setLayout(new BorderLayout());
    
    searchRowPanel.setLayout(new GridLayout(1, 0));
    
    searchPanel.setLayout(new FormularLayout());
    
    searchLabel.setText("Suche");
    searchPanel.add(searchLabel);
    
    // Enter in the search field reloads through the refresh button.
    searchField.addActionListener(new OrderSearchListener(this));
    searchPanel.add(searchField);
    
    searchRowPanel.add(searchPanel);
    
    northPanel.add(searchRowPanel, BorderLayout.CENTER);
    
    add(northPanel, BorderLayout.NORTH);
    
    contentPanel.setLayout(new BorderLayout());
    
    // The table sits in the CENTER of contentPanel and takes the space left below the toolbar.
    orderScrollPane.setPreferredSize(new Dimension(350, 362));
    
    orderTable.setModel(new DefaultTableModel(new Object[][] { }, new String[] { }));
    // Cells are not edited in place; a double click opens a prompt through OrderTableMouseListener
    // instead.
    orderTable.setEditable(false);
    orderTable.addMouseListener(new OrderTableMouseListener(this));
    
    orderScrollPane.setViewportView(orderTable);
    
    contentPanel.add(orderScrollPane, BorderLayout.CENTER);
    
    toolBar.setRollover(true);
    
    refreshButton.setIcon(new ImageIcon(getClass().getResource("/smp1/suchen.png")));
    refreshButton.setText("Aktualisieren");
    refreshButton.setToolTipText("Anzeige aktualisieren");
    refreshButton.setFocusable(false);
    refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
    refreshButton.setVerticalAlignment(SwingConstants.BOTTOM);
    refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    // Refresh goes to reload, which applies the search text as a new filter.
    refreshButton.addActionListener(new OrderRefreshListener(this));
    
    toolBar.add(refreshButton);
    
    deleteButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png")));
    deleteButton.setText("Löschen");
    deleteButton.setToolTipText("Anzeige aktualisieren");
    deleteButton.setFocusable(false);
    deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
    deleteButton.setVerticalAlignment(SwingConstants.BOTTOM);
    deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    // Delete asks for confirmation, then removes the selected order and re-runs the query.
    deleteButton.addActionListener(new OrderDeleteListener(this));
    
    toolBar.add(deleteButton);
    
    invoiceButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png")));
    invoiceButton.setText("Rechnung erstellen");
    invoiceButton.setToolTipText("Anzeige aktualisieren");
    invoiceButton.setFocusable(false);
    invoiceButton.setHorizontalTextPosition(SwingConstants.CENTER);
    invoiceButton.setVerticalAlignment(SwingConstants.BOTTOM);
    invoiceButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    // Creates an invoice from the selected order and shows its number.
    invoiceButton.addActionListener(new OrderInvoiceListener(this));
    
    toolBar.add(invoiceButton);
    
    contentPanel.add(toolBar, BorderLayout.NORTH);
    
    add(contentPanel, BorderLayout.CENTER);
    
  }
  
  /*==--     METHODS     --==*/

  
  /** {@inheritDoc} */
  @Override
  protected String getTitle() { return "Shop-\nBestellungen"; }

  
  /** {@inheritDoc} */
  @Override
  protected void initData() {
    
    // Kept in the field for the delete and cell-editing listeners.
    session = DatabaseProvider.getDatabase(DatabaseConnection.class);
    
    orders = new DataModel("ShopBestellungen");
    // The model gets its database from a second getDatabase call, not from the session field set
    // above.
    orders.setDatabase(DatabaseProvider.getDatabase(DatabaseConnection.class));
    // The first reload only sets the filter; the model then loads by itself.
    orders.setAutoLoad(true);
    orders.setTable(orderTable);
    orders.setTableName("shop_bestellung", null);
    // Columns added in this order; reload searches exactly the eight that follow datum_register.
    orders.addColumn("datum_register", true);
    orders.addColumn("FIRMA", true);
    orders.addColumn("NAME", true);
    orders.addColumn("VORNAME", true);
    orders.addColumn("STRASSE", true);
    orders.addColumn("PLZ", true);
    orders.addColumn("ORT", true);
    orders.addColumn("LAND", true);
    orders.addColumn("MAIL", true);
    
    // Selection changes go to OrderSelectionListener, which takes no action on them.
    orders.addSelectionListener(new OrderSelectionListener(this));
    
  }

  
  /** {@inheritDoc} */
  @Override
  protected void reload() {
    
    // Marks the panel busy until the matching call at the end of the method.
    AppConfig.setBusy(this, true);
    
    SqlQueryBuilder builder = new SqlQueryBuilder();
    builder.enableLimit();
    // The search text is matched against the eight name, address and mail columns with a limit
    // enabled; the clause replaces the orders filter on each reload.
    builder.addMultiFieldSearch("FIRMA,NAME,VORNAME,STRASSE,PLZ,ORT,LAND,MAIL", searchField.getText());
    orders.setFilter(builder.buildClause());
    
    // The first call only installs the filter (the model loads itself then); later calls run the
    // query.
    if(firstLoad){
      firstLoad = false;
    } else {
      orders.execute();
    }
    
    // Clears the busy state set at the start, after the query, if any, has run.
    AppConfig.setBusy(this, false);
    
  }

  
}
