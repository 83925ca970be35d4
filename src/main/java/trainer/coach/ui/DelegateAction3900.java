package trainer.coach.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards this action event to the owner's handler.
 */
final class DelegateAction3900 implements ActionListener
{
	private CoachView owner;

	DelegateAction3900(CoachView owner1)
	{
		owner = owner1;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		CoachView.onShowName(owner, event);
	}
}
