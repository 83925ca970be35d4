/*
 * Forwards each action event, together with the owning view, to CoachView.onRemoveFromRow.
 */
package trainer.coach.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveFromRowAction implements ActionListener
{
	private CoachView owner;

	RemoveFromRowAction(CoachView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		CoachView.onRemoveFromRow(owner, event);
	}
}
