package Tools.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DateKeyListener extends KeyAdapter
{
	/**
	 * Instanz
	 */
	private DateField owner;


	DateKeyListener( final DateField	owner ) {
		super();
		this.owner = owner;
	}

	@Override
	public final void keyTyped( final KeyEvent	e )
	{
		// Prüfe die Eingabe
		String text = owner.field.getText();
		char key = e.getKeyChar();
		if (Character.isDigit( key ))
		{
			// Ziffern sind erlaubt
		}
		else if (Character.isLetter( key ))
		{
			// Letters are dropped; other keys such as backspace pass unchanged.
			e.consume();
		}
		else if (key == ',' || key == '.' || key == ' ')
		{
			// Falls ein Doppelpunkt vorhanden ist, den Rest nicht weiter beachten
			if (text.contains( ":" )) {
				e.consume();
			}
			else {
				// Comma, dot and space become the colon separator, only once: after a colon exists
				// they are dropped.
				e.setKeyChar( ':' );
			}
		}

	}
}
