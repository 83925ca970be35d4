/*
 * Deletes the import format selected in the owner panel. Without a selection, or for a format with
 * a negative id, it only shows a message. Otherwise, once the user confirms,
 * CommonUtils.deleteRecord removes the record from B_KONTOAUSZUG_IMPORT_FORMATE by its id, and the
 * owner's list is reloaded.
 */
package app.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.accounts.model.ImportFormat;
import Tools.ui2.Dialogs;
import app.common.util.CommonUtils;

final class DeleteFormatListener implements ActionListener {

        private ImportFormatPanel owner;

        DeleteFormatListener(ImportFormatPanel owner) {
            this.owner = owner;
        }

        @Override
        public final void actionPerformed(ActionEvent e) {

            ImportFormat targetFormat = owner.getSelectedFormat();

            if (targetFormat == null) {
                Dialogs.showInfo(null, "Kein Format ausgewählt.");
                return;
            }

            // predefined formats have a negative id
            if (targetFormat.id < 0) {
                Dialogs.showInfo(null, "Vom Programm vorgegebene Formate können nicht gelöscht oder geändert werden.");
                return;
            }

            boolean confirmed = Dialogs.confirm("Das Kontoauszug-Import-Format '" + targetFormat.name + "' wirklich löschen?");

            if (confirmed) {
                CommonUtils.deleteRecord("B_KONTOAUSZUG_IMPORT_FORMATE", targetFormat.id);
                // Reloading drops the deleted entry from the list and clears the selection.
                owner.refresh();
            }
        }
    }
