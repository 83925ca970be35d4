/*
 * Panel that hands its painting and mouse input to a DrawingBoard. In any mode other than 1, a
 * press sends its point to track with marker 1 and a release sends it with -1. In mode 2 each drag
 * sends its point with 0. Each of these events then draws the board at once instead of waiting for
 * a repaint.
 */
package trainer.coach.ui;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

import trainer.coach.draw.DrawingBoard;

public final class DrawingPanel extends JPanel implements MouseListener,
		MouseMotionListener
{
	int mode = 1; // drawmode, 1 ignores the mouse
	DrawingBoard drawer = new DrawingBoard();

	public DrawingPanel()
	{
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	@Override
	public final void paint(Graphics g)
	{
		drawer.draw(g);
	}

	@Override
	public final void mouseDragged(MouseEvent e)
	{
		if (mode != 1)		
		{
			// Drags in active modes other than 2 add no point but still redraw the board.
			if (mode == 2)			
				drawer.track(e.getX(), e.getY(), 0);			
			drawNow();
		}
	}

	/** Draws straight onto the current graphics, without waiting for a repaint, and releases them. */
	private void drawNow()
	{
		Graphics g = getGraphics();
		drawer.draw(g);
		g.dispose();
	}

	@Override
	public final void mouseMoved(MouseEvent e)
	{
	}

	@Override
	public final void mouseClicked(MouseEvent e)
	{
	}

	@Override
	public final void mousePressed(MouseEvent e)
	{
		if (mode != 1)
		{
			drawer.track(e.getX(), e.getY(), 1);
			drawNow();
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e)
	{
		if (mode != 1)
		{
			drawer.track(e.getX(), e.getY(), -1);
			drawNow();
		}
	}

	@Override
	public final void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public final void mouseExited(MouseEvent e)
	{
	}
}
