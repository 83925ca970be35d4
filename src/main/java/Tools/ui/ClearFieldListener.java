package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearFieldListener implements ActionListener
{
	private ClearableTextField owner;

	ClearFieldListener(ClearableTextField owner) {
		// Owner is stored but the action below does nothing with it.
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent	e)
	{
		// Keine eigene Aktion hinterlegt
	}
}
