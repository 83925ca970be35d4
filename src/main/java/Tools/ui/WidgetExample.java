/*
 * Starts the application through Main.main, waits until the main window is showing, then opens its
 * own frame with tabs of sample widgets. main polls on the launching thread and hands the building
 * to the Swing event thread. show fills five tabs: form fields, a search list, two image panels, a
 * toolbar with a grid, and a table with a column menu.
 */
package Tools.ui;

import Control.Main;
import Control.log.ChangeLog;
import Control.ui.ColumnVisibilityListener;
import Control.ui.ComponentNamer;

import Layouts.FormularLayout;

import Tools.LanguageStrings;
import Tools.TableLayout;
import Tools.ui.imagepicker.EditorPanel;
import Tools.ui.imagepicker.ImageCollector;
import Tools.ui2.TextContextMenu;

import core.AppConfig;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

/**
 * Beispiel: startet das Programm wie gewohnt und zeigt nach dem Oeffnen des Hauptfensters die
 * Bedienelemente, die kein Modul verwendet, zum Ausprobieren.
 */
public final class WidgetExample {

    public static void main(String[] args) throws Exception {
        Main.main(args);
        // Polls every 200 ms with no timeout; both checks are needed because the window can exist
        // before it is showing.
        while (AppConfig.getMainWindow() == null || !AppConfig.getMainWindow().isShowing()) {
            Thread.sleep(200);
        }
        // Swing components must be built on the event dispatch thread, so show runs there and not
        // on this waiting thread.
        SwingUtilities.invokeLater(WidgetExample::show);
    }

    static void show() {
        JPanel fields = new JPanel(new FormularLayout());
        DateField time = new DateField();
        ClearTextField clear = new ClearTextField();
        ClearableTextField clearable = new ClearableTextField();
        SelectionField selection = new SelectionField();
        selection.setSource("EINSTELLUNGEN", "FELD", "Einstellung");
        NumberInput number = new NumberInput();
        number.setTable("R_ARTIKEL", "ARTIKELNR");
        number.setSearchInfo("R_ARTIKEL", "ARTIKELNR", "ID", null);
        number.setCurrentId(0);
        JTextField code = new JTextField("4006381333931");
        StarRating stars = new StarRating();
        // Each addRow call adds two components, label first, so the form receives label and field
        // pairs in this order.
        addRow(fields, "Uhrzeit", time);
        addRow(fields, "Suche", clear);
        addRow(fields, "Eingabe", clearable);
        addRow(fields, "Einstellung", selection);
        addRow(fields, "Artikel-Nr.", number);
        addRow(fields, "Barcode-Text", code);
        addRow(fields, "Bewertung", stars);
        BarcodePanel barcode = new BarcodePanel();
        // The barcode panel gets the same text field that sits in the form's Barcode-Text row.
        barcode.setup("EAN-13", "BC_EAN", code);
        JPanel form = new JPanel(new BorderLayout());
        form.add(fields, BorderLayout.NORTH);
        form.add(barcode, BorderLayout.CENTER);

        SearchListPanel list = new SearchListPanel();
        list.setItems(new ArrayList(Arrays.asList("Berlin", "Bonn", "Hamburg", "Köln")), new ArrayList(Arrays.asList("München")),
                true, new ArrayList(Arrays.asList("B", "K")));

        JPanel images = new JPanel(new GridLayout(1, 2, 10, 10));
        images.add(new EditorPanel());
        images.add(new ImageCollector());

        AutoRowToolBar toolBar = new AutoRowToolBar();
        JPanel grid = new JPanel(new TableLayout());
        // Six passes, each adding one button to the toolbar and one label to the grid, such as
        // LanguageStrings.day followed by " 3".
        for (int i = 1; i <= 6; i++) {
            toolBar.add(new JButton("Knopf " + i));
            grid.add(new JLabel(LanguageStrings.day + " " + i));
        }
        JPanel bars = new JPanel(new BorderLayout());
        bars.add(toolBar, BorderLayout.NORTH);
        bars.add(grid, BorderLayout.CENTER);

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Felder", form);
        tabs.addTab("Suchliste", list);
        tabs.addTab("Bilder", images);
        tabs.addTab("Leisten", bars);
        tabs.addTab("Tabelle", columnTable());
        tabs.setName("Beispiel");
        TextContextMenu.install(tabs);
        new ComponentNamer(tabs);

        JFrame frame = new JFrame("Bedienelemente");
        frame.add(tabs);
        frame.setSize(600, 500);
        // Centers the frame over the main window, which the wait in main has shown.
        frame.setLocationRelativeTo(AppConfig.getMainWindow());
        frame.setVisible(true);
    }

    private static void addRow(JPanel form, String label, java.awt.Component field) {
        form.add(new JLabel(label));
        form.add(field);
    }

    /** Tabelle, deren Spalten (ausser der ersten) ein Rechtsklick-Menue ein- und ausblendet */
    private static JScrollPane columnTable() {
        JXTable table = new JXTable(new DefaultTableModel(new Object[][] {{1, "Anna", "Berlin"}, {2, "Ben", "Bonn"}},
                new Object[] {"Nr.", "Name", "Ort"}));
        Hashtable items = new Hashtable();
        JPopupMenu menu = new JPopupMenu();
        ColumnVisibilityListener listener = new ColumnVisibilityListener(table, items, new Vector(), new ChangeLog(), "Sichtbare Spalten: ");
        // Starts at 1, so the first column "Nr." gets no menu item; with three columns the map
        // gets keys "1" (Name) and "2" (Ort).
        for (int i = 1; i < table.getColumnCount(); i++) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(table.getColumnName(i), true);
            item.addActionListener(listener);
            // The key is the column index as a string, stored in the map already handed to the
            // listener.
            items.put("" + i, item);
            menu.add(item);
        }
        // A right click on the table opens this menu of check boxes.
        table.setComponentPopupMenu(menu);
        return new JScrollPane(table);
    }
}
