/*
 * Turns a double click on the format list into an edit by running a new EditFormatListener with a
 * null event, which that listener never reads.
 */
package app.accounts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listens to double-clicks on the format list
 *
 */
final class FormatListDoubleClickListener extends MouseAdapter {

    private ImportFormatPanel owner;

    FormatListDoubleClickListener(ImportFormatPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseReleased(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            new EditFormatListener(owner).actionPerformed(null);
        }
    }
}
