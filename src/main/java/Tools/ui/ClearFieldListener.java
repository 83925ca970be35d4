/*
 * Empties a ClearableTextField when its clear button fires, then tells the panel's own key
 * listeners, so code that reacts to typing also sees the empty text.
 */
package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class ClearFieldListener implements ActionListener
{
	private ClearableTextField owner;

	ClearFieldListener(ClearableTextField owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent	e)
	{
		// Leert das Feld und meldet das den Key-Listenern
		owner.setText( "" );
		// The synthetic release event has the panel as its source and the action's time, with no
		// modifiers and an undefined key code and char.
		KeyEvent keyEvent = new KeyEvent( owner, KeyEvent.KEY_RELEASED, e.getWhen(), 0, KeyEvent.VK_UNDEFINED, KeyEvent.CHAR_UNDEFINED );
		for (KeyListener l : owner.getKeyListeners()) {
			l.keyReleased( keyEvent );
		}
	}
}
