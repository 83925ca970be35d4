/*
 * Forwards each mouse movement over its component, together with the owning view, to
 * CoachView.onShowPhotoCard.
 */
package trainer.coach.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class ShowPhotoCardListener extends MouseMotionAdapter
{
	private CoachView owner;

	ShowPhotoCardListener(CoachView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void mouseMoved(MouseEvent event)
	{
		CoachView.onShowPhotoCard(owner, event);
	}
}
