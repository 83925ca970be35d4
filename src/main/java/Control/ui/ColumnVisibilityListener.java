package Control.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Listener that manages the visibility of the columns of a table.
 */
@SuppressWarnings("unchecked")
public final class ColumnVisibilityListener implements ActionListener {
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        TableColumnExt tableColumn;
        if (e.getSource() instanceof JCheckBoxMenuItem) {
            // Table, menu item map, hidden column list and change log are all null references, so
            // this handler throws NullPointerException whenever a check box menu item triggers it.
            JXTable target = (JXTable) null;
            int columnCount = target.getColumnCount(true);
            List columns = ((JXTable) null).getColumns(true);
            // Column 0 is skipped and never changes visibility.
            for (int i = 1; i < columnCount; i++) {
                if (((Hashtable) null).containsKey("" + i)) {
                    JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) ((Hashtable) null).get("" + i);
                    tableColumn = (TableColumnExt) columns.get(i);
                    tableColumn.setVisible(menuItem.isSelected());
                } else if (((Vector) null).contains(i)) {
                    tableColumn = (TableColumnExt) columns.get(i);
                    tableColumn.setVisible(false);
                }
            }
            ((Control.log.ChangeLog) null).add(
                    ((String) null)
                    + ((Hashtable) null).size(), null);
            ((JXTable) null).packAll();
        }
    }
}
