package Tools.ui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import Tools.date.DateFormats;

/**
 * Date field for selecting a time
 */
public final class DateField extends JPanel
{
	JTextField	field;

	/**
	 * Button, to trigger the time popup
	 */
	private JButton	calendarButton;

	/**
	 * Constructor
	 */
	public DateField()
	{
		field = new JTextField();
		calendarButton = new JButton();

		setLayout( new BorderLayout() );
		field.addFocusListener(new DateFocusListener( this ));
		field.addKeyListener(new DateKeyListener( this ));
		this.add(field, BorderLayout.CENTER);

		calendarButton.setIcon( new ImageIcon( this.getClass().getResource( "/smpk/uhr.png" ) ) );
		calendarButton.setMargin( new Insets( 0, 0, 0, 0 ) );
		calendarButton.addActionListener(new DateButtonListener( this ));
		this.add(calendarButton, BorderLayout.AFTER_LINE_ENDS);
	}


	/**
	 * Gibt die eingegebene Zeit zurück
	 *
	 * @return Eingegebene Zeit
	 */
	public final Calendar getDate() {
		return DateFormats.parseTime( field.getText() );
	}

	/**
	 * Setzt den Inhalt
	 *
	 * @param	cal
	 */
	public final void setDate( final Calendar	cal ) {
		field.setText( DateFormats.formatTime( cal ) );
	}


	@Override
	public final void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );

		// Disabling clears the text, so re-enabling never restores the previous time.
		field.setEditable( enabled );
		if (! enabled) {
			field.setText( null );
		}

		calendarButton.setEnabled( enabled );
	}


	@Override
	public final boolean isEnabled()
	{
		// Checkt, ob die Instanz schon erstellt wurde
		if (field == null) {
			return true;
		}
		return field.isEditable();
	}
}
