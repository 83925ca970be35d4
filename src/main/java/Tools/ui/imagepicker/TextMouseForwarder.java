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
		EditorPanel.access$1300(this.owner, e);
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		EditorPanel.access$1400(this.owner, e);
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
	}
}
