/*
 * Minute counterpart of the hour handler for the time picker: it unpresses the previous minute
 * button, records the new one, rebuilds the hour:minute label from what has been chosen, and hides
 * the dialog once both parts are set.
 */
package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

import Tools.util.FormatUtil;

final class MinuteListener implements ActionListener
{

   private TimePickerDialog        dialog;

   /**
	 * Konstruktor
	 */
   MinuteListener(TimePickerDialog dialog)
	{
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent evt)
	{
      JToggleButton source = (JToggleButton) evt.getSource();

      // Clicking the minute already chosen returns early and keeps it selected.
      if (source == dialog.selectedMinute) { source.setSelected(true); return; }

      // Only one minute button stays pressed; the earlier one is released by hand.
      if (dialog.selectedMinute != null) { dialog.selectedMinute.setSelected(false); }
      dialog.selectedMinute = source;

      // An hour not yet chosen shows as "...", e.g. "...:15" after picking only a minute.
      String hour = "...";
		if (dialog.selectedHour != null)
		{
			dialog.hour = FormatUtil.toInt(dialog.selectedHour.getText());
			hour = dialog.selectedHour.getText();
		}

      String minute = "...";
      if (dialog.selectedMinute != null)
		{
			minute = dialog.selectedMinute.getText();
			dialog.minute = FormatUtil.toInt(dialog.selectedMinute.getText());
		}

      dialog.timeLabel.setText(hour + ":" + minute);
      // Hour and minute start at -1, so picking a minute before any hour leaves the dialog open
      // until an hour is clicked.
      if ((dialog.hour >= 0) && (dialog.minute >= 0)) { dialog.setVisible(false); }
   }

}
