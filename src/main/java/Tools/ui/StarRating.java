package Tools.ui;

import org.jdesktop.swingx.HorizontalLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Diese Komponente stellt ein einfaches Bewertungsfeld mit 5 Sternen dar.
 */
public final class StarRating extends JPanel
{
	// Die einzelnen Sterne, insgesamt sind es 5
	JLabel[] stars = new JLabel[5];

	// Symbole für leere und gefüllte Sterne
	ImageIcon emptyStar = new ImageIcon(getClass().getResource( "/modules/coach/sternbleech.png" ));
	ImageIcon filledStar = new ImageIcon(getClass().getResource("/modules/coach/stern.png"));

	/**
	 * Aktuelles Rating, 0 -> kein Stern etc.
	 */
	int rating = 0;

	public StarRating() {
		setLayout(new HorizontalLayout());
		createStars();
	}

	/**
	 * Erstellt die Sterne und setzt die Events
	 */
	private void createStars()
	{
		// Each star gets listeners carrying its zero-based index, so star i represents rating i +
		// 1.
		for (int i = 0; i < stars.length; i++) {
			stars[i] = new JLabel(emptyStar);
			add(stars[i]);
			stars[i].addMouseMotionListener(new StarHoverListener(this, i));
			stars[i].addMouseListener(new StarClickListener(this, i));
		}
	}

	/**
	 * Setzt das Rating
	 *
	 * @param newrate Neues Rating (0 - 5)
	 */
	public final void setRating(final int	newrate)
	{
		// Rating setzen
		firePropertyChange("rating", rating, newrate);
		// The event is fired before the field changes, so listeners see the old value as old and
		// the new as new; setting it to the current value fires nothing.
		rating = newrate;

		// Kolorieren
		int c = 0;
		// Fills the first newrate stars and empties the rest; a value above 5 or below 0 indexes
		// outside the array, e.g. 6 fails at stars[5].
		for (; c < newrate; c++) {
			stars[c].setIcon(filledStar);
		}
		for (; c < 5; c++) {
			stars[c].setIcon(emptyStar);
		}
	}
}
