/*
 * Shows a shared static text context menu when the right mouse button is released over a text
 * component. Before showing it, the menu items are reset for this component. Copy and cut need a
 * selection, paste needs non-empty clipboard text, and read-only or disabled components lose cut,
 * paste and delete. Because the menu items are static and shared, every release sets all four
 * items again.
 */
package Tools.ui2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

import Tools.ClipboardUtil;

final class TextContextMenuListener extends MouseAdapter {
	private JTextComponent textComponent;

	TextContextMenuListener(JTextComponent component) {
		this.textComponent = component;
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
		// BUTTON3 is the right button, and the menu opens on release, not on press.
		if (event.getButton() != MouseEvent.BUTTON3) {
			return;
		}
		boolean hasSelection = this.textComponent.getSelectedText() != null;
		TextContextMenu.copyItem.setEnabled(hasSelection);
		TextContextMenu.cutItem.setEnabled(hasSelection);
		String clipboardText = ClipboardUtil.getClipboardText();
		boolean hasClipboard = clipboardText != null && !clipboardText.isEmpty();
		TextContextMenu.pasteItem.setEnabled(hasClipboard);
		// Delete stays available without a selection; only the read-only or disabled check below
		// turns it off.
		TextContextMenu.deleteItem.setEnabled(true);
		// This runs after the selection and clipboard checks, so it overrides them for components
		// that cannot be edited.
		if (!this.textComponent.isEditable() || !this.textComponent.isEnabled()) {
			TextContextMenu.pasteItem.setEnabled(false);
			TextContextMenu.cutItem.setEnabled(false);
			TextContextMenu.deleteItem.setEnabled(false);
		}
		// The menu opens at the click point, in the text component's coordinates.
		TextContextMenu.popupMenu.show(this.textComponent, event.getX(),
				event.getY());
	}
}
