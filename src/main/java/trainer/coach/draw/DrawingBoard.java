package trainer.coach.draw;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.ArrayList;

/**
 * Merkt sich die gezeichneten Linien der Tafel: jede beginnt mit dem Druecken der Maus (Phase 1),
 * sammelt beim Ziehen Punkte (Phase 0) und endet beim Loslassen (Phase -1). Eine Linie aus nur
 * diesen beiden Punkten ist eine Gerade.
 */
public final class DrawingBoard
{
	private ArrayList<ArrayList<Point>> tracks = new ArrayList<ArrayList<Point>>();
	private ArrayList<Point> current;

	public void track(int x, int y, int phase)
	{
		// Pressing the mouse starts a new track and makes it the current one.
		if (phase == 1)
		{
			current = new ArrayList<Point>();
			tracks.add(current);
		}
		// Points that arrive while no track is open are ignored.
		if (current != null)
			current.add(new Point(x, y));
		// The release point is added first, and only then is the track closed.
		if (phase == -1)
			current = null;
	}

	/**
	 * Zeichnet alle Linien; der Hintergrund gehoert dem Behaelter der Tafel.
	 */
	public void draw(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(3));
		g2.setColor(Color.WHITE);
		// Consecutive points are joined, so a track with only one point draws nothing.
		for (ArrayList<Point> t : tracks)
			for (int i = 1; i < t.size(); i++)
				g2.drawLine(t.get(i - 1).x, t.get(i - 1).y, t.get(i).x, t.get(i).y);
	}

	/** entfernt die zuletzt gezeichnete Linie */
	public void removeLast()
	{
		// With no lines left this does nothing.
		if (!tracks.isEmpty())
			tracks.remove(tracks.size() - 1);
	}

	/** entfernt alle Linien */
	public void clear()
	{
		tracks.clear();
	}
}
