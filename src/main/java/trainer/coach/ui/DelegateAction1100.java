package trainer.coach.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards this action event to the owner's handler.
 */
final class DelegateAction1100 implements ActionListener
{
	private CoachView owner;

	DelegateAction1100(CoachView owner1)
	{
		owner = owner1;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		CoachView.onDrawFreehand(owner, event);
	}
}
