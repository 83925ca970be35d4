/*
 * Clears the inner field of a ClearTextField on a button action and replays a synthetic key
 * release to that field's key listeners, which ClearTextField.addKeyListener routes there.
 */
package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class ClearTextListener implements ActionListener
{
	/**
	 * Übergeordnete Instanz
	 */
	private ClearTextField owner;

	/**
	 * Konstruktor
	 *
	 * @param owner
	 *            Instanz
	 */
	ClearTextListener( final ClearTextField	owner ) {
		this.owner = owner;
	}


	@Override
	public final void actionPerformed( final ActionEvent	e )
	{
		owner.field.setText( "" );

		// KeyEvent an den Field-Listener senden
		KeyListener[] list = owner.field.getKeyListeners();
		if (list != null)
		{
			// The event's source is the inner field and its time is the button action's, while the
			// key code and char stay undefined.
			KeyEvent	keyEvent = new KeyEvent( owner.field, KeyEvent.KEY_RELEASED, e.getWhen(), 0, KeyEvent.VK_UNDEFINED, '\0' );
			for (KeyListener l : list)
			{
				l.keyReleased( keyEvent );
			}

		}
	}
}
