package common.export.csv;

import Tools.ui2.Dialogs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Schreibt eine CSV-Datei (Trennzeichen ";", UTF-8): die Spalten entstehen aus den Namen, unter
 * denen Werte hinzugefuegt werden; die erste Zeile enthaelt die Spaltennamen.
 */
public final class CsvWriter {

    private final ArrayList<String> columns = new ArrayList<>();
    private final List<Map<String, String>> rows = new ArrayList<>();
    private Map<String, String> row = new LinkedHashMap<>();

    /** setzt den Wert der Spalte in der aktuellen Zeile; hat sie dort schon einen, eine weitere gleichen Namens */
    public void addValue(String column, String value) {
        String key = column;
        while (row.containsKey(key)) {
            // A repeated column in the same row gets a NUL suffix, so a second "Name" becomes its
            // own column "Name\0". The header strips the NULs, so both show as "Name".
            key += "\0";
        }
        // Columns keep their first-seen order. Rows without a value in a column get an empty cell.
        if (!columns.contains(key)) {
            columns.add(key);
        }
        row.put(key, value);
    }

    /** schliesst die aktuelle Zeile ab (eine leere Zeile ergibt eine Leerzeile) */
    public void endRow() {
        rows.add(row);
        row = new LinkedHashMap<>();
    }

    private static String quote(String value) {
        if (value == null) {
            return "";
        }
        // Quoted only when needed, with inner quotes doubled: a"b becomes "a""b".
        if (value.contains(";") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    /** schreibt die Datei; ein Fehler wird gemeldet */
    public void write(File file) {
        StringBuilder sb = new StringBuilder();
        ArrayList<String> header = new ArrayList<>();
        for (String c : columns) {
            header.add(quote(c.replace("\0", "")));
        }
        sb.append(String.join(";", header)).append("\n");
        for (Map<String, String> r : rows) {
            ArrayList<String> cells = new ArrayList<>();
            // An empty row writes no cells, which gives a blank line.
            for (String c : r.isEmpty() ? new ArrayList<String>() : columns) {
                cells.add(quote(r.get(c)));
            }
            sb.append(String.join(";", cells)).append("\n");
        }
        try {
            // The whole file is built in memory and written in one go. On failure the error dialog
            // is the only signal.
            Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Dialogs.showError("Die Datei " + file + " kann nicht geschrieben werden:\n" + e);
        }
    }
}
