/*
 * Non-floating tool bar with a one-row grid; buttons with centred text and non-empty text get
 * bottom-aligned content.
 */
package Tools.ui;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final class HorizontalButtonBar extends JToolBar
{

	public HorizontalButtonBar()
	{
		super();
		this.setFloatable(false);

		// A GridLayout with a fixed row count adds columns as needed, so a fourth component still
		// lands in the same row.
		this.setLayout(new GridLayout(1, 3));
	}

	@Override
	public final Component add(Component ui)
	{
		if (ui instanceof JButton)
		{
			JButton button = (JButton) ui;
			if (button.getHorizontalTextPosition() == SwingConstants.CENTER)
			{
				if (!button.getText().isEmpty())
				{
					button.setVerticalAlignment(SwingConstants.BOTTOM);
				}
			}
		}
		addImpl(ui, null, -1);
		return ui;
	}
}
