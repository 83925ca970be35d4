/*
 * Places a container's children as label/field pairs, reading them from the parent by index on
 * every call. Even indices are labels and odd indices are fields; component i sits in row i/2.
 * preferredLayoutSize and layoutContainer both take the label column width from
 * labelWidth(parent). The setters only take effect at the next layout pass.
 */
package Layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Formular-Layout: die Komponenten bilden Paare aus Beschriftung und Feld, ein Paar je Zeile.
 * Die Beschriftungen sind so breit wie die breiteste (mindestens labelWidth), das Feld fuellt den
 * Rest der Zeile.
 */
public final class FormularLayout implements LayoutManager {

    /**
     * Minimum label column width in pixels; a wider label preferred size widens the column.
     */
    private int labelWidth = 100;
    private int rowGap = 4;
    private int rowHeight = 22;
    private static final int COLUMN_GAP = 5;

    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }

    public void setRowGap(int rowGap) {
        this.rowGap = rowGap;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    /**
     * Nothing is recorded here, so the order in which components are added alone decides the
     * pairing.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        int fieldWidth = 0;
        // Only the fields, at odd indices, decide the preferred field width.
        for (int i = 1; i < parent.getComponentCount(); i += 2) {
            fieldWidth = Math.max(fieldWidth, parent.getComponent(i).getPreferredSize().width);
        }
        // Rounds up, so five components give 3 rows, and the last label has no field; with the
        // defaults that is 3*22 + 2*4 = 74 pixels.
        int rows = (parent.getComponentCount() + 1) / 2;
        // Math.max keeps an empty container at height 0 instead of a negative gap.
        int height = rows * rowHeight + Math.max(0, rows - 1) * rowGap;
        return new Dimension(in.left + labelWidth(parent) + COLUMN_GAP + fieldWidth + in.right, in.top + height + in.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // Minimum equals preferred, so a container never asks to be smaller than all rows and the
        // widest field.
        return preferredLayoutSize(parent);
    }

    private int labelWidth(Container parent) {
        int width = labelWidth;
        for (int i = 0; i < parent.getComponentCount(); i += 2) {
            width = Math.max(width, parent.getComponent(i).getPreferredSize().width);
        }
        return width;
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int labelWidth = labelWidth(parent);
        int fieldX = in.left + labelWidth + COLUMN_GAP;
        // The field fills the rest of the row, clamped to 0 when the container is narrower than
        // the label column.
        int fieldWidth = Math.max(0, parent.getWidth() - in.right - fieldX);
        for (int i = 0; i < parent.getComponentCount(); i++) {
            // With the defaults, component 3 lands in row 1 at in.top + 26.
            int y = in.top + (i / 2) * (rowHeight + rowGap);
            if (i % 2 == 0) {
                parent.getComponent(i).setBounds(in.left, y, labelWidth, rowHeight);
            } else {
                parent.getComponent(i).setBounds(fieldX, y, fieldWidth, rowHeight);
            }
        }
    }
}
