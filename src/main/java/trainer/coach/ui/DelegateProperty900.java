package trainer.coach.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Forwards this property change event to the owner's handler.
 */
final class DelegateProperty900 implements PropertyChangeListener
{
	private CoachView owner;

	DelegateProperty900(CoachView owner1)
	{
		owner = owner1;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent event)
	{
		CoachView.onTakeEditedNumbers(owner, event);
	}
}
