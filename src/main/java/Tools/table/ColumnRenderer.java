/*
 * Renders table cells with the default renderer's text and then adds an empty border of the given
 * width on the left and right.
 */
package Tools.table;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Zellen-Renderer mit Innenabstand links und rechts.
 */
public final class ColumnRenderer extends DefaultTableCellRenderer {

    private final Border padding;

    /** @param padding Abstand in Pixeln */
    public ColumnRenderer(int padding) {
        this.padding = BorderFactory.createEmptyBorder(0, padding, 0, padding);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
        super.getTableCellRendererComponent(table, value, selected, focused, row, column);
        // super sets a fresh border on every call, so the padding does not pile up; padding 4 adds
        // 4 px on each side.
        setBorder(BorderFactory.createCompoundBorder(getBorder(), padding));
        return this;
    }
}
