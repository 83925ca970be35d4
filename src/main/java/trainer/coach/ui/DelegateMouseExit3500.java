package trainer.coach.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse-exit events to the owner.
 */
final class DelegateMouseExit3500 extends MouseAdapter
{
	private CoachView owner;

	DelegateMouseExit3500(CoachView owner1)
	{
		owner = owner1;
	}

	@Override
	public final void mouseExited(MouseEvent event)
	{
		CoachView.onHidePhotoCard(owner, event);
	}
}
