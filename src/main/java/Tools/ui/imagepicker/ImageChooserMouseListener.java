/*
 * Mouse handler for an ImagePanel's image view that changes the picture only while the owner's
 * editable flag is set. A right click clears the image, and a left click opens a file chooser
 * offering a JPEG/PNG filter and loads the chosen file. Hovering swaps in a hand cursor and
 * restores the old cursor on exit. The chooser is built on first use and then kept for later
 * clicks.
 */
package Tools.ui.imagepicker;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

final class ImageChooserMouseListener extends MouseAdapter {
	private ImagePanel owner;
	private JFileChooser fileChooser;
	/**
	 * Cursor saved when the hand cursor was put in place; non-null means the hand cursor is
	 * currently showing.
	 */
	private Cursor hoverCursor;

	ImageChooserMouseListener(ImagePanel owner) {
		this.owner = owner;
	}

	@Override
	public final void mouseClicked(MouseEvent event) {
		if (SwingUtilities.isRightMouseButton(event) && this.owner.editable) {
			this.owner.setImage(null);
		}else if (SwingUtilities.isLeftMouseButton(event) && this.owner.editable) {
			// Creating the chooser once means the filter is added only once, and later dialogs
			// reuse the same chooser instance.
			if (this.fileChooser == null) {
				this.fileChooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter(this.owner.bundle.getString("FILTER_DESCRIPTION"), "jpg", "jpeg", "png");
				this.fileChooser.addChoosableFileFilter(filter);
			}
			int returnVal = this.fileChooser.showOpenDialog(this.owner);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = this.fileChooser.getSelectedFile();
				try {
					this.owner.setImage(new ImageIcon(file.toURI().toURL()).getImage());
				}
				catch (Exception e) {
					// a file that cannot be loaded leaves the current image unchanged
				}
			}
		}
	}

	@Override
	public final void mouseEntered(MouseEvent event) {
		// The null check keeps a repeated enter event from saving the hand cursor as the one to
		// restore.
		if (this.hoverCursor == null && this.owner.editable) {
			this.hoverCursor = this.owner.imageView.getCursor();
			this.owner.imageView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	@Override
	public final void mouseExited(MouseEvent event) {
		if (this.hoverCursor != null && this.owner.editable) {
			this.owner.imageView.setCursor(this.hoverCursor);
			// Clearing the field lets the next mouseEntered save the cursor again.
			this.hoverCursor = null;
		}
	}
}
