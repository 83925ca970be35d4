/*
 * Handles presses on, and exits from, one star of a StarRating, given by its zero-based index.
 */
package Tools.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mausklick / Verlassen eines Sterns
 */
final class StarClickListener extends MouseAdapter
{
	/** Instanz */
	private StarRating	owner;

	/** Index des aktiven Sterns, nullbasiert */
	private int			index;


	StarClickListener(final StarRating	owner,
					  final int			index)
	{
		this.owner = owner;
		this.index = index;
	}

	@Override
	public final void mouseExited(final MouseEvent	event)
	{
		// Only while no rating is set does leaving a star clear the hover fill drawn by
		// StarHoverListener.
		if (owner.rating == 0)
		{
			for (int i = 0; i < owner.stars.length; i++) {
				owner.stars[i].setIcon(owner.emptyStar);
			}
		}
	}


	@Override
	public final void mousePressed(final MouseEvent	event)
	{
		if (event.getButton() == MouseEvent.BUTTON3) {
			owner.setRating(0);
		}
		else
		{
			// Any button except the right one sets the rating to index + 1, so the third star,
			// index 2, gives 3.
			owner.setRating(index + 1);
		}
	}
}
