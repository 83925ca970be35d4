/*
 * Modal dialog owned by the application's main window for picking a time of day from toggle
 * buttons: hours 0 to 11 and 12 to 23 in two panels, and minutes in steps of five. HourListener
 * and MinuteListener share the package-private selectedHour, selectedMinute, hour, minute and
 * timeLabel fields; they update the label and hide the dialog once both parts are chosen.
 * getSelectedTime then turns the choice into a Calendar, or null if either part is still unset.
 */
package Tools.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import core.AppConfig;

public final class TimePickerDialog extends JDialog
{

   // Variablendeklaration - nicht modifizieren                     
   private JPanel gridPanel;
   private JPanel footerPanel;
   JLabel timeLabel;
   private JPanel contentPanel;
   private JPanel minutesPanel;
   private JPanel afternoonPanel;
   private JPanel morningPanel;
   /**
    * The pressed buttons; null until the first click and set only by the listeners.
    */
   JToggleButton selectedHour;
   JToggleButton selectedMinute;
   /**
    * -1 means not chosen; the listeners and getSelectedTime test for values of at least 0.
    */
   int hour = -1;
   int minute = -1;
   private Font boldFont;
   // Ende der Variablendeklaration

   public TimePickerDialog()
   {
      // Modal, so setVisible(true) blocks until a listener hides the dialog or it is closed.
      super(AppConfig.getMainWindow(), true);
      this.initComponents();
      // initComponents must run first, because buildButtons reads timeLabel's font and fills the
      // panels it creates.
      this.buildButtons();
   }

   /**
    * Erstelle die Buttons für Stunden und Minuten
    */
   private void buildButtons()
   {
      this.setTitle("Uhrzeit wählen...");
		// Bold version of the label's font, used to mark the quarter hours.
		boldFont = timeLabel.getFont().deriveFont(Font.BOLD);
      
      HourListener hourListener = new HourListener(this);

		// Generiere Stunden (0-11 Vormittag, 12-23 Nachmittag)
      //.........................................................................
      for (int i = 0; i <= 23; i ++)
      {
			JToggleButton button = new JToggleButton(String.valueOf(i));
			button.addActionListener(hourListener);
			
         // Twelve buttons go into each 6x2 panel.
         if (i <= 11) { morningPanel.add(button); }
			else { afternoonPanel.add(button); }
      }

      // Generiere Minuten
      //.........................................................................
      MinuteListener minuteListener = new MinuteListener(this);
		
		// Twelve minute buttons, 00 to 55.
		for (int i = 0; i < 60; i += 5)
		{
         String mString = String.valueOf(i);
         // Padded to two digits, e.g. 5 becomes "05".
         if (mString.length() == 1) { mString = "0" + mString; }
			
			JToggleButton button = new JToggleButton(mString);
			// Quarter-hour marks 00, 15, 30 and 45 are bold.
			if ((i % 15) == 0) { button.setFont(boldFont); }
			button.addActionListener(minuteListener);
			minutesPanel.add(button);
		}
		
   }

	/**
	 * Gebe die gebaute Zeit wieder
	 */
	public final Calendar getSelectedTime()
	{
		if ((hour >= 0) && (minute >= 0))
		{
			// Starts from the current date and time; only the hour and minute are replaced, so
			// seconds and milliseconds keep their current values.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			System.out.println("GET");
			return cal;
		}
		else
		{
			return null;
		}
	}
	
   /**
    * Wird im Konstruktor aufgerufen, um die Komponenten zu initialisieren.
    */
   //GEN-BEGIN:initComponents
   private void initComponents()
   {
      contentPanel = new JPanel();
      footerPanel = new JPanel();
      timeLabel = new JLabel();
      gridPanel = new JPanel();
      morningPanel = new JPanel();
      afternoonPanel = new JPanel();
      minutesPanel = new JPanel();

      // Closing the window disposes the dialog and sets no time, so getSelectedTime stays null
      // unless both parts were picked.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      contentPanel.setLayout(new BorderLayout());

      timeLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
      timeLabel.setText("keine Zeit gewählt");
      footerPanel.add(timeLabel);

      contentPanel.add(footerPanel, BorderLayout.SOUTH);

      // Three equal columns: morning hours, afternoon hours, minutes.
      gridPanel.setLayout(new GridLayout(1, 3));

      morningPanel.setBorder(BorderFactory.createTitledBorder("Vormittag"));
      morningPanel.setLayout(new GridLayout(6, 2));
      gridPanel.add(morningPanel);

      afternoonPanel.setBorder(BorderFactory.createTitledBorder("Nachmittag"));
      afternoonPanel.setLayout(new GridLayout(6, 2));
      gridPanel.add(afternoonPanel);

      minutesPanel.setBorder(BorderFactory.createTitledBorder("Minuten"));
      minutesPanel.setLayout(new GridLayout(6, 2));
      gridPanel.add(minutesPanel);

      contentPanel.add(gridPanel, BorderLayout.CENTER);

      getContentPane().add(contentPanel, BorderLayout.CENTER);

      pack();
   }

   //GEN-END:initComponents

}
