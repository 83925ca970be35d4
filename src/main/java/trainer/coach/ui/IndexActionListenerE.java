/*
 * Each action event triggers the view's handleAction with the constructor-supplied index; the
 * event itself is not read.
 */
package trainer.coach.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IndexActionListenerE implements ActionListener
{
	private CoachView owner;
	private int index;
	
	IndexActionListenerE(CoachView owner, int i)
	{
		this.owner = owner;
		index = i;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		owner.handleAction(index);
	}
}
