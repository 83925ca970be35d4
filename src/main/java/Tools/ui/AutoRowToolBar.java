/*
 * Non-floating vertical tool bar whose grid has a single column and grows by one row for each
 * added component, so every child gets an equal share of the height.
 */
package Tools.ui;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final class AutoRowToolBar extends JToolBar
{

   // Variablendeklaration - nicht modifizieren
   private GridLayout layout;
   // Ende der Variablendeklaration

   public AutoRowToolBar()
   {
      super();
      this.setFloatable(false);
      this.setOrientation(VERTICAL);

      layout = new GridLayout(6, 1);
		this.setLayout(layout);
   }

   @Override
   public final Component add(Component ui)
   {
		// Rows are set before the component is added, so a toolbar that already holds two
		// components becomes a 3x1 grid for the third.
		layout.setRows(getComponentCount() + 1);
      layout.setColumns(1);

      if (ui instanceof JButton)
		{
			JButton button = (JButton) ui;

			// Only buttons with a centred horizontal text position and non-empty text get
			// bottom-aligned content.
			if (button.getHorizontalTextPosition() == SwingConstants.CENTER)
			{
				if (!button.getText().isEmpty())
				{
					button.setVerticalAlignment(SwingConstants.BOTTOM);
				}
			}
		}
		addImpl(ui, null, -1);
		layout.layoutContainer(this);
		return ui;
	}

}
