package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import Tools.dialogs.NumberingSettings;
import Tools.ui2.Dialogs;

final class NumberGenerateListener implements ActionListener
{
	private NumberInput owner;

	NumberGenerateListener(final NumberInput owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent	e)
	{
		// The error is shown but the method continues and still notifies the key listeners.
		if (! owner.initialized) {
			Dialogs.showError( null, "Nr. konnte nicht generiert werden. Der Button wurde nicht initialisiert" );
		}
		// Neue Nr. generieren, bevor die Key-Listener sie sehen
		else {
			NumberingSettings.generateNumber( owner.targetTable, owner.numberField );
		}

        KeyListener[] list = owner.numberField.getKeyListeners();

        if (list != null) {
            // A synthetic key event without key code and char, so listeners that react to
            // released keys rerun on the generated number.
            KeyEvent	keyEvent = new KeyEvent( owner.numberField, KeyEvent.KEY_RELEASED, e.getWhen(), 0, KeyEvent.VK_UNDEFINED, '\0' );
            for (KeyListener l : owner.numberField.getKeyListeners()) {
                l.keyReleased(keyEvent);
            }
        }
	}
}
