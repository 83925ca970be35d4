/*
 * Collects label/value rows and separator rows, then renders them as text lines with all values
 * starting in one column. build first measures the longest label, then pads every label to that
 * width plus gap spaces.
 */
package Tools.util;

import java.util.ArrayList;

/**
 * Setzt eine Tabelle aus Beschriftung und Wert als Text zusammen (fuer Meldungen).
 */
public final class TableBuilder {

    private final int gap;
    private String title;
    private final ArrayList<String[]> rows = new ArrayList<>();

    /** @param gap Leerzeichen zwischen Beschriftung und Wert */
    public TableBuilder(int gap) {
        this.gap = gap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addRow(String label, String value) {
        rows.add(new String[] {label, value == null ? "" : value});
    }

    /** eine Trennlinie */
    public void addSeparator() {
        // A null row marks a separator; build skips it when measuring.
        rows.add(null);
    }

    public String build() {
        int width = 0;
        for (String[] row : rows) {
            width = row == null ? width : Math.max(width, row[0].length());
        }
        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title).append("\n");
        }
        for (String[] row : rows) {
            if (row == null) {
                // With labels "Netto" and "Steuer" and gap 2, values start after 8 characters and
                // a separator is 18 dashes.
                sb.append("-".repeat(width + gap + 10)).append("\n");
            } else {
                sb.append(row[0]).append(" ".repeat(width - row[0].length() + gap)).append(row[1]).append("\n");
            }
        }
        return sb.toString();
    }
}
