/*
 * Forwards every action event to the view's handleAction with the fixed index 12, ignoring the
 * event itself.
 */
package trainer.coach.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class Index12ActionListener implements ActionListener
{
	private CoachView owner;

	Index12ActionListener(CoachView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		owner.handleAction(12);
	}
}
