/*
 * Tests the article module against a fresh database seeded with three articles, one grouping row
 * that makes article 1 consist of article 3, and a second user with access rows. Setup opens the
 * module once and every test shares its frame and database. UI tests start actions that open modal
 * dialogs through invokeLater, pick list entries with choose and read single SQL values with
 * value; the UnitHelper tests call its methods directly on the EDT.
 */
package app.articlegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.answerDialog;
import static testsupport.AppTestSupport.answerInput;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.execute;
import static testsupport.AppTestSupport.fieldAfter;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.label;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;
import static testsupport.AppTestSupport.waitOnEdt;

import Control.Main;
import app.articlegroup.ui.ArticleEditPanel;
import app.articlegroup.ui.ArticleGroupPanel;
import app.units.UnitHelper;
import model.PaymentMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * Modul "Artikel": Stammdaten, Artikel-Gruppierung mit Summen, Einheiten und Benutzerrechte.
 */
public class ArticleModuleTest {

    private static String db;
    private static JFrame main;

    @BeforeClass
    public static void openModule() throws Exception {
        db = AppTestSupport.freshDatabase("articles");
        // Article 1 starts without prices; the grouping test later fills them from its parts.
        execute(db, "INSERT INTO R_ARTIKEL (ID, ARTIKELNR, BEZEICHNUNG, HERSTELLER, EINHEIT, NETTOPREIS, EINKAUFSPREIS, ID_STEUER, PREIS_INKL_STEUER) "
                + "VALUES (1, 'A-1', 'Gartenset', 'Hof', 14, NULL, NULL, 1, 0)");
        execute(db, "INSERT INTO R_ARTIKEL VALUES (2, 'B-2', 'Spaten', 'Hof', 0, 100.00, 60.00, 1, 0)");
        execute(db, "INSERT INTO R_ARTIKEL VALUES (3, 'C-3', 'Saatgut', 'Feld', 4, 10.70, 5.00, 2, 1)");
        // Row 100 makes one unit of article 3 a part of article 1, so its group table starts with
        // one row.
        execute(db, "INSERT INTO R_ARTIKEL_GRUPPIERUNG (ID, ID_GRUPPENARTIKEL, ID_TEILARTIKEL, MENGE) VALUES (100, 1, 3, 1)");
        // User 7 gets access right 1 for module 3 and 0 for module 4, and user 1 gets 0 for module
        // 4; accessRulesAndUserLookups checks what these rows allow.
        execute(db, "INSERT INTO user_account (id, appellation, pwdhash) VALUES (7, 'Meier', 4711)");
        execute(db, "INSERT INTO user_access (userId, moduleId, accessright) VALUES (7, 3, 1)");
        execute(db, "INSERT INTO user_access (userId, moduleId, accessright) VALUES (7, 4, 0)");
        execute(db, "INSERT INTO user_access (userId, moduleId, accessright) VALUES (1, 4, 0)");
        main = AppTestSupport.openModule("Artikel");
    }

    /**
     * Waits for a dialog list, selects the entry starting with the prefix (the last one if several
     * match) and presses OK in its window.
     */
    private static void choose(String entry) throws Exception {
        JList list = waitFor(() -> dialogWith(JList.class));
        onEdt(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (list.getModel().getElementAt(i).toString().startsWith(entry)) {
                    list.setSelectedIndex(i);
                }
            }
            button(SwingUtilities.getWindowAncestor(list), "OK").doClick();
            return null;
        });
    }

    /**
     * Runs the query through the program's own database and returns column V of the first row, or
     * null when there is none.
     */
    private static String value(String sql) throws Exception {
        return onEdt(() -> {
            Main.getDatabase().executeSqlLogged(sql);
            return Main.getDatabase().moveNext() ? Main.getDatabase().getString2("V") : null;
        });
    }

    /** der Knopf "Übernehmen" in der Zeile dieser Summe */
    private static AbstractButton apply(ArticleGroupPanel group, String caption) {
        // The matching button is a sibling whose vertical centre lies within 5 pixels of the
        // caption label's.
        JLabel label = label(group, caption);
        for (Component c : label.getParent().getComponents()) {
            if (c instanceof AbstractButton && Math.abs(c.getBounds().getCenterY() - label.getBounds().getCenterY()) < 5) {
                return (AbstractButton) c;
            }
        }
        return null;
    }

    @Test
    public void groupingAddsPartsSumsThemAndHandsTheSumsToTheEditor() throws Exception {
        // Waits until the article list shows at least the three seeded rows, then selects the
        // first.
        JXTable list = waitOnEdt(() -> find(main, JXTable.class).getRowCount() >= 3 ? find(main, JXTable.class) : null);
        ArticleGroupPanel group = find(main, ArticleGroupPanel.class);
        onEdt(() -> { list.setRowSelectionInterval(0, 0); return null; });
        waitOnEdt(() -> find(group, JXTable.class).getRowCount() == 1 ? true : null);
        // die Breite der Mengen-Spalte wird ueber ihren Titel gesetzt und fuegt keine zweite Spalte hinzu
        assertEquals(4, (int) onEdt(() -> find(group, JXTable.class).getColumnCount()));

        // Adding the article to its own group is refused with a message.
        SwingUtilities.invokeLater(() -> button(group, "Hinzufügen").doClick());
        choose("A-1");
        assertEquals("Ein Artikel darf nicht aus sich selbst bestehen.", answerDialog(JOptionPane.OK_OPTION));

        SwingUtilities.invokeLater(() -> button(group, "Hinzufügen").doClick());
        choose("B-2");
        // Quantity 2 is entered for the added part.
        answerInput("2");
        // netto: 2 x 100 + 10,70 ohne 7 % = 210; brutto: 2 x 100 x 1,19 + 10,70 = 248,70; Einkauf: 2 x 60 + 5
        waitOnEdt(() -> find(group, JXTable.class).getRowCount() == 2 ? true : null);
        // Each of the three totals is expected as a label in the group panel.
        waitOnEdt(() -> label(group, "210,00"));
        waitOnEdt(() -> label(group, "248,70"));
        waitOnEdt(() -> label(group, "125,00"));

        ArticleEditPanel editor = find(main, ArticleEditPanel.class);
        onEdt(() -> {
            // The gross and purchase sums are copied into the editor and saved; the assertion
            // shows the gross total stored in NETTOPREIS with the includes-tax flag 1.
            apply(group, "Summe Brutto:").doClick();
            apply(group, "Summe Einkauf:").doClick();
            button(editor, "Speichern").doClick();
            return null;
        });
        assertEquals("248.70 1 125.00", value("SELECT NETTOPREIS || ' ' || PREIS_INKL_STEUER || ' ' || EINKAUFSPREIS AS V FROM R_ARTIKEL WHERE ID = 1"));

        // Deleting all parts after confirmation drops the totals to 0,00.
        onEdt(() -> { find(group, JXTable.class).selectAll(); return null; });
        SwingUtilities.invokeLater(() -> button(group, "Löschen").doClick());
        answerDialog(JOptionPane.YES_OPTION);
        waitOnEdt(() -> find(group, JXTable.class).getRowCount() == 0 ? label(group, "0,00") : null);
    }

    @Test
    public void editorSavesNewArticleAndAsksOnceForEachUnknownUnitSpelling() throws Exception {
        ArticleEditPanel editor = find(main, ArticleEditPanel.class);
        JComboBox units = find(editor, JComboBox.class);
        onEdt(() -> {
            button(main, "Neu").doClick();
            fieldAfter(editor, "Artikel-Nr.").setText("D-4");
            fieldAfter(editor, "Bezeichnung").setText("Harke");
            fieldAfter(editor, "Preis").setText("12,50");
            // The typed spelling is not a known unit, so saving opens a chooser where "kg" is
            // picked.
            units.setSelectedItem("Stück");
            return null;
        });
        SwingUtilities.invokeLater(() -> button(editor, "Speichern").doClick());
        choose("kg");
        // Saving runs after the chooser closes, so this polls, counting an exception as not yet
        // saved, until unit 4 and price 12.50 are stored.
        waitFor(() -> { try { return "4 12.50".equals(value("SELECT EINHEIT || ' ' || NETTOPREIS AS V FROM R_ARTIKEL WHERE ARTIKELNR = 'D-4'")) ? true : null; } catch (Exception e) { return null; } });
        // Three seeded articles plus the new one.
        waitOnEdt(() -> find(main, JXTable.class).getRowCount() == 4 ? true : null);

        // dieselbe Schreibweise wird nicht noch einmal erfragt; Gross-/Kleinschreibung zaehlt beim Namen nicht
        onEdt(() -> {
            fieldAfter(editor, "Bezeichnung").setText("Harke lang");
            units.setSelectedItem("Stück");
            button(editor, "Speichern").doClick();
            return null;
        });
        // No chooser opens for the same spelling on the second save.
        assertNull(dialogWith(JList.class));
        assertEquals("4 Harke lang", value("SELECT EINHEIT || ' ' || BEZEICHNUNG AS V FROM R_ARTIKEL WHERE ARTIKELNR = 'D-4'"));
        assertEquals(Integer.valueOf(4), onEdt(() -> UnitHelper.unitIndex("KG")));
    }

    @Test
    public void unitNamesListAndPluralForms() {
        // The second argument true gives the singular, false the plural.
        assertEquals("Satz", UnitHelper.unitName(12, true));
        assertEquals("Sätze", UnitHelper.unitName(12, false));
        assertEquals("kg", UnitHelper.unitName(4, false));
        // An unknown id returns null.
        assertNull(UnitHelper.unitName(42, true));
        ArrayList units = UnitHelper.listUnits(true);
        // The sorted list holds 42 units ordered by name ignoring case; the unsorted list has id
        // 41 at index 41.
        assertEquals(42, units.size());
        for (int i = 1; i < units.size(); i++) {
            assertTrue(units.get(i - 1) + " vor " + units.get(i),
                    ((PaymentMethod) units.get(i - 1)).name.compareToIgnoreCase(((PaymentMethod) units.get(i)).name) <= 0);
        }
        assertEquals(41, ((PaymentMethod) UnitHelper.listUnits(false).get(41)).id);
    }

    @Test
    public void groupPartsAddUpPerPartSkipMissingArticlesAndAreDeletedPerGroup() throws Exception {
        // Group 5 gets a part equal to itself, article 2 three times with 0, 1.5 and 2, and a
        // missing article 99.
        Hashtable parts = onEdt(() -> {
            UnitHelper.saveGroupPart(5, 5, BigDecimal.ONE);
            UnitHelper.saveGroupPart(5, 2, BigDecimal.ZERO);
            UnitHelper.saveGroupPart(5, 2, new BigDecimal("1.5"));
            UnitHelper.saveGroupPart(5, 2, new BigDecimal("2"));
            UnitHelper.saveGroupPart(5, 99, BigDecimal.ONE);
            return UnitHelper.loadGroupParts(5);
        });
        assertEquals(2, parts.size());
        // Quantities for the same part add up: 0 + 1.5 + 2 = 3.5.
        assertEquals(0, new BigDecimal("3.5").compareTo((BigDecimal) parts.get(2)));
        Hashtable articles = onEdt(() -> UnitHelper.loadGroupPartsByArticle(5));
        // Grouped by article, only the existing article 2 remains.
        assertEquals(1, articles.size());
        assertEquals(new BigDecimal("210.00"), UnitHelper.sumNetValue(articles));
        // Parts are deleted per group id list, leaving group 5 empty.
        onEdt(() -> { UnitHelper.deleteGroupParts(new ArrayList<>(Arrays.asList(5))); return null; });
        assertTrue(onEdt(() -> UnitHelper.loadGroupParts(5)).isEmpty());
    }

    @Test
    public void accessRulesAndUserLookups() throws Exception {
        onEdt(() -> {
            // Expected: user 1 may edit module 4 despite right 0; user 7 sees module 3 but may not
            // edit it, has no access to module 4, and may edit module 5, which has no row.
            assertTrue(new UnitHelper(1).canEdit(4));
            UnitHelper user = new UnitHelper(7);
            assertTrue(user.hasAccess(3));
            assertFalse(user.canEdit(3));
            assertFalse(user.hasAccess(4));
            assertTrue(user.canEdit(5));
            assertEquals("Meier", UnitHelper.getAppellation(7));
            // The lookup takes a LIKE pattern and returns -1 when nothing matches.
            assertEquals(7, UnitHelper.findUserId("Mei%"));
            assertEquals(-1, UnitHelper.findUserId("Niemand"));
            assertEquals(4711, UnitHelper.getPasswordHash(7));
            return null;
        });
    }

    @Test
    public void cancellingTheUnknownUnitChooserAsksAgain() throws Exception {
        // Removes an article left from an earlier run so the save creates it anew.
        execute(db, "DELETE FROM R_ARTIKEL WHERE ARTIKELNR = 'E-5'");
        ArticleEditPanel editor = find(main, ArticleEditPanel.class);
        onEdt(() -> {
            button(main, "Neu").doClick();
            fieldAfter(editor, "Artikel-Nr.").setText("E-5");
            fieldAfter(editor, "Bezeichnung").setText("Rechen");
            find(editor, JComboBox.class).setSelectedItem("Kiste");
            return null;
        });
        SwingUtilities.invokeLater(() -> button(editor, "Speichern").doClick());
        JList first = waitFor(() -> dialogWith(JList.class));
        // Cancelling the chooser does not save; it is shown again, and picking "kg" stores unit 4.
        onEdt(() -> { button(SwingUtilities.getWindowAncestor(first), "Abbrechen").doClick(); return null; });
        choose("kg");
        assertEquals("4", value("SELECT EINHEIT AS V FROM R_ARTIKEL WHERE ARTIKELNR = 'E-5'"));
        // die anderen Tests zaehlen die Artikel
        execute(db, "DELETE FROM R_ARTIKEL WHERE ARTIKELNR = 'E-5'");
    }
}
