/*
 * Passes each mouse click, together with the row index fixed at construction, to the view's
 * handleClick.
 */
package trainer.coach.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RowClickListener extends MouseAdapter
{
	private int index;
	private CoachView owner;

	RowClickListener(CoachView owner, int index)
	{
		this.owner = owner;
		this.index = index;		
	}

	@Override
	public final void mouseClicked(MouseEvent e)
	{
		owner.handleClick(e, index);
	}
}
