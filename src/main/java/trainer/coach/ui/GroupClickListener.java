/*
 * Mouse adapter that stores a view and a Group but overrides only the click handler, with an empty
 * body, so it reacts to no mouse event.
 */
package trainer.coach.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import Tools.gui.groups.Group;

final class GroupClickListener extends MouseAdapter
{
	private CoachView owner;
	private Group group;

	GroupClickListener(CoachView view, Group g)
	{											
		owner = view;
		group = g;
	}

	@Override
	public final void mouseClicked(MouseEvent e)
	{
		// clicks have no effect
	}
}
