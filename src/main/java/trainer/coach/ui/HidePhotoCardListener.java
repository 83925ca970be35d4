/*
 * Forwards each mouse-exit event, together with the owning view, to CoachView.onHidePhotoCard.
 */
package trainer.coach.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HidePhotoCardListener extends MouseAdapter
{
	private CoachView owner;

	HidePhotoCardListener(CoachView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void mouseExited(MouseEvent event)
	{
		CoachView.onHidePhotoCard(owner, event);
	}
}
