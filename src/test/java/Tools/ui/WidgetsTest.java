/*
 * Tests several small widgets: SearchListPanel, StarRating, three button bars, DateRangePanel and
 * TableLayout. Events are built by hand and dispatched on the event thread. Results are read from
 * public fields, from layouts or from labels found by labelEndingWith. Expected dates are computed
 * from today with java.time, so the checks hold on any day.
 */
package Tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.onEdt;

import Tools.TableLayout;
import Tools.ui.imagepicker.DateRangePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.junit.Test;

/**
 * Suchliste, Sternbewertung, Leisten, Zeitspanne und Layouts.
 */
public class WidgetsTest {

    /**
     * Depth-first search for the first label whose text ends with the suffix, descending into
     * nested containers; returns null when none matches.
     */
    private static JLabel labelEndingWith(Container c, String end) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && ((JLabel) child).getText() != null && ((JLabel) child).getText().endsWith(end)) {
                return (JLabel) child;
            }
            if (child instanceof Container && labelEndingWith((Container) child, end) != null) {
                return labelEndingWith((Container) child, end);
            }
        }
        return null;
    }

    @Test
    public void searchListFiltersSelectsVisibleRowsAndCounts() throws Exception {
        SearchListPanel list = onEdt(SearchListPanel::new);
        onEdt(() -> {
            // Three offered items plus München as the second list give 4 in total, with München
            // the one selected.
            list.setItems(new ArrayList(Arrays.asList("Bonn", "Berlin", "Hamburg")), new ArrayList(Arrays.asList("München")), true, null);
            return null;
        });
        assertEquals("1 von 4 ausgewählt", labelEndingWith(list, "ausgewählt").getText());
        onEdt(() -> {
            // Each word must occur regardless of case: Bonn and Berlin contain both b and n,
            // Hamburg has no n, which leaves two rows.
            list.searchField.setText("b N");
            // The filter runs on key release, so a release event is delivered by hand to each key
            // listener of the inner field.
            for (KeyListener l : list.searchField.field.getKeyListeners()) {
                l.keyReleased(new KeyEvent(list.searchField.field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_N, 'N'));
            }
            // Alle selects only the visible rows, so Hamburg stays unselected and the count
            // becomes 3 of 4.
            button(list, "Alle").doClick();
            return null;
        });
        assertEquals(2, list.itemList.getModel().getSize());
        // The selected values come back in alphabetical order, with München included.
        assertEquals(Arrays.asList("Berlin", "Bonn", "München"), list.getSelectedValues());
        assertEquals("3 von 4 ausgewählt", labelEndingWith(list, "ausgewählt").getText());

        // A new setItems call with null as the second list replaces everything, leaving 0 of 2
        // selected.
        onEdt(() -> { list.setItems(new ArrayList(Arrays.asList("x", "y")), null, false, null); return null; });
        assertEquals("0 von 2 ausgewählt", labelEndingWith(list, "ausgewählt").getText());
    }

    @Test
    public void starRatingPreviewsOnHoverAndSetsWithinZeroToFive() throws Exception {
        StarRating rating = onEdt(StarRating::new);
        List<Object> fired = new ArrayList<>();
        rating.addPropertyChangeListener("rating", e -> fired.add(e.getNewValue()));
        onEdt(() -> {
            // Hovering over the third star fills the stars up to index 2 and leaves the fourth
            // empty without firing a change, since only two events are recorded below.
            rating.stars[2].dispatchEvent(new MouseEvent(rating.stars[2], MouseEvent.MOUSE_MOVED, 0, 0, 1, 1, 0, false));
            return null;
        });
        assertSame(rating.filledStar, rating.stars[2].getIcon());
        assertSame(rating.emptyStar, rating.stars[3].getIcon());
        onEdt(() -> {
            // A left press on the fifth star sets 5, and a right press on the first sets 0 rather
            // than 1; both fire rating events.
            rating.stars[4].dispatchEvent(new MouseEvent(rating.stars[4], MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
            rating.stars[0].dispatchEvent(new MouseEvent(rating.stars[0], MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON3));
            return null;
        });
        assertEquals(Arrays.asList(5, 0), fired);
        // After the reset, even the first star shows the empty icon.
        assertSame(rating.emptyStar, rating.stars[0].getIcon());
    }

    @Test
    public void toolBarsPutTheirButtonsIntoOneColumnOrRow() throws Exception {
        AutoRowToolBar column = onEdt(AutoRowToolBar::new);
        VerticalToolBar vertical = onEdt(VerticalToolBar::new);
        HorizontalButtonBar row = onEdt(HorizontalButtonBar::new);
        // Seven buttons each: both toolbars lay them out as seven GridLayout rows, and the
        // horizontal bar as a single row.
        for (int i = 0; i < 7; i++) {
            column.add(new JButton("A" + i));
            vertical.add(new JButton("V" + i));
            row.add(new JButton("H" + i));
        }
        assertEquals(7, ((GridLayout) column.getLayout()).getRows());
        assertEquals(7, ((GridLayout) vertical.getLayout()).getRows());
        assertEquals(1, ((GridLayout) row.getLayout()).getRows());
        assertEquals(SwingConstants.BOTTOM, ((JButton) vertical.getComponent(0)).getVerticalAlignment());
    }

    /**
     * Turns a Calendar into its local day in the system zone, so the time of day does not affect
     * the comparisons.
     */
    private static LocalDate day(Calendar c) {
        return c.getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    @Test
    public void presetsFillFromAndToAndTellTheListenerOnce() throws Exception {
        DateRangePanel range = onEdt(DateRangePanel::new);
        List<Object> changes = new ArrayList<>();
        range.setChangeListener(e -> changes.add("x"));
        JComboBox presets = testsupport.AppTestSupport.find(range, JComboBox.class);
        LocalDate today = LocalDate.now();
        // First day of the current quarter: in August, (8-1)/3*3+1 = 7, so July 1, and the
        // previous quarter runs from April 1 to June 30.
        LocalDate quarter = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);

        onEdt(() -> { presets.setSelectedItem("Dieser Monat"); return null; });
        assertEquals(today.withDayOfMonth(1), day(range.getFrom()));
        assertEquals(today.withDayOfMonth(today.lengthOfMonth()), day(range.getTo()));
        onEdt(() -> { presets.setSelectedItem("Letztes Quartal"); return null; });
        assertEquals(quarter.minusMonths(3), day(range.getFrom()));
        assertEquals(quarter.minusDays(1), day(range.getTo()));
        onEdt(() -> { presets.setSelectedItem("Gestern"); return null; });
        assertEquals(today.minusDays(1), day(range.getFrom()));
        assertEquals(today.minusDays(1), day(range.getTo()));
        // The end of Gestern is the start of that day, hour 0, not its last moment.
        assertEquals(0, range.getTo().get(Calendar.HOUR_OF_DAY));
        onEdt(() -> { presets.setSelectedItem("Letztes Jahr"); return null; });
        assertEquals(LocalDate.of(today.getYear() - 1, 1, 1), day(range.getFrom()));
        assertEquals(LocalDate.of(today.getYear() - 1, 12, 31), day(range.getTo()));
        // Each of the four preset selections told the listener exactly once.
        assertEquals(4, changes.size());

        // setFrom accepts null, and getFrom then returns null.
        range.setFrom(null);
        assertNull(range.getFrom());
    }

    @Test
    public void tableLayoutFitsLowContainers() {
        // Three labels in a container only 20 pixels high are laid out side by side: 300 pixels
        // give 100 per column, so the third starts at x 200 on the same y as the first.
        JPanel low = new JPanel(new TableLayout());
        for (int i = 0; i < 3; i++) {
            low.add(new JLabel("x"));
        }
        low.setSize(300, 20);
        low.doLayout();
        assertEquals(200, low.getComponent(2).getX());
        assertEquals(low.getComponent(0).getY(), low.getComponent(2).getY());
    }
}
