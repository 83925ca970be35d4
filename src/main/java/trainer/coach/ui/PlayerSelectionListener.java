/*
 * Tree listener that handles selection of a node whose path has more than two elements. It looks
 * up the node's text in the view's library and shows the name. It then shows a 216 by 132 picture,
 * or a no-picture text if there is none, and enables the view's action button.
 */
package trainer.coach.ui;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

final class PlayerSelectionListener implements TreeSelectionListener
{
	private CoachView owner;	

	PlayerSelectionListener(CoachView view)
	{				
		owner = view;		
	}

	@Override
	public final void valueChanged(TreeSelectionEvent e)
	{
		TreePath tp;
		if (((tp = e.getNewLeadSelectionPath()) != null) && (tp.getPathCount() > 2))
			if (owner.selected == null
					|| (!owner.selected.name.equals(tp.getLastPathComponent().toString())))
			{
				// The lookup runs only when the name differs from the current selection, so
				// reselecting the same player changes nothing.
				owner.selected = owner.library.find(tp.getLastPathComponent().toString());
				owner.nameField.setText(owner.selected.name);
				owner.pictureLabel.setText(null);
				if (owner.selected.image != null)
					owner.pictureLabel.setIcon(new ImageIcon(owner.selected.image.getScaledInstance(216, 132, Image.SCALE_DEFAULT)));
				else
				{
					owner.pictureLabel.setText("kein Bild");
					owner.pictureLabel.setIcon(null);
				}
				owner.actionButton.setEnabled(true);			
			}
	}
}
