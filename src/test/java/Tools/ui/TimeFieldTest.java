/*
 * Checks DateField used as a time field: key filtering while typing, reformatting on focus loss,
 * clearing when disabled, and choosing a time in TimePickerDialog. Focus loss is simulated by
 * calling each focus listener directly. The picker is opened by a click queued on the event thread
 * and found by polling for its visible window.
 */
package Tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.visibleWindow;
import static testsupport.AppTestSupport.waitFor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Zeitfeld: Eingabe, Formatierung beim Verlassen, Auswahl im Uhrzeit-Dialog.
 */
public class TimeFieldTest {

    @Test
    public void typingKeepsDigitsAndOneSeparatorAndFocusLossReformats() throws Exception {
        DateField dateField = onEdt(() -> {
            DateField f = new DateField();
            JFrame frame = new JFrame();
            frame.add(f);
            frame.pack();
            frame.setVisible(true);
            // Typed one by one, 8,3a0. keeps the digits, turns the comma into a colon, drops the
            // letter and drops the dot because a separator is already there, which gives 8:30.
            for (char c : "8,3a0.".toCharArray()) {
                f.field.dispatchEvent(new KeyEvent(f.field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
            return f;
        });
        assertEquals("8:30", dateField.field.getText());
        onEdt(() -> {
            for (FocusListener l : dateField.field.getFocusListeners()) {
                l.focusLost(new FocusEvent(dateField.field, FocusEvent.FOCUS_LOST));
            }
            return null;
        });
        // Focus loss pads the hour to two digits, and getDate then reports hour 8.
        assertEquals("08:30", dateField.field.getText());
        assertEquals(8, dateField.getDate().get(java.util.Calendar.HOUR_OF_DAY));

        onEdt(() -> { dateField.setEnabled(false); return null; });
        assertFalse(dateField.isEnabled());
        // Disabling the field also empties its text.
        assertEquals("", dateField.field.getText());
    }

    @Test
    public void pickerSetsChosenHourAndMinute() throws Exception {
        DateField dateField = onEdt(DateField::new);
        JButton clock = find(dateField, JButton.class);
        // The click is queued with invokeLater so that the test thread stays free to wait for the
        // picker window.
        SwingUtilities.invokeLater(clock::doClick);
        TimePickerDialog picker = waitFor(() -> visibleWindow(TimePickerDialog.class));
        // The first click chooses the hour and the second the minute; after the minute the picker
        // hides and the field shows 14:30.
        onEdt(() -> { button(picker, "14").doClick(); return null; });
        onEdt(() -> { button(picker, "30").doClick(); return null; });
        waitFor(() -> dateField.field.getText().isEmpty() ? null : true);
        assertEquals("14:30", dateField.field.getText());
        assertFalse(picker.isVisible());
    }

    @Test
    public void invalidTimeLeavesTheFieldEmpty() throws Exception {
        DateField dateField = onEdt(DateField::new);
        onEdt(() -> {
            // Hour 25 and minute 99 are out of range, so focus loss clears the field instead of
            // reformatting it.
            dateField.field.setText("25:99");
            for (FocusListener l : dateField.field.getFocusListeners()) {
                l.focusLost(new FocusEvent(dateField.field, FocusEvent.FOCUS_LOST));
            }
            return null;
        });
        assertEquals("", dateField.field.getText());
    }
}
