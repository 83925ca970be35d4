/*
 * Edits the selected format by handing it to importStatement, which changes that object in place;
 * with no selection it only shows a message. The event is never read.
 */
package app.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.accounts.model.ImportFormat;
import Tools.ui2.Dialogs;

final class EditFormatListener implements ActionListener {

        private ImportFormatPanel owner;

        EditFormatListener(ImportFormatPanel owner) {
            this.owner = owner;
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            ImportFormat fmt = owner.getSelectedFormat();

            if (fmt == null) {
                Dialogs.showInfo(null, "Kein Format ausgewählt");
                return;
            }
            owner.importStatement(fmt);
        }
    }
