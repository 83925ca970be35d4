/*
 * Tests text fields that carry a button, with one fresh database per class and the program started
 * up to the launcher. Seen and the anonymous listeners record the field text at each keyReleased.
 * This proves that clearing or generating a value notifies the key listeners added on the outer
 * component. The selection and duplicate tests write rows straight into the database, click the
 * button later on the event thread and handle the modal dialog from the test thread.
 */
package Tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.answerDialog;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;

import Tools.dialogs.SelectionDialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * Felder mit Knopf: Leeren, Auswahl gespeicherter Werte, Nummernkreis und Duplikat-Pruefung.
 */
public class TextFieldsTest {

    /**
     * Path that freshDatabase returned; execute uses it to prepare rows for the tests.
     */
    private static String db;

    @BeforeClass
    public static void startProgram() throws Exception {
        db = AppTestSupport.freshDatabase("textfields");
        AppTestSupport.startToLauncher();
    }

    /** merkt sich den Feldinhalt bei jedem keyReleased */
    private static final class Seen extends KeyAdapter {
        /**
         * One entry per keyReleased, so the list length counts the notifications and each entry is
         * the text at that moment.
         */
        final List<String> texts = new ArrayList<>();
        private final JTextField field;

        Seen(JTextField field) {
            this.field = field;
        }

        @Override
        public void keyReleased(KeyEvent e) {
            texts.add(field.getText());
        }
    }

    @Test
    public void clearButtonsEmptyTheFieldAndTellKeyListeners() throws Exception {
        ClearTextField search = onEdt(ClearTextField::new);
        Seen seenSearch = new Seen(search.field);
        // The listener is added to the ClearTextField but reads search.field, so the single
        // recorded empty string shows that the click reached it after the inner field was cleared.
        search.addKeyListener(seenSearch);
        // setText fires no key event here; otherwise the list would start with abc.
        search.setText("abc");
        onEdt(() -> { find(search, JButton.class).doClick(); return null; });
        assertEquals(Arrays.asList(""), seenSearch.texts);

        ClearableTextField input = onEdt(ClearableTextField::new);
        List<String> seen = new ArrayList<>();
        input.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                seen.add(input.getText());
            }
        });
        input.setText("abc");
        onEdt(() -> { find(input, JButton.class).doClick(); return null; });
        assertEquals(Arrays.asList(""), seen);
    }

    @Test
    public void selectionFieldOffersStoredValuesOfTheColumn() throws Exception {
        // The table is emptied first so that only the four rows below count.
        AppTestSupport.execute(db, "DELETE FROM EINSTELLUNGEN");
        AppTestSupport.execute(db, "INSERT INTO EINSTELLUNGEN (FELD, WERT) VALUES ('o1', 'Köln')");
        AppTestSupport.execute(db, "INSERT INTO EINSTELLUNGEN (FELD, WERT) VALUES ('o2', 'Bonn')");
        AppTestSupport.execute(db, "INSERT INTO EINSTELLUNGEN (FELD, WERT) VALUES ('o3', 'Bonn')");
        // This row has no WERT; the dialog does not offer the missing value, and the duplicate
        // Bonn is offered once, which leaves two entries.
        AppTestSupport.execute(db, "INSERT INTO EINSTELLUNGEN (FELD) VALUES ('o4')");
        SelectionField field = onEdt(SelectionField::new);
        field.setSource("EINSTELLUNGEN", "WERT", "Ort");
        // The button opens a modal dialog, so the click is queued on the event thread while the
        // test thread polls for the JList.
        SwingUtilities.invokeLater(() -> find(field, JButton.class).doClick());
        JList list = waitFor(() -> dialogWith(JList.class));
        SelectionDialog dialog = (SelectionDialog) SwingUtilities.getWindowAncestor(list);
        // The title is the third argument of setSource followed by auswählen.
        assertEquals("Ort auswählen", dialog.getTitle());
        assertEquals(2, list.getModel().getSize());
        // Bonn comes first although Köln was inserted first, so index 1 picks Köln.
        assertEquals("Bonn", list.getModel().getElementAt(0));
        onEdt(() -> { list.setSelectedIndex(1); button(dialog, "OK").doClick(); return null; });
        // waitFor keeps polling while the lambda returns null, so this waits until the field has
        // text.
        waitFor(() -> field.getText().isEmpty() ? null : true);
        assertEquals("Köln", field.getText());
    }

    @Test
    public void generatedNumbersFollowTheRangeAndReachKeyListeners() throws Exception {
        NumberInput input = onEdt(NumberInput::new);
        // No range has been set, so the two clicks below produce 1 and then 2, each reaching the
        // key listener.
        input.setTable("BELEGE", "NR");
        Seen seen = new Seen(input.numberField);
        input.addKeyListener(seen);
        onEdt(() -> { input.generateButton.doClick(); input.generateButton.doClick(); return null; });
        assertEquals(Arrays.asList("1", "2"), seen.texts);

        // A right-button release on the generate button opens the dialog for the number range.
        SwingUtilities.invokeLater(() -> input.generateButton.dispatchEvent(new MouseEvent(input.generateButton,
                MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON3)));
        JOptionPane settings = waitFor(() -> dialogWith(JOptionPane.class));
        onEdt(() -> {
            // The dialog's message is the form; components 1 and 3 take the prefix and the start
            // value, as the result RE-10 confirms.
            JPanel form = (JPanel) settings.getMessage();
            ((JTextField) form.getComponent(1)).setText("RE-");
            ((JTextField) form.getComponent(3)).setText("10");
            settings.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        onEdt(() -> { input.generateButton.doClick(); return null; });
        assertEquals("RE-10", input.getText());
    }

    @Test
    public void duplicateCheckIgnoresTheOwnRecordAndOffersToOpenTheOther() throws Exception {
        // Two rows share the number A'2, with a quote that the query must escape.
        AppTestSupport.execute(db, "CREATE TABLE BELEGE (ID INTEGER NOT NULL PRIMARY KEY, NR VARCHAR(20))");
        AppTestSupport.execute(db, "INSERT INTO BELEGE VALUES (1, 'A-1')");
        AppTestSupport.execute(db, "INSERT INTO BELEGE VALUES (2, 'A''2')");
        AppTestSupport.execute(db, "INSERT INTO BELEGE VALUES (3, 'A''2')");
        NumberInput input = onEdt(NumberInput::new);
        List<Integer> opened = new ArrayList<>();
        input.setSearchInfo("BELEGE", "NR", "ID", e -> opened.add(input.getSelectedId()));
        // The record being edited is ID 3, so only ID 2 is counted as another use, which gives (1
        // mal).
        input.setCurrentId(3);
        // The check button is found by position: the second component of the input's second child
        // panel.
        JButton check = (JButton) ((JPanel) input.getComponent(1)).getComponent(1);

        input.setText("A'2");
        SwingUtilities.invokeLater(check::doClick);
        // YES accepts the offer to open the other record, which runs the listener, and
        // getSelectedId then gives 2.
        assertTrue(answerDialog(JOptionPane.YES_OPTION).startsWith("Die Nr. ist bereits vergeben. (1 mal)"));
        waitFor(() -> opened.isEmpty() ? null : true);
        assertEquals(Arrays.asList(2), opened);

        input.setText("A-9");
        SwingUtilities.invokeLater(check::doClick);
        // A number with no match only reports that it is free and is closed with OK.
        assertEquals("Die Nr. ist noch frei.", answerDialog(JOptionPane.OK_OPTION));
    }
}
