/*
 * Forwards every property change event it receives, together with the owning view, to
 * CoachView.onShowNumber.
 */
package trainer.coach.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ShowNumberListener implements PropertyChangeListener
{
	private CoachView owner;

	ShowNumberListener(CoachView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent event)
	{
		CoachView.onShowNumber(owner, event);
	}
}
