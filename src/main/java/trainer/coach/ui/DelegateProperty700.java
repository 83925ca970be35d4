package trainer.coach.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Forwards this property change event to the owner's handler.
 */
final class DelegateProperty700 implements PropertyChangeListener
{
	private CoachView owner;

	DelegateProperty700(CoachView owner1)
	{
		owner = owner1;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent event)
	{
		CoachView.onShowNumber(owner, event);
	}
}
