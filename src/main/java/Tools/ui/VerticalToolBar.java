/*
 * Non-floating vertical tool bar whose grid is rebuilt with one more row for each added component,
 * giving one column of equal-height cells; buttons with text get bottom-aligned content.
 */
package Tools.ui;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final class VerticalToolBar extends JToolBar
{

   public VerticalToolBar()
   {
      super();
      this.setFloatable(false);
      this.setOrientation(VERTICAL);

      this.setLayout(new GridLayout(1, 1));
   }

   public final void setRows(int rows, int cols)
   {
      this.setLayout(new GridLayout(rows, 1));
   }

   @Override
   public final Component add(Component ui)
   {
      // A new GridLayout replaces the old one before each add, e.g. the fourth component gives a
      // 4x1 grid.
      setRows(getComponentCount() + 1, 1);

		if (ui instanceof JButton)
		{
			JButton button = (JButton) ui;
			if (!button.getText().isEmpty())
			{
				button.setVerticalAlignment(SwingConstants.BOTTOM);
			}
		}
		
		addImpl(ui, null, -1);
		return ui;
   }

}
