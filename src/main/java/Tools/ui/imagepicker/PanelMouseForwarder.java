/*
 * Forwards mouse clicks and presses to EditorPanel's static imageClicked and imagePressed handlers
 * along with the owning panel, and ignores releases.
 */
package Tools.ui.imagepicker;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PanelMouseForwarder extends MouseAdapter {
	private EditorPanel owner;

	PanelMouseForwarder(EditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		EditorPanel.imageClicked(this.owner, e);
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		EditorPanel.imagePressed(this.owner, e);
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
	}
}
