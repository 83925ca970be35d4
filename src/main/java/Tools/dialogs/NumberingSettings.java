package Tools.dialogs;

import Control.Settings;

import Tools.util.FormatUtil;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Nummernkreise je Tabelle: Praefix und naechste Nr. stehen in den Einstellungen.
 */
public final class NumberingSettings {

    private static String key(String table) {
        // Example: table RECHNUNG gives Nummernkreis_RECHNUNG_Praefix and
        // Nummernkreis_RECHNUNG_Nr.
        return "Nummernkreis_" + table;
    }

    /**
     * Schreibt die naechste Nr. des Nummernkreises der Tabelle in das Feld und zaehlt den Kreis
     * weiter.
     */
    public static void generateNumber(String table, JTextComponent field) {
        String key = key(table);
        String prefix = Settings.getValue(key + "_Praefix");
        // Values below 1 start the sequence at 1.
        int next = Math.max(1, FormatUtil.toInt(Settings.getValue(key + "_Nr")));
        // Example: prefix "R-" and Nr 7 give "R-7", then 8 is stored.
        field.setText((prefix == null ? "" : prefix) + next);
        Settings.put(key + "_Nr", String.valueOf(next + 1));
    }

    /**
     * Bearbeitet Praefix und naechste Nr. des Nummernkreises der Tabelle (fuer die Spalte column).
     */
    public static void showSettings(Component anchor, String table, String column) {
        String key = key(table);
        JTextField prefix = new JTextField(Settings.getValue(key + "_Praefix"));
        // Shows at least 1, matching what generateNumber would use.
        JTextField next = new JTextField(String.valueOf(Math.max(1, FormatUtil.toInt(Settings.getValue(key + "_Nr")))));
        JPanel form = new JPanel(new GridLayout(2, 2, 5, 5));
        form.add(new JLabel("Präfix"));
        form.add(prefix);
        form.add(new JLabel("Nächste Nr."));
        form.add(next);
        if (JOptionPane.showConfirmDialog(anchor, form, "Nummernkreis " + table + "." + column, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            // An empty field is stored as "", not removed.
            Settings.put(key + "_Praefix", prefix.getText());
            Settings.put(key + "_Nr", String.valueOf(Math.max(1, FormatUtil.toInt(next.getText()))));
        }
    }
}
