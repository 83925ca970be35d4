/*
 * Forwards mouse clicks and presses to EditorPanel's static textClicked and textPressed handlers
 * along with the owning panel, and ignores releases.
 */
package Tools.ui.imagepicker;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TextMouseForwarder extends MouseAdapter {
	private EditorPanel owner;

	TextMouseForwarder(EditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		EditorPanel.textClicked(this.owner, e);
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		EditorPanel.textPressed(this.owner, e);
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
	}
}
