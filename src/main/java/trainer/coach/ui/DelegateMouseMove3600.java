package trainer.coach.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Forwards mouse-move events to the owner.
 */
final class DelegateMouseMove3600 extends MouseMotionAdapter
{
	private CoachView owner;

	DelegateMouseMove3600(CoachView owner1)
	{
		owner = owner1;
	}

	@Override
	public final void mouseMoved(MouseEvent event)
	{
		CoachView.onShowPhotoCard(owner, event);
	}
}
