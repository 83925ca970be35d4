/*
 * Wizard page that previews a CSV bank statement as a table while the user adjusts the quote
 * character, separator, charset, skipped lines and header option. Each change calls refresh, which
 * rereads the whole file through readRows and split and stores the resulting DefaultTableModel.
 * checkInput refreshes once more and accepts only a table with at least two columns. readRows also
 * works without the page, and the getters expose the chosen settings and the last parsed table to
 * the caller.
 */
package app.io.csv;

import Layouts.FormularLayout;

import Tools.dialogs.WizardPage;
import Tools.ui2.Dialogs;
import Tools.util.FormatUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Liest eine CSV-Datei: Textbegrenzer, Trennzeichen, Zeichensatz, zu ueberspringende Zeilen und
 * Kopfzeile werden auf der Seite eingestellt, die Vorschau zeigt das Ergebnis.
 */
public final class CsvReader extends WizardPage {

    private final File file;
    /**
     * split uses only the first character of the quote and separator fields; an empty field turns
     * quoting or splitting off.
     */
    private final JTextField quoteField = new JTextField("\"");
    private final JTextField separatorField = new JTextField(";");
    private final JComboBox<String> charsetBox = new JComboBox<>(new String[] {"UTF-8", "ISO-8859-1", "windows-1252"});
    private final JTextField skipField = new JTextField("0");
    private final JCheckBox headerBox = new JCheckBox("erste Zeile enthält die Spaltennamen", true);
    private final JTable preview = new JTable();
    private DefaultTableModel tableModel;

    public CsvReader(File file) {
        this.file = file;
        JPanel form = new JPanel(new FormularLayout());
        form.add(new JLabel("Textbegrenzer"));
        form.add(quoteField);
        form.add(new JLabel("Trennzeichen"));
        form.add(separatorField);
        form.add(new JLabel("Zeichensatz"));
        form.add(charsetBox);
        form.add(new JLabel("Zeilen überspringen"));
        form.add(skipField);
        form.add(new JLabel(""));
        form.add(headerBox);
        // Text fields fire their action only on Enter, so typed changes reach the preview after
        // Enter. The combo box and the checkbox refresh at once.
        quoteField.addActionListener(e -> refresh());
        separatorField.addActionListener(e -> refresh());
        skipField.addActionListener(e -> refresh());
        charsetBox.addActionListener(e -> refresh());
        headerBox.addActionListener(e -> refresh());
        // With auto-resize off, a file with many columns scrolls horizontally instead of squeezing
        // the columns.
        preview.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane scroll = new JScrollPane(preview);
        scroll.setPreferredSize(new Dimension(600, 250));
        setLayout(new BorderLayout(0, 10));
        add(form, BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
    }

    @Override
    protected String getTitle() {
        return "Kontoauszug einlesen: " + file.getName();
    }

    /** liest die Datei mit den aktuellen Einstellungen in die Vorschau */
    @Override
    protected void refresh() {
        tableModel = read();
        // For an unreadable file the preview shows an empty model while tableModel stays null, and
        // checkInput rejects that.
        preview.setModel(tableModel == null ? new DefaultTableModel() : tableModel);
    }

    @Override
    protected boolean checkInput() {
        refresh();
        // Example: with separator ";" on a comma-separated file each line stays one field, which
        // gives one column and this message.
        if (tableModel == null || tableModel.getColumnCount() < 2) {
            Dialogs.showInfo(this, "Die Datei lässt sich mit diesen Einstellungen nicht in Spalten aufteilen.");
            return false;
        }
        return true;
    }

    private DefaultTableModel read() {
        List<List<String>> lines = readRows(file, getCharset(), getQuote(), getSeparator(), getSkipLines());
        if (lines == null) {
            return null;
        }
        Vector<Vector<String>> rows = new Vector<>();
        for (List<String> line : lines) {
            rows.add(new Vector<>(line));
        }
        Vector<String> header = new Vector<>();
        // The first row becomes the header and is removed from the data. With no rows the header
        // stays empty.
        if (hasHeader() && !rows.isEmpty()) {
            header = rows.remove(0);
        }
        // Rows can differ in length, so the column count is that of the longest row or of the
        // header. Missing header names are filled as "Spalte n": a two-name header over four-field
        // rows gets "Spalte 3" and "Spalte 4". DefaultTableModel pads shorter rows to this width.
        int columns = header.size();
        for (Vector<String> row : rows) {
            columns = Math.max(columns, row.size());
        }
        for (int i = header.size(); i < columns; i++) {
            header.add("Spalte " + (i + 1));
        }
        return new DefaultTableModel(rows, header);
    }

    /**
     * Liest die nicht leeren Zeilen der Datei nach den ersten skipLines Zeilen, jede in Felder
     * geteilt.
     *
     * @return null, wenn die Datei nicht lesbar ist
     */
    public static List<List<String>> readRows(File file, String charset, String quote, String separator, int skipLines) {
        List<String> lines;
        try {
            // An unknown charset name raises an IllegalArgumentException, and bytes that do not
            // decode in the chosen charset raise an IOException (MalformedInputException). Both
            // return null. For example, a windows-1252 file with umlauts read as UTF-8 ends here.
            lines = Files.readAllLines(file.toPath(), Charset.forName(charset));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        List<List<String>> rows = new ArrayList<>();
        // Math.min keeps subList in range when more lines are skipped than exist, which gives an
        // empty result. A negative skipLines would make subList throw, and getSkipLines clamps it
        // to zero.
        for (String line : lines.subList(Math.min(skipLines, lines.size()), lines.size())) {
            // Blank lines are dropped only after skipping, so the skip count includes blank lines.
            if (!line.trim().isEmpty()) {
                rows.add(split(line, quote, separator));
            }
        }
        return rows;
    }

    /** teilt eine Zeile am Trennzeichen; Trennzeichen in Textbegrenzern zaehlen nicht */
    private static List<String> split(String line, String quote, String separator) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A quote character toggles quoted mode. Inside quotes, a doubled quote adds one
            // literal quote, so "a""b" yields a"b.
            if (!quote.isEmpty() && c == quote.charAt(0)) {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == c) {
                    field.append(c);
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (!quoted && !separator.isEmpty() && c == separator.charAt(0)) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        // The last field is always added, so n separators outside quotes give n+1 fields, and a
        // trailing separator gives an empty last field.
        fields.add(field.toString());
        return fields;
    }

    /** die gelesenen Zeilen, null wenn die Datei nicht lesbar ist */
    public DefaultTableModel getTableModel() {
        return tableModel;
    }

    public String getQuote() {
        return quoteField.getText();
    }

    public String getSeparator() {
        return separatorField.getText();
    }

    public String getCharset() {
        return (String) charsetBox.getSelectedItem();
    }

    public int getSkipLines() {
        // Negative input is raised to 0, so readRows never receives a negative skip count.
        return Math.max(0, FormatUtil.toInt(skipField.getText()));
    }

    public boolean hasHeader() {
        return headerBox.isSelected();
    }
}
