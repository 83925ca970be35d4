package Tools.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import Tools.dialogs.NumberingSettings;

final class NumberMouseListener extends MouseAdapter
{
	private NumberInput owner;

	NumberMouseListener(final NumberInput	owner) {
		this.owner = owner;
	}

	@Override
	public final void mouseReleased(MouseEvent event)
	{
		// Einstellungsdialog öffnen
		if (event.getButton() == MouseEvent.BUTTON3) {
			// Right button opens the numbering settings anchored at the generate button; the left
			// button generates through the button's action (NumberGenerateListener).
			NumberingSettings.showSettings( owner.generateButton, owner.targetTable, owner.targetColumn );
		}
	}
}
