/*
 * When the DateField's text box loses focus, the typed text is parsed and written back through
 * setDate, so the field shows the time in the format DateFormats produces.
 */
package Tools.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import Tools.date.DateFormats;

final class DateFocusListener extends FocusAdapter
{
	/**
	 * Übergeordnete Instanz
	 */
	private DateField owner;


	/**
	 * Konstruktor
	 *
	 * @param owner
	 *            Instanz
	 */
	DateFocusListener( final DateField owner ) {
		super();
		this.owner = owner;
	}


	@Override
	public final void focusLost( FocusEvent e )
	{
		owner.setDate(DateFormats.parseTime(owner.field.getText()));
	}
}
