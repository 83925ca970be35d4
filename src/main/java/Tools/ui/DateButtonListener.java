/*
 * Opens a 300 by 250 time picker centred on the DateField when its clock button is pressed, and
 * writes any chosen time into the field in DateFormats' time format.
 */
package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import Tools.date.DateFormats;

final class DateButtonListener implements ActionListener
{
	private DateField owner;

	DateButtonListener(DateField owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent	e)
	{
		TimePickerDialog picker = new TimePickerDialog();
		picker.setBounds(0, 0, 300, 250);
		picker.setLocationRelativeTo( owner );
		picker.setVisible(true);

		Calendar selected = picker.getSelectedTime();
		// A null selection leaves the current text untouched.
		if (selected != null) {
			owner.field.setText( DateFormats.formatTime( selected ) );
		}
	}
}
