/*
 * Reacts to a settled selection in the accounts grid. It filters the bookings grid to the chosen
 * accounts plus the panel's booking filter, and sums the matching amounts per SOLL_HABEN side into
 * the totals fields. It then redraws the line chart from each account's STAND values over time.
 * All the state it touches lives in the owning AccountsPanel's package-private fields.
 */
package app.accounts;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.awt.BasicStroke;
import java.math.BigDecimal;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import Control.Main;
import Control.database.DbQuery;
import Tools.SqlQueryBuilder;
import Tools.util.FormatUtil;
import app.accounting.model.AccountFormat;
import app.bookkeeping.model.BookingFormat;
import app.charts.style.ChartLabels;

final class AccountSelectionListener implements ListSelectionListener
{
  private AccountsPanel owner;
  
  AccountSelectionListener(AccountsPanel parent)
  {
    this.owner = parent;
  }
  

  @Override
  public final void valueChanged(ListSelectionEvent e)
  {
    // Intermediate events while a selection is still being dragged are skipped, so the queries
    // below run once per settled selection.
    if (e.getValueIsAdjusting()) {
      return;
    }
    
    ArrayList<Integer> selectedIds = this.owner.accountsGrid.getSelectedIds();
    if (!selectedIds.isEmpty())
    {

      SqlQueryBuilder qb = new SqlQueryBuilder(BookingFormat.TABLE);
      

      // Restricts the bookings to the selected accounts, then appends the date, period and text
      // clause from buildBookingFilter.
      qb.addInCondition("ID_KONTO", selectedIds, false);
      qb.addCondition(this.owner.buildBookingFilter(), true);
      

      String selectBookings = qb.buildClause();
      
      this.owner.bookingsGrid.setFilter(selectBookings);
      // clear() is called before execute() because the filter has changed.
      this.owner.bookingsGrid.clear();
      this.owner.bookingsGrid.execute();
      

      // The builder still holds the conditions above, so the totals cover the bookings shown in
      // the grid; grouping by SOLL_HABEN gives at most one row per side.
      qb.setGroupBy("SOLL_HABEN");
      String selectTotals = qb.buildSelectColumns("SOLL_HABEN, SUM(BETRAG) AS SUMME");
      DbQuery dq = Main.getDatabase();
      dq.executeSqlLogged(selectTotals);
      
      // A side with no matching bookings returns no row and stays zero.
      BigDecimal debit = BigDecimal.ZERO;
      BigDecimal credit = BigDecimal.ZERO;
      while (dq.moveNext())
      {
        int side = dq.getInt("SOLL_HABEN");
        
        if (side == 1) {
          debit = dq.getBigDecimal("SUMME");
        }
        else if (side == 2) {
          credit = dq.getBigDecimal("SUMME");
        }
      }
      

      // Example: debit 150 and credit 200 give sum −50, shown as the formatted 50 with suffix H;
      // debit 200 and credit 150 give 50 with S; equal sides get no suffix.
      BigDecimal sum = debit.subtract(credit);
      this.owner.debitField.setText(FormatUtil.format(debit, 2));
      this.owner.creditField.setText(FormatUtil.format(credit, 2));
      

      String sumText = FormatUtil.format(sum.abs(), 2);
      if (sum.signum() > 0) {
        sumText = sumText + " S";
      }
      else if (sum.signum() < 0) {
        sumText = sumText + " H";
      }
      this.owner.sumField.setText(sumText);
    }
    
    HashMap<Object, XYSeries> series = new HashMap<>();
    

    ArrayList<Integer> accountIds = this.owner.accountsGrid.getSelectedIds();

    DbQuery dq = Main.getDatabase();
    // The chart query filters by account only, so unlike the grid it ignores the date, period and
    // text filters.
    SqlQueryBuilder qb = new SqlQueryBuilder(BookingFormat.TABLE);
    qb.addInCondition("ID_KONTO", accountIds, false);
    qb.setOrderBy("DATUM ASC, ID ASC");
    dq.executeSqlLogged(qb.buildSelectColumns("ID_KONTO, DATUM, BETRAG, STAND"));
    
    int count = 0;
    
    while (dq.moveNext())
    {
      int accountId = dq.getInt("ID_KONTO");
      Calendar date = dq.getCalendarFromDate("DATUM");
      dq.getBigDecimal("BETRAG");
      BigDecimal total = dq.getBigDecimal("STAND");
      
      XYSeries accountSeries = series.get(accountId);
      if (accountSeries == null) {
        accountSeries = new XYSeries(accountId);
        series.put(accountId, accountSeries);
      }
      
      accountSeries.add(date.getTimeInMillis(), total);
      
      count++;
    }
    
    this.owner.lineChartPanel.removeAll();
    this.owner.barChartPanel.removeAll();
    
    // count totals the rows over all accounts, so two accounts with one booking each still get a
    // chart, while fewer than two rows leave the chart tab empty.
    if (count > 1)
    {
      // Only when there is more than one account series do the account names replace the numeric
      // id keys and the legend get drawn.
      boolean setNames = series.size() > 1;
      
      XYSeriesCollection col = new XYSeriesCollection();
      

      for (Iterator iterator = series.keySet().iterator(); iterator.hasNext();) { int id = (Integer) iterator.next();
        
        XYSeries ser = series.get(id);
        if (setNames) {
          ser.setKey(AccountFormat.findById(id, true).toString());
        }
        col.addSeries(ser);
      }
      

      JFreeChart chart = ChartFactory.createTimeSeriesChart(null, "Datum", ChartLabels.getAxisLabel(), col, setNames, true, false);
      

      for (int i = 0; i < series.size(); i++) {
        chart.getXYPlot().getRenderer().setSeriesStroke(i, new BasicStroke(3.0F));
      }
      
      ChartPanel cp = new ChartPanel(chart);
      this.owner.lineChartPanel.add(cp);
    }
    
    this.owner.lineChartPanel.updateUI();
  }
}
