/*
 * Lets the user change one cell of the orders table by double-clicking it: the current text is
 * offered in an input prompt, and a changed answer is written to the selected order's record
 * through a RecordBuilder, after which the orders query runs again to show it.
 */
package app.invoice.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXTable;

import Control.database.RecordBuilder;
import Tools.ui2.Dialogs;
import Tools.util.StringUtils;

final class OrderTableMouseListener extends MouseAdapter {
  private ShopOrdersPanel owner;

  OrderTableMouseListener(final ShopOrdersPanel owner) {
    this.owner = owner;
  }

  /** {@inheritDoc} */
  @Override
  public final void mouseReleased(final MouseEvent e) {

    final JXTable table;
    final int row, col;
    final int id;
    final String table_name;
    final String val, col_name, result;

    if(e.getClickCount() != 2) return;

    table = owner.orderTable;

    // Stops when no cell is selected or the selected order id is zero or below.
    if((col = table.getSelectedColumn()) < 0
    || (row = table.getSelectedRow()) < 0
    || (id = owner.orders.getSelectedId()) <= 0) return;

    table_name = owner.orders.getTableName();

    // String.valueOf turns a null cell into the text "null", which the prompt then shows.
    val = String.valueOf(table.getValueAt(row, col));
    col_name = table.getColumnName(col);

    result = Dialogs.promptInput(null, table_name + " -> " + col_name + ": Wert ändern", val);
    // A cancelled prompt gives null; an answer equalsAny finds equal to the old text writes
    // nothing.
    if(result == null || StringUtils.equalsAny(val, false, new String[] { result })) return;

    // The column name from the table header is used as the field name in shop_bestellung.
    final RecordBuilder b = new RecordBuilder(id, table_name);
    b.setValue(col_name, result);
    b.setDatabase(owner.session);
    // Value and database are set first, then getId is called; its return value is not kept.
    b.getId();

    owner.orders.execute();

  }
}
