package Tools.gui.table;

import Control.Main;
import Control.database.DbQuery;

import Tools.ui2.Dialogs;
import Tools.util.FormatUtil;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import model.PaymentMethod;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Zeigt die Zeilen einer Datenbanktabelle in einer JXTable. Jede Zeile traegt die ID ihres
 * Datensatzes (verborgene erste Spalte); die Spalten sind Spaltennamen oder SQL-Ausdruecke.
 */
public final class DataModel {

    /** Format: Kontonummer (ganze Zahl ohne Tausenderpunkte) */
    private static final int FORMAT_NUMBER = 11;
    /** Format: Betrag mit zwei Nachkommastellen */
    private static final int FORMAT_AMOUNT = 12;

    /**
     * One query column: expression is the SQL text, alias its AS name, title the header.
     */
    private static final class Column {
        final String expression;
        String title;
        String alias;
        boolean visible = true;
        /**
         * -1 keeps the table's default width; only values above 0 are applied.
         */
        int width = -1;
        /**
         * 0 means no formatting; only FORMAT_NUMBER and FORMAT_AMOUNT are applied.
         */
        int format;
        TableCellRenderer renderer;

        Column(String expression) {
            this.expression = expression;
        }
    }

    private final ArrayList<Column> columns = new ArrayList<>();
    private final DefaultTableModel model = new DefaultTableModel() {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private JXTable table;
    private String readTable;
    private String writeTable;
    private DbQuery database;
    private String filter;
    private String orderBy;
    private boolean autoLoad;
    /**
     * -1 means not set. It is kept so setTable can apply it when the table arrives later.
     */
    private int selectionMode = -1;
    /**
     * Set after the first execute; it limits automatic loading to the first filter.
     */
    private boolean loaded;
    private final ArrayList<ChangeListener> changeListeners = new ArrayList<>();

    /** @param key Name der Liste */
    public DataModel(String key) {
    }

    public void setTable(JXTable table) {
        this.table = table;
        table.setModel(model);
        table.setEditable(false);
        if (selectionMode >= 0) {
            table.setSelectionMode(selectionMode);
        }
    }

    /**
     * @param read  Tabelle oder Sicht, aus der gelesen wird
     * @param write Tabelle, in der geloescht wird (null = dieselbe)
     */
    public void setTableName(String read, String write) {
        this.readTable = read;
        // Without a write table, deletes go to the table that is read.
        this.writeTable = write == null ? read : write;
    }

    public void setDatabase(DbQuery database) {
        this.database = database;
    }

    private DbQuery db() {
        // Without its own connection, the list uses the main database.
        return database == null ? Main.getDatabase() : database;
    }

    /** die Spalte mit diesem Ausdruck oder Titel; eine neue, wenn es keine gibt */
    private Column column(String expression) {
        for (Column c : columns) {
            // Matches on expression or title, so addColumn("NAME", "Name", true) followed by
            // showColumn("Name", false) changes the same column. A name that matches nothing adds
            // a new SQL column.
            if (c.expression.equals(expression) || expression.equals(c.title)) {
                return c;
            }
        }
        Column c = new Column(expression);
        columns.add(c);
        return c;
    }

    /** fuegt Spalten hinzu; mehrere Spaltennamen sind durch Kommas getrennt */
    public void addColumn(String expression, boolean visible) {
        // Text with "(" is kept whole because commas inside a function call do not separate
        // columns. For example, "NAME, PLZ" gives two columns, "COALESCE(A,B)" gives one.
        for (String part : expression.contains("(") ? new String[] {expression} : expression.split(",")) {
            column(part.trim()).visible = visible;
        }
    }

    public void addColumn(String expression, String title, boolean visible) {
        Column c = column(expression);
        c.title = title;
        c.visible = visible;
    }

    /** zeigt die Spalte an oder verbirgt sie (sie wird bei Bedarf hinzugefuegt) */
    public void showColumn(String expression, boolean visible) {
        column(expression).visible = visible;
    }

    public void setColumnTitle(String expression, String title) {
        column(expression).title = title;
    }

    public void setColumnWidth(String expression, int width) {
        column(expression).width = width;
    }

    /** @param format 11 = Kontonummer, 12 = Betrag */
    public void setColumnFormat(String expression, int format) {
        column(expression).format = format;
    }

    public void setColumnAlias(String expression, String alias) {
        column(expression).alias = alias;
    }

    public void setColumnRenderer(String expression, TableCellRenderer renderer) {
        column(expression).renderer = renderer;
    }

    /** zeigt statt der Nummern der Spalte die Namen der Eintraege */
    public void setValueLabels(String expression, List<PaymentMethod> labels) {
        column(expression).renderer = new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                String text = value == null ? "" : value.toString();
                for (PaymentMethod label : labels) {
                    // Only numeric values are translated, and if several labels share an id the
                    // last one wins. Other values show their toString text.
                    if (value instanceof Number && label.id == ((Number) value).intValue()) {
                        text = label.name;
                    }
                }
                setText(text);
            }
        };
    }

    /** die Zellen erhalten ihre Tooltips vom Lieferanten */
    public void setTooltipProvider(TooltipProvider provider) {
        // setTable must be called first. Each call adds another motion listener.
        table.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Row and column are view indexes, so they change with sorting and hidden columns.
                table.setToolTipText(provider.toTooltip(table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint())));
            }
        });
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** @param filter Bedingung ohne WHERE; leer = alle Zeilen (mit setAutoLoad: laedt beim ersten Mal) */
    public void setFilter(String filter) {
        this.filter = filter;
        // Only the first filter loads automatically; later filter changes need execute().
        if (autoLoad && !loaded) {
            execute();
        }
    }

    /** die Liste laedt sich selbst, sobald sie ihren ersten Filter erhaelt */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /** @param mode Auswahl-Art der Tabelle (ListSelectionModel), auch vor setTable */
    public void setSelectionMode(int mode) {
        selectionMode = mode;
        if (table != null) {
            table.setSelectionMode(mode);
        }
    }

    /** wird nach jedem Laden und bei jeder neuen Auswahl benachrichtigt */
    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
        // setTable must be called first. The listener fires on every selection change and, through
        // changeListeners, after each load.
        table.getSelectionModel().addListSelectionListener(e -> listener.stateChanged(new ChangeEvent(this)));
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    /** liest die Zeilen neu */
    public void execute() {
        // ID is always read first and becomes the hidden model column 0, so readTable must have an
        // ID column.
        StringBuilder sql = new StringBuilder("SELECT ID");
        Vector<String> header = new Vector<>();
        header.add("ID");
        for (Column c : columns) {
            sql.append(", ").append(c.expression);
            if (c.alias != null) {
                sql.append(" AS ").append(c.alias);
            }
            // The header is the title if set, otherwise the alias, otherwise the expression.
            header.add(c.title != null ? c.title : c.alias != null ? c.alias : c.expression);
        }
        sql.append(" FROM ").append(readTable);
        // A null or blank filter loads all rows.
        if (filter != null && !filter.trim().isEmpty()) {
            sql.append(" WHERE ").append(filter);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        DbQuery db = db();
        db.executeSqlLogged(sql.toString());
        Vector<Vector<Object>> rows = new Vector<>();
        while (db.moveNext()) {
            Vector<Object> row = new Vector<>();
            // The header has one entry more than columns (the ID), so positions 1 to columns+1 are
            // read. Position 1 is ID.
            for (int i = 1; i <= header.size(); i++) {
                row.add(db.getObjectAt(i));
            }
            rows.add(row);
        }
        // Replacing the data rebuilds the table columns and drops widths, renderers and hiding, so
        // applyColumns must follow.
        model.setDataVector(rows, header);
        applyColumns();
        loaded = true;
        for (ChangeListener l : changeListeners) {
            l.stateChanged(new ChangeEvent(this));
        }
    }

    private void applyColumns() {
        // Includes hidden columns. Index i+1 skips the ID column at 0.
        List<TableColumn> all = table.getColumns(true);
        ((TableColumnExt) all.get(0)).setVisible(false);
        for (int i = 0; i < columns.size(); i++) {
            Column c = columns.get(i);
            TableColumnExt ext = (TableColumnExt) all.get(i + 1);
            if (c.width > 0) {
                ext.setPreferredWidth(c.width);
            }
            if (c.renderer != null) {
                ext.setCellRenderer(c.renderer);
            } else if (c.format == FORMAT_NUMBER || c.format == FORMAT_AMOUNT) {
                // Account numbers get 0 decimals, amounts get 2.
                ext.setCellRenderer(new FormatRenderer(c.format == FORMAT_AMOUNT ? 2 : 0));
            }
            ext.setVisible(c.visible);
        }
    }

    /** rechtsbuendige Zahl mit fester Zahl von Nachkommastellen */
    private static final class FormatRenderer extends DefaultTableCellRenderer {
        private final int decimals;

        FormatRenderer(int decimals) {
            this.decimals = decimals;
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        @Override
        protected void setValue(Object value) {
            // With 0 decimals the value is shown as is, so account numbers get no thousands
            // separators.
            setText(value == null ? "" : decimals == 0 ? value.toString() : FormatUtil.format(value, decimals));
        }
    }

    /** leert die Liste */
    public void clear() {
        // Keeps the columns. loaded stays true, so a later setFilter does not reload.
        model.setRowCount(0);
    }

    private int idAt(int viewRow) {
        // View rows are converted because sorting and filtering reorder them; the ID is in model
        // column 0.
        return ((Number) model.getValueAt(table.convertRowIndexToModel(viewRow), 0)).intValue();
    }

    /** @return die ID der (ersten) gewaehlten Zeile, -1 ohne Auswahl */
    public int getSelectedId() {
        int row = table.getSelectedRow();
        // The first selected row in view order.
        return row < 0 ? -1 : idAt(row);
    }

    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            ids.add(idAt(row));
        }
        return ids;
    }

    public ArrayList<Integer> getAllIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            // Model order, including rows that a view filter hides.
            ids.add(((Number) model.getValueAt(row, 0)).intValue());
        }
        return ids;
    }

    /**
     * @param single      genau eine Zeile muss gewaehlt sein
     * @param showMessage ohne passende Auswahl einen Hinweis zeigen
     * @return die ID der gewaehlten Zeile, -1 ohne passende Auswahl
     */
    public int requireSelectedId(boolean single, boolean showMessage) {
        int count = table.getSelectedRowCount();
        // Without single, a multiple selection passes and the first selected ID is returned.
        if (count == 0 || (single && count > 1)) {
            if (showMessage) {
                Dialogs.showInfo(table, single ? "Bitte genau einen Eintrag auswählen." : "Bitte einen Eintrag auswählen.");
            }
            return -1;
        }
        return getSelectedId();
    }

    /** waehlt die Zeile mit dieser ID und zeigt sie an */
    public void selectId(int id) {
        // Walks view rows. If no row has the ID, the selection stays as it was.
        for (int row = 0; row < table.getRowCount(); row++) {
            if (idAt(row) == id) {
                table.setRowSelectionInterval(row, row);
                table.scrollRectToVisible(table.getCellRect(row, 0, true));
                return;
            }
        }
    }

    /**
     * Loescht die gewaehlten Datensaetze nach einer Rueckfrage.
     *
     * @return true, wenn geloescht wurde
     */
    public boolean deleteSelected(Component parent) {
        ArrayList<Integer> ids = getSelectedIds();
        // With nothing selected, returns false without asking.
        if (ids.isEmpty() || !Dialogs.confirm(ids.size() + " Einträge wirklich löschen?")) {
            return false;
        }
        for (int id : ids) {
            // One DELETE per ID in writeTable. The list is not reloaded here, so the caller must
            // call execute().
            db().executePrepared("DELETE FROM " + writeTable + " WHERE ID = ?", id);
        }
        return true;
    }

    public boolean hasSelection() {
        return table.getSelectedRow() >= 0;
    }

    /** @return die Tabelle, in die geschrieben wird */
    public String getTableName() {
        return writeTable;
    }

    public void clearSelection() {
        table.clearSelection();
    }

    public void addSelectionListener(ListSelectionListener listener) {
        table.getSelectionModel().addListSelectionListener(listener);
    }

}
