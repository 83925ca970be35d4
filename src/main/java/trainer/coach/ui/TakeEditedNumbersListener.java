/*
 * Forwards every property change event it receives, together with the owning view, to
 * CoachView.onTakeEditedNumbers.
 */
package trainer.coach.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TakeEditedNumbersListener implements PropertyChangeListener
{
	private CoachView owner;

	TakeEditedNumbersListener(CoachView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent event)
	{
		CoachView.onTakeEditedNumbers(owner, event);
	}
}
