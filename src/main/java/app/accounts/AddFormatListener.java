/*
 * Starts a new format: importStatement receives null, so it creates a fresh ImportFormat before
 * the file is chosen.
 */
package app.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddFormatListener implements ActionListener {

        private ImportFormatPanel owner;

        AddFormatListener(ImportFormatPanel owner) {
            this.owner = owner;
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            owner.importStatement(null);
        }
    }
