/*
 * Handles clicks on the time picker's hour toggle buttons: keeps one hour pressed, stores the hour
 * from FormatUtil.toInt and any chosen minute in the dialog, shows them as hour:minute and hides
 * the dialog once both are set.
 */
package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

import Tools.util.FormatUtil;

final class HourListener implements ActionListener
{

   private TimePickerDialog dialog;

   HourListener(TimePickerDialog dialog)
	{
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent evt)
	{
      JToggleButton source = (JToggleButton) evt.getSource();
      // Clicking the pressed hour again would untoggle it, so it is re-selected and nothing else
      // changes.
      if (source == dialog.selectedHour) { source.setSelected(true); return; }
      System.out.println(source.getText());

      if (dialog.selectedHour != null) { dialog.selectedHour.setSelected(false); }
      dialog.selectedHour = source;

      // Shown for a part that is not chosen yet, e.g. "9:..." before any minute.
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
      // Both values start at -1 in the dialog, so it closes only after an hour and a minute have
      // each been picked.
      if ((dialog.hour >= 0) && (dialog.minute >= 0)) { dialog.setVisible(false); }
   }

}
