/*
 * Borderless, non-modal popup that looks up a name, shows that entry's picture and description,
 * and hides itself when no usable entry is found.
 */
package trainer.coach.ui;

import java.awt.Frame;

import javax.swing.JDialog;

import trainer.coach.data.InfoCatalog;

public final class PhotoDialog extends JDialog
{
	private ImagePreviewPanel preview;

	public PhotoDialog(Frame frame, boolean modal, InfoCatalog source)
	{
		super(frame, false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setUndecorated(true);
		pack();
		preview = new ImagePreviewPanel(source);
		add(preview);
		pack();
	}

	public final void showPhoto(String name)
	{
		if (name == null)
			return;
		boolean show = true;
		preview.item = preview.source.find(name);
		// A missing entry, or one whose id is -1, hides the dialog. A null name returns earlier
		// and leaves visibility unchanged.
		if (preview.item == null)
			show = false;
		else if (preview.item.id == -1)
			show = false;
		if (show)
		{
			preview.setImage(preview.item.image);
			preview.updateText();
		}
		if (show)
		{
			this.setVisible(true);
		}
		else
		{
			this.setVisible(false);
		}
	}
}
