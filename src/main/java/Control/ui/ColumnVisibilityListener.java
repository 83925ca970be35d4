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

    /** die Tabelle, deren Spalten ein- und ausgeblendet werden */
    private final JXTable table;
    /** Menueeintraege je Spaltennummer (als Text) */
    private final Hashtable menuItems;
    /** Spaltennummern ohne Menueeintrag, die immer ausgeblendet bleiben */
    private final Vector hiddenColumns;
    /** Protokoll der Aenderungen */
    private final Control.log.ChangeLog changeLog;
    /** Text des Protokolleintrags, gefolgt von der Anzahl der Menueeintraege */
    private final String logText;

    public ColumnVisibilityListener(JXTable table, Hashtable menuItems, Vector hiddenColumns,
            Control.log.ChangeLog changeLog, String logText) {
        this.table = table;
        this.menuItems = menuItems;
        this.hiddenColumns = hiddenColumns;
        this.changeLog = changeLog;
        this.logText = logText;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        TableColumnExt tableColumn;
        if (e.getSource() instanceof JCheckBoxMenuItem) {
            int columnCount = table.getColumnCount(true);
            List columns = table.getColumns(true);
            // Column 0 is skipped and never changes visibility.
            for (int i = 1; i < columnCount; i++) {
                if (menuItems.containsKey("" + i)) {
                    JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) menuItems.get("" + i);
                    tableColumn = (TableColumnExt) columns.get(i);
                    tableColumn.setVisible(menuItem.isSelected());
                } else if (hiddenColumns.contains(i)) {
                    tableColumn = (TableColumnExt) columns.get(i);
                    tableColumn.setVisible(false);
                }
            }
            changeLog.add(
                    logText
                    + menuItems.size(), null);
            table.packAll();
        }
    }
}
