/*
 * Two combo boxes hold a month-based period and a year, each with a leading empty entry meaning
 * not set; both are read back as numbers where 0 means not set.
 */
package app.accounts;

import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Auswahl einer Buchungsperiode (Monat 1-12) und eines Jahres; leer = nicht gesetzt.
 */
final class PeriodSelector extends JPanel {

    private final JComboBox<String> periodBox = new JComboBox<>();
    private final JComboBox<String> yearBox = new JComboBox<>();

    PeriodSelector() {
        super(new GridLayout(1, 2, 5, 0));
        periodBox.addItem("");
        for (int i = 1; i <= 12; i++) {
            periodBox.addItem(String.valueOf(i));
        }
        yearBox.addItem("");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Years run from next year down to ten years back, giving twelve entries after the empty
        // one.
        for (int y = year + 1; y >= year - 10; y--) {
            yearBox.addItem(String.valueOf(y));
        }
        add(periodBox);
        add(yearBox);
    }

    /** @return die Periode, 0 = nicht gesetzt */
    int getPeriod() {
        // The entry index equals the period number because index 0 is the empty entry; max guards
        // against the -1 Swing returns when nothing is selected.
        return Math.max(0, periodBox.getSelectedIndex());
    }

    /** @return das Jahr, 0 = nicht gesetzt */
    int getYear() {
        return yearBox.getSelectedIndex() <= 0 ? 0 : Integer.parseInt((String) yearBox.getSelectedItem());
    }

    void clear() {
        periodBox.setSelectedIndex(0);
        yearBox.setSelectedIndex(0);
    }
}
