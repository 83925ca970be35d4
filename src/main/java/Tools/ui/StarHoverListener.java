package Tools.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Mausbewegung über einem Stern
 * Mouse motion event above one of the stars
 */
final class StarHoverListener extends MouseMotionAdapter
{
	/**
	 * Instanz des StarRating, die diesen Listener erstellt hat
	 * Instance of StarRating which created this adapter
	 */
	private StarRating	owner;
	private int index;

	StarHoverListener(final StarRating	owner,
					  	final int		index)
	{
		this.owner = owner;
		this.index = index;
	}

	@Override
	public final void mouseMoved(final MouseEvent	event)
	{
		// Hover preview only shows while no rating is set; once a rating exists, hovering never
		// changes the icons.
		if (owner.rating == 0)
		{
			// Fills stars 0 through index, e.g. hovering the third star (index 2) fills three
			// stars.
			for (int i = 0; i <= index; i++) {
				owner.stars[i].setIcon(owner.filledStar);
			}
		}
	}
}
