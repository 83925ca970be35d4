/*
 * Holds an EditorPanel but reacts to no mouse event, since its only override, mouseClicked, is
 * empty.
 */
package Tools.ui.imagepicker;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PassiveMouseListener extends MouseAdapter {
	private EditorPanel owner;

	PassiveMouseListener(EditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
	}
}
