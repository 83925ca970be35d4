/*
 * Shows the accounts that have bookings inside a chosen booking-date range and accounting-period
 * range, narrowed by account class and by a search over number and name. Selecting accounts lists
 * their bookings with debit, credit and sum totals and draws a line chart, and selecting a booking
 * fills a detail panel. The constructor only builds the Swing layout and attaches listener objects
 * that each keep a reference to this panel. The two DataModel grids are created later, in
 * setupTables, and the listeners rely on them. reload rebuilds the account filter and resets the
 * booking side, and buildBookingFilter supplies the booking clause for the account selection
 * listener.
 */
package app.accounts;

import Layouts.FormularLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import base.TabPanel;
import Tools.ui.imagepicker.DateRangePanel;
import Tools.SqlQueryBuilder;
import Tools.data.forms.EditorLauncher;
import Tools.gui.table.DataModel;
import model.PaymentMethod;
import app.bookkeeping.core.DbSession;
import app.accounting.model.AccountFormat;
import app.bookkeeping.model.BookingFormat;

public class AccountsPanel extends TabPanel
{
  @Override
  protected final String getTabTitle()
  {
    return "Konten";
  }
  
  @Override
  protected final void setupTables()
  {
    // DbSession.init runs before DbSession.debitCreditRenderer is used further down.
    DbSession.init();
    
    // The bar chart tab built in the constructor is taken out again, so only the bookings and line
    // chart tabs remain.
    this.tabbedPane.remove(this.barChartPanel);
    
    // The class combo box is filled from all accounts; reload reads it back through
    // PaymentMethod.getSelectedValue.
    PaymentMethod.fillComboBox(AccountFormat.findAll(true), this.classComboBox);
    
    this.accountsGrid = new DataModel("Konten");
    this.accountsGrid.setTable(this.accountsTable);
    this.accountsGrid.setTableName(AccountFormat.TABLE, null);
    this.accountsGrid.setColumnTitle("NR", "Nr.");
    this.accountsGrid.setColumnWidth("NR", 65);
    this.accountsGrid.setColumnFormat("NR", 11);
    this.accountsGrid.showColumn("BEZEICHNUNG", true);
    
    // Selecting accounts filters the bookings grid, computes the totals and redraws the chart.
    this.accountsGrid.addSelectionListener(new AccountSelectionListener(this));
    
    // With view sorting off, the table keeps the grid's DATUM DESC, ID DESC order set below.
    this.bookingsTable.setSortable(false);
    
    this.bookingsGrid = new DataModel("Buchungen");
    this.bookingsGrid.setTable(this.bookingsTable);
    this.bookingsGrid.setTableName(BookingFormat.TABLE, null);
    this.bookingsGrid.showColumn("DATUM", true);
    this.bookingsGrid.setColumnWidth("DATUM", 90);
    // The SQL expression joins year and period with a hyphen, for example 2023 and 4 give 2023-4;
    // the alias JAHRPER names the result column.
    this.bookingsGrid.setColumnTitle("JAHR || '-' || PERIODE", "B.-Periode");
    this.bookingsGrid.setColumnAlias("JAHR || '-' || PERIODE", "JAHRPER");
    this.bookingsGrid.setColumnWidth("JAHR || '-' || PERIODE", 90);
    this.bookingsGrid.showColumn("BUCHUNGSTEXT", true);
    
    this.bookingsGrid.showColumn("BETRAG", true);
    this.bookingsGrid.setColumnWidth("BETRAG", 120);
    
    this.bookingsGrid.setColumnTitle("SOLL_HABEN", " ");
    this.bookingsGrid.setColumnWidth("SOLL_HABEN", 20);
    // Drawn by the session's debit/credit renderer, under a blank title in a 20-wide column.
    this.bookingsGrid.setColumnRenderer("SOLL_HABEN", DbSession.debitCreditRenderer());
    
    this.bookingsGrid.showColumn("STAND", true);
    this.bookingsGrid.setColumnFormat("STAND", 12);
    this.bookingsGrid.setColumnWidth("STAND", 120);
    
    this.bookingsGrid.addColumn("STAND_SOLL", "Gesamt Soll", false);
    this.bookingsGrid.addColumn("STAND_HABEN", "Gesamt Haben", false);
    
    // The newest bookings appear first here, while the chart query sorts oldest first.
    this.bookingsGrid.setOrderBy("DATUM DESC, ID DESC");
    
    this.bookingsGrid.addSelectionListener(new BookingSelectionListener(this));
  }

  @Override
  protected final void refresh()
  {
    reload();
  }
  
  /**
   * Nothing is reloaded on activation; the account list is filled by refresh or by a filter
   * change.
   */
  @Override
  protected final void onActivated(boolean first) {}
  
  final void reload()
  {
    // A negative value from the combo box means no class filter; 0 and above are matched against
    // KLASSE.
    int classNr = PaymentMethod.getSelectedValue(this.classComboBox);

    SqlQueryBuilder accountQuery = new SqlQueryBuilder();
    // The account search matches the typed text against NR and BEZEICHNUNG.
    accountQuery.addMultiFieldSearch("NR, BEZEICHNUNG", this.searchField.getText());
    if (classNr >= 0) {
      accountQuery.addComparison("KLASSE", "=", classNr);
    }
    
    SqlQueryBuilder bookingQuery = new SqlQueryBuilder(BookingFormat.TABLE);
    
    int periodFrom = this.startPeriod.getPeriod();
    int yearFrom = this.startPeriod.getYear();
    // A bound counts only when both period and year are positive, so a half-filled selector is
    // ignored. Year and period are compared together (JAHR * 100 + PERIODE), so a range from
    // 11/2022 to 2/2023 keeps periods 12/2022 and 1/2023.
    if ((periodFrom > 0) && (yearFrom > 0)) {
      bookingQuery.addComparison("JAHR * 100 + PERIODE", ">=", yearFrom * 100 + periodFrom);
    }
    
    int periodTo = this.endPeriod.getPeriod();
    int yearTo = this.endPeriod.getYear();
    // The upper bound is inclusive: an end of 12/2023 becomes 202312 and keeps period 12 of 2023.
    if ((periodTo > 0) && (yearTo > 0)) {
      bookingQuery.addComparison("JAHR * 100 + PERIODE", "<=", yearTo * 100 + periodTo);
    }
    
    // The booking date bounds are only added when set; SqlQueryBuilder skips an empty date.
    bookingQuery.addComparison("DATUM", ">=", this.dateRange.getFrom());
    bookingQuery.addComparison("DATUM", "<=", this.dateRange.getTo());
    
    // Only accounts whose ID appears as ID_KONTO in a booking matching the period and date bounds
    // are listed; the booking text search is not part of this subquery.
    accountQuery.addInSubquery("ID", bookingQuery.buildSelectColumns("DISTINCT(ID_KONTO)"), false);
    
    this.accountsGrid.setFilter(accountQuery.buildClause());
    this.accountsGrid.execute();
    
    // The old account selection no longer applies once the grid reloads, so the bookings grid and
    // chart are emptied until accounts are selected again.
    this.bookingsGrid.clear();
    this.lineChartPanel.removeAll();
  }
  
  /**
   * Builds the booking clause that AccountSelectionListener appends to its account condition, from
   * the current date range, period bounds and booking text, adding each bound only when it is set.
   */
  final String buildBookingFilter() { SqlQueryBuilder qb = new SqlQueryBuilder();
    qb.addComparison("DATUM", ">=", this.dateRange.getFrom());
    qb.addComparison("DATUM", "<=", this.dateRange.getTo());
    
    int periodFrom = this.startPeriod.getPeriod();
    int yearFrom = this.startPeriod.getYear();
    if ((periodFrom > 0) && (yearFrom > 0)) {
      qb.addComparison("JAHR * 100 + PERIODE", ">=", yearFrom * 100 + periodFrom);
    }
    
    int periodTo = this.endPeriod.getPeriod();
    int yearTo = this.endPeriod.getYear();
    if ((periodTo > 0) && (yearTo > 0)) {
      qb.addComparison("JAHR * 100 + PERIODE", "<=", yearTo * 100 + periodTo);
    }
    
    // Suche nach Buchungstext
    qb.addMultiFieldSearch("BUCHUNGSTEXT", this.bookingTextField.getText());
    
    // end period and date range again as a nested condition
    SqlQueryBuilder dqb = new SqlQueryBuilder();
    int periodTo2 = this.endPeriod.getPeriod();
    int yearTo2 = this.endPeriod.getYear();
    if ((periodTo2 > 0) && (yearTo2 > 0)) {
      dqb.addComparison("JAHR * 100 + PERIODE", "<=", yearTo2 * 100 + periodTo2);
    }
    dqb.addComparison("DATUM", ">=", this.dateRange.getFrom());
    dqb.addComparison("DATUM", "<=", this.dateRange.getTo());
    
    qb.addCondition(dqb.buildClause(), true);
    
    return qb.buildClause();
  }
  
  // a double click opens the booking in its form and reloads after a save
  final void bookingsTableMouseClicked(MouseEvent evt)
  {
    if (evt.getClickCount() == 2) {
      BookingFormat booking = BookingFormat.find(this.bookingsGrid.getSelectedId());
      // openEditor runs only for a booking that exists; the reload afterwards also clears the
      // bookings grid, so the accounts must be reselected.
      if ((booking != null) && EditorLauncher.openEditor(this, BookingForm.class, booking, false, null)) {
        reload();
      }
    }
  }

  private JXTable accountsTable;

  private JXTable bookingsTable;

  private JToolBar toolBar;

  /**
   * Package-private, like the other unmarked fields, so the listener classes can reach it; its
   * period and year are used only when both are positive.
   */
  PeriodSelector endPeriod;

  private JComboBox classComboBox;

  /**
   * From and To are passed to the query builders as they are; ClearSearchActionListener sets both
   * to null.
   */
  DateRangePanel dateRange;

  private JTextField bookingTextField;

  private JTextField searchField;

  /**
   * Written by AccountSelectionListener with the absolute value of debit minus credit and an S or
   * H suffix.
   */
  JTextField sumField;

  JTextField creditField;

  JTextField debitField;

  /**
   * Filled by BookingSelectionListener with the selected booking, or with null when none is found.
   */
  BookingDetailPanel detailPanel;

  private JPanel periodPanel;

  private JPanel bookingSearchPanel;

  private JLabel endLabel;

  private JButton printButton;

  private JLabel bookingSearchLabel;

  private JLabel classLabel;

  private JLabel searchLabel;

  private JLabel sumLabel;

  private JLabel creditLabel;

  private JLabel debitLabel;

  private JButton clearButton;

  private JLabel startLabel;

  PeriodSelector startPeriod;

  private JButton refreshButton;

  /**
   * Emptied by reload and on each account selection; it holds at most one ChartPanel.
   */
  JPanel lineChartPanel;

  /**
   * Laid out in the constructor but removed from the tabs in setupTables; AccountSelectionListener
   * still empties it.
   */
  JPanel barChartPanel;

  private JPanel dateRangeGroupPanel;

  private JPanel dateFilterPanel;

  private JPanel classFilterPanel;

  private JPanel totalsPanel;

  private JPanel mainPanel;

  private JPanel accountsPanel;

  private JPanel rootPanel;

  /**
   * Created in setupTables, not in the constructor, so it is null until that method runs.
   */
  DataModel accountsGrid;

  private JPanel bookingsPanel;

  private JPanel bookingsTabPanel;

  /**
   * Created in setupTables; AccountSelectionListener sets its filter on each account selection.
   */
  DataModel bookingsGrid;

  private JTabbedPane tabbedPane;

  private JScrollPane bookingsScrollPane;

  private JScrollPane accountsScrollPane;

  /**
   * Builds the widget tree only: a toolbar, the accounts list with its filters on the left, the
   * tabbed bookings area with the totals in the centre, and the date filter with the booking
   * detail on top.
   */
  public AccountsPanel()
  {
    this.rootPanel = new JPanel();
    this.toolBar = new JToolBar();
    this.refreshButton = new JButton();
    this.clearButton = new JButton();
    this.printButton = new JButton();
    this.mainPanel = new JPanel();
    this.accountsPanel = new JPanel();
    this.accountsScrollPane = new JScrollPane();
    this.accountsTable = new JXTable();
    this.classFilterPanel = new JPanel();
    this.classLabel = new JLabel();
    this.classComboBox = new JComboBox();
    this.searchLabel = new JLabel();
    this.searchField = new JTextField();
    this.bookingsPanel = new JPanel();
    this.tabbedPane = new JTabbedPane();
    this.bookingsTabPanel = new JPanel();
    this.bookingsScrollPane = new JScrollPane();
    this.bookingsTable = new JXTable();
    this.bookingSearchPanel = new JPanel();
    this.bookingSearchLabel = new JLabel();
    this.bookingTextField = new JTextField();
    this.lineChartPanel = new JPanel();
    this.barChartPanel = new JPanel();
    this.totalsPanel = new JPanel();
    this.debitLabel = new JLabel();
    this.debitField = new JTextField();
    this.creditLabel = new JLabel();
    this.creditField = new JTextField();
    this.sumLabel = new JLabel();
    this.sumField = new JTextField();
    this.dateFilterPanel = new JPanel();
    this.dateRangeGroupPanel = new JPanel();
    this.dateRange = new DateRangePanel();
    this.periodPanel = new JPanel();
    this.startLabel = new JLabel();
    this.startPeriod = new PeriodSelector();
    this.endLabel = new JLabel();
    this.endPeriod = new PeriodSelector();
    this.detailPanel = new BookingDetailPanel();
    
    // The vertical gap of 5 separates the toolbar from the main area.
    this.rootPanel.setLayout(new BorderLayout(0, 5));
    
    this.toolBar.setFloatable(false);
    this.toolBar.setPreferredSize(new Dimension(897, 55));
    
    // Icons load from the classpath by absolute resource path.
    this.refreshButton.setIcon(new ImageIcon(getClass().getResource("/smp1/suchen.png")));
    this.refreshButton.setText("Aktualisieren");
    this.refreshButton.setFocusable(false);
    this.refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.refreshButton.setMaximumSize(new Dimension(95, 50));
    this.refreshButton.setMinimumSize(new Dimension(95, 50));
    this.refreshButton.setPreferredSize(new Dimension(150, 32));
    this.refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    
    // Each toolbar listener keeps this panel so it can call back into it.
    this.refreshButton.addActionListener(new RefreshActionListener(this));
    
    this.toolBar.add(this.refreshButton);
    
    this.clearButton.setIcon(new ImageIcon(getClass().getResource("/smp1/leeren.png")));
    this.clearButton.setText("Suche leeren");
    this.clearButton.setFocusable(false);
    this.clearButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.clearButton.setMaximumSize(new Dimension(95, 50));
    this.clearButton.setMinimumSize(new Dimension(95, 50));
    this.clearButton.setPreferredSize(new Dimension(140, 32));
    this.clearButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    
    this.clearButton.addActionListener(new ClearSearchActionListener(this));
    
    this.toolBar.add(this.clearButton);
    
    this.printButton.setIcon(new ImageIcon(getClass().getResource("/smp1/drucken.png")));
    this.printButton.setText("Drucken");
    this.printButton.setFocusable(false);
    this.printButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.printButton.setMaximumSize(new Dimension(95, 50));
    this.printButton.setMinimumSize(new Dimension(95, 50));
    this.printButton.setPreferredSize(new Dimension(140, 32));
    this.printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    
    this.printButton.addActionListener(new PrintActionListener(this));
    
    this.toolBar.add(this.printButton);
    
    this.rootPanel.add(this.toolBar, "North");
    
    this.mainPanel.setLayout(new BorderLayout());
    
    this.accountsPanel.setBorder(BorderFactory.createTitledBorder("Verwendete Konten im gewählten Zeitraum"));
    this.accountsPanel.setLayout(new BorderLayout());
    
    // In the West region BorderLayout uses only the preferred width, so the height 2 does not
    // matter and the list is 300 wide.
    this.accountsScrollPane.setPreferredSize(new Dimension(300, 2));
    
    // An empty model with no rows or columns until the grid is configured.
    this.accountsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
    this.accountsTable.setEditable(false);
    this.accountsScrollPane.setViewportView(this.accountsTable);
    
    this.accountsPanel.add(this.accountsScrollPane, "West");
    
    this.classFilterPanel.setLayout(new FormularLayout());
    
    this.classLabel.setText("Kontenklasse");
    this.classFilterPanel.add(this.classLabel);
    
    this.classComboBox.setMaximumRowCount(15);
    // Every change of the class selection reloads the accounts.
    this.classComboBox.addActionListener(new ClassFilterActionListener(this));
    
    this.classFilterPanel.add(this.classComboBox);
    
    this.searchLabel.setText("Suche");
    this.classFilterPanel.add(this.searchLabel);
    
    // Every key release, including arrow or shift keys, reruns reload and its queries.
    this.searchField.addKeyListener(new SearchKeyListener(this));
    
    this.classFilterPanel.add(this.searchField);
    
    // "First" is the value of BorderLayout.PAGE_START, so the filters sit above the list.
    this.accountsPanel.add(this.classFilterPanel, "First");
    
    this.mainPanel.add(this.accountsPanel, "West");
    
    this.bookingsPanel.setBorder(BorderFactory.createTitledBorder("Buchungen im Zeitraum auf gewählte Konten"));
    this.bookingsPanel.setLayout(new BorderLayout());
    
    this.bookingsTabPanel.setLayout(new BorderLayout());
    
    this.bookingsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
    this.bookingsTable.setEditable(false);
    this.bookingsTable.addMouseListener(new MouseReleaseAdapter(this));
    
    this.bookingsScrollPane.setViewportView(this.bookingsTable);
    
    this.bookingsTabPanel.add(this.bookingsScrollPane, "Center");
    
    FormularLayout bookingSearchLayout = new FormularLayout();
    bookingSearchLayout.setLabelWidth(150);
    this.bookingSearchPanel.setLayout(bookingSearchLayout);
    
    this.bookingSearchLabel.setText("Suche nach Buchungstext");
    this.bookingSearchPanel.add(this.bookingSearchLabel);
    this.bookingSearchPanel.add(this.bookingTextField);
    
    this.bookingTextField.addKeyListener(new BookingTextKeyListener(this));
    this.bookingsTabPanel.add(this.bookingSearchPanel, "First");
    
    this.tabbedPane.addTab("Buchungen", this.bookingsTabPanel);
    
    this.lineChartPanel.setLayout(new BorderLayout());
    this.tabbedPane.addTab("Verlauf", new ImageIcon(getClass().getResource("/ico/chart_line.png")), this.lineChartPanel);
    this.barChartPanel.setLayout(new BorderLayout());
    this.tabbedPane.addTab("Balken", new ImageIcon(getClass().getResource("/ico/chart_bar.png")), this.barChartPanel);
    this.bookingsPanel.add(this.tabbedPane, "Center");
    
    this.totalsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
    
    this.debitLabel.setText("Soll");
    this.totalsPanel.add(this.debitLabel);
    
    // The totals fields are read-only; only AccountSelectionListener writes them.
    this.debitField.setEditable(false);
    this.debitField.setPreferredSize(new Dimension(100, 20));
    this.totalsPanel.add(this.debitField);
    
    this.creditLabel.setText("Haben");
    this.totalsPanel.add(this.creditLabel);
    
    this.creditField.setEditable(false);
    this.creditField.setPreferredSize(new Dimension(100, 20));
    this.totalsPanel.add(this.creditField);
    
    this.sumLabel.setText("Summe");
    this.totalsPanel.add(this.sumLabel);
    
    this.sumField.setEditable(false);
    this.sumField.setPreferredSize(new Dimension(100, 20));
    this.totalsPanel.add(this.sumField);
    
    this.bookingsPanel.add(this.totalsPanel, "First");
    
    this.mainPanel.add(this.bookingsPanel, "Center");
    
    this.rootPanel.add(this.mainPanel, "Center");
    
    // The content pane gets the root panel in its centre and, further down, the date filter above
    // it.
    getContentPane().add(this.rootPanel, "Center");
    
    this.dateFilterPanel.setPreferredSize(new Dimension(523, 200));
    this.dateFilterPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    
    this.dateRangeGroupPanel.setBorder(BorderFactory.createTitledBorder("Zeitraum eingrenzen"));
    this.dateRangeGroupPanel.setPreferredSize(new Dimension(500, 165));
    // AbsoluteConstraints take x, y, width and height; -1 keeps the component's preferred size.
    this.dateRangeGroupPanel.setLayout(new AbsoluteLayout());
    
    this.dateRange.setLabel("Buchungsdatum");
    
    this.dateRangeGroupPanel.add(this.dateRange, new AbsoluteConstraints(10, 10, -1, -1));
    
    FormularLayout periodLayout = new FormularLayout();
    periodLayout.setLabelWidth(30);
    this.periodPanel.setLayout(periodLayout);
    
    this.startLabel.setText("von");
    this.periodPanel.add(this.startLabel);
    
    this.startPeriod.setPreferredSize(new Dimension(200, 30));
    this.periodPanel.add(this.startPeriod);
    
    this.endLabel.setText("bis");
    this.periodPanel.add(this.endLabel);
    
    this.periodPanel.add(this.endPeriod);
    
    // The period selectors sit 80 below the top of the date range group, in a fixed 340 by 70 box.
    this.dateRangeGroupPanel.add(this.periodPanel, new AbsoluteConstraints(0, 80, 340, 70));
    
    this.dateFilterPanel.add(this.dateRangeGroupPanel);
    
    this.detailPanel.setPreferredSize(new Dimension(360, 170));
    this.dateFilterPanel.add(this.detailPanel);
    
    getContentPane().add(this.dateFilterPanel, "First");
    
    // Sizes the container to the preferred sizes set above.
    pack();
  }

}
