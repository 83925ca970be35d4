/*
 * Builds a Swing panel for picking a date range: a start and an end DatePicker with labels from a
 * resource bundle, plus a quick-select combo box whose ten presets fill both pickers. The
 * constructors must call initComponents before populatePresets, because the combo box being filled
 * is created in initComponents. A PresetSelectionListener is registered on the combo box.
 * applyPreset takes the panel and an ItemEvent, computes both dates from the current time, then
 * calls the stored change listener. setChangeListeners also hands that listener to both pickers,
 * and getFrom and getTo read back what the pickers hold.
 */
package Tools.ui.imagepicker;

import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import Tools.ui.DatePicker;

public final class DateRangePanel extends JPanel {
	private static ResourceBundle bundle = ResourceBundle.getBundle(
		"Tools.JavaExtensions.GUI.ComponentsStrings");
	/**
	 * The position of each entry is the index that applyPreset branches on (0 is today, up to 9
	 * for last year), so reordering this array means reordering those branches too.
	 */
	private static Object[] presets = new Object[] {
		bundle.getString("Heute"), 
		bundle.getString("Gestern"), 
		bundle.getString("Diese Woche"), 
		bundle.getString("Letzte Woche"), 
		bundle.getString("Dieser Monat"),
		bundle.getString("Letzter Monat"),
		bundle.getString("Dieses Quartal"),
		bundle.getString("Letztes Quartal"),
		bundle.getString("Dieses Jahr"),
		bundle.getString("Letztes Jahr")
	};
	private DatePicker toPicker;
	JComboBox presetCombo;
	private JLabel fromLabel;
	private JLabel toLabel;
	private JLabel presetLabel;
	private JPanel presetPanel;
	private DatePicker fromPicker;
	/**
	 * A single listener, stored by setChangeListener or setChangeListeners; applyPreset calls it
	 * with a null event, so implementations must not read the event, and a null field means nobody
	 * is notified.
	 */
	ActionListener changeListener;

	public DateRangePanel() {
		initComponents();
		populatePresets();
	}

	public DateRangePanel(int n) {
		initComponents();
		populatePresets();
	}

	private void initComponents() {
		fromLabel = new JLabel();
		toLabel = new JLabel();
		presetPanel = new JPanel();
		presetCombo = new JComboBox();
		presetLabel = new JLabel();
		fromPicker = new DatePicker();
		toPicker = new DatePicker();

		ResourceBundle bundle = ResourceBundle.getBundle("Tools/JavaExtensions/GUI/ComponentsStrings");
		fromLabel.setText(bundle.getString("von"));
		toLabel.setText(bundle.getString("bis"));
		// Twenty rows is more than the ten presets, so the whole list opens without a scrollbar.
		presetCombo.setMaximumRowCount(20);
		presetCombo.setBorder(BorderFactory.createEtchedBorder());
		presetCombo.addItemListener(new PresetSelectionListener(this));
		presetLabel.setHorizontalAlignment(SwingConstants.CENTER);
		presetLabel.setText(bundle.getString("Schnellwahl"));
		GroupLayout presetPanelLayout = new GroupLayout(presetPanel);
		presetPanel.setLayout(presetPanelLayout);
		// The label spans the preset column and the combo box sits under it, indented 10 pixels
		// and stretching to the remaining width.
		presetPanelLayout.setHorizontalGroup(
				presetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(presetPanelLayout.createSequentialGroup()
						.addGap(10, 10, 10)
						.addComponent(presetCombo, 0, 100, Short.MAX_VALUE))
				.addComponent(presetLabel, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE));
		presetPanelLayout.setVerticalGroup(
				presetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(presetPanelLayout.createSequentialGroup()
						.addComponent(presetLabel)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(presetCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Horizontally there is a right-aligned label column, then a column with both pickers
		// sharing one width, then the preset panel taking any leftover width.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(fromLabel)
								.addComponent(toLabel))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(toPicker, 0, 0, Short.MAX_VALUE)
								.addComponent(fromPicker, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(presetPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// Vertically the from row sits above the to row with a 10-pixel gap below, while the
		// preset panel spans the full height beside them.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(fromLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(fromPicker, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(toPicker, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(toLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGap(10, 10, 10))
				.addComponent(presetPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
	}

	/**
	 * Months are zero-based as in Calendar, so for May (4) this returns 3 (April) and for December
	 * (11) it returns 9 (October).
	 */
	static int quarterStartMonth(Calendar date) {
		int month = date.get(Calendar.MONTH);
		if (month <= 2) {
			return 0;
		}
		if (month <= 5) {
			return 3;
		}
		if (month <= 8) {
			return 6;
		}
		return 9;
	}

	private void populatePresets() {
		DefaultComboBoxModel model = new DefaultComboBoxModel(presets);
		presetCombo.setModel(model);
		// Index -1 leaves no preset shown as chosen until the user picks one.
		presetCombo.setSelectedIndex(-1);
	}

	/**
	 * The end date is now and the start is three months back; in January the month becomes -3,
	 * which the lenient Calendar resolves to October of the previous year.
	 */
	public final void setDefaultRange(int n) {
		Calendar c = Calendar.getInstance();
		toPicker.setCalendar(c);
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 3);
		fromPicker.setCalendar(c);
	}

	public final Calendar getFrom() {
		return fromPicker.getDate();
	}

	public final Calendar getTo() {
		return toPicker.getDate();
	}

	public final void setFrom(Calendar c) {
		fromPicker.setCalendar(c);
	}

	public final void setTo(Calendar c) {
		toPicker.setCalendar(c);
	}

	/** The label is put before "von", so the panel gets no taller. */
	public final void setLabel(String label) {
		// The static bundle supplies the "von" text, so a label of "Zeitraum" shows as "Zeitraum "
		// followed by that text.
		fromLabel.setText(label + " " + bundle.getString("von"));
	}

	public final void setChangeListener(ActionListener aL) {
		changeListener = aL;
	}

	/**
	 * Only the first listener is kept; a null or empty array throws inside the try and leaves the
	 * current listener. Unlike setChangeListener, this also registers the listener on both
	 * pickers, so manual date edits notify it too.
	 */
	public final void setChangeListeners(ActionListener[] ls) {
		try {
			this.changeListener = ls[0];
		}
		catch (Exception exc) {}
		fromPicker.setActionListener(changeListener);
		toPicker.setActionListener(changeListener);
	}

	// applies the quick-select range chosen in the combo box and notifies the change listener
	static void applyPreset(DateRangePanel panel, ItemEvent event) {
		// An index of -1 (nothing selected) matches no branch, but the change listener below is
		// still called.
		int selectedIndex = panel.presetCombo.getSelectedIndex();
		Calendar calendar = Calendar.getInstance();
		if (selectedIndex == 0) {
			panel.setFrom(calendar);
			panel.setTo(calendar);
		} else if (selectedIndex == 1) {
			// The lenient Calendar rolls day 0 back into the previous month, so on March 1 this
			// gives the last day of February.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
			panel.setFrom(calendar);
			panel.setTo(calendar);
		} else if (selectedIndex == 2) {
			// Which Monday this is depends on the Calendar's first day of week for the default
			// locale; the +6 below then reaches the following Sunday.
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			panel.setFrom(calendar);
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 6);
			panel.setTo(calendar);
		} else if (selectedIndex == 3) {
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			// From this week's Monday, seven days back gives last week's Monday, and adding six
			// gives its Sunday.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 7);
			panel.setFrom(calendar);
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 6);
			panel.setTo(calendar);
		} else if (selectedIndex == 4) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			panel.setFrom(calendar);
			// getActualMaximum gives the real month length, for example 30 in April or 29 in a
			// leap February.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			panel.setTo(calendar);
		} else if (selectedIndex == 5) {
			// The day is set to 1 before the month is moved so that March 31 does not become
			// February 31 and roll into March; in January the month becomes -1, which is December
			// of the previous year.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
			panel.setFrom(calendar);
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			panel.setTo(calendar);
		} else if (selectedIndex == 6) {
			// Day 1 is set first for the same reason as above. Trace for May 15: April 1 is the
			// start, then month +3 gives July 1, and day 0 rolls back to June 30.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, quarterStartMonth(calendar));
			panel.setFrom(calendar);
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 3);
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
			panel.setTo(calendar);
		} else if (selectedIndex == 7) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, quarterStartMonth(calendar));
			// Trace for February 10: January 1, then month -3 gives October 1 of the previous
			// year, then +3 gives January 1 and day 0 gives December 31.
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 3);
			panel.setFrom(calendar);
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 3);
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
			panel.setTo(calendar);
		} else if (selectedIndex == 8) {
			// January 1 is the start; one year later is January 1 of next year, and day 0 of that
			// month rolls back to December 31.
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			panel.setFrom(calendar);
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
			panel.setTo(calendar);
		} else if (selectedIndex == 9) {
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
			panel.setFrom(calendar);
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
			panel.setTo(calendar);
		}
		// Notification comes after both pickers are set, so the listener sees the finished range.
		if (panel.changeListener != null) {
			panel.changeListener.actionPerformed(null);
		}
	}
}
