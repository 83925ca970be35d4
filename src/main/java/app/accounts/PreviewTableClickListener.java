package app.accounts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listens to clicks on the preview table
 *
 */
final class PreviewTableClickListener extends MouseAdapter {

    private ColumnMappingPanel owner;

    PreviewTableClickListener(ColumnMappingPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {

        // Without an active button, table clicks only select cells.
        if (owner.selectedButton == null) {
            return;
        }

        // The selected column is turned from view into model order and may be -1; in that case the
        // button label resets and the field is marked unassigned.
        int column = owner.previewTable.convertColumnIndexToModel(owner.previewTable.getSelectedColumn());
        owner.updateColumnButton(column, owner.selectedButton);

        // The active button's identity decides which format field gets the column; the active
        // button stays active for later clicks.
        if (owner.selectedButton == owner.dateButton) {
            owner.format.dateColumn = column;
            return;
        }
        if (owner.selectedButton == owner.payeeButton) {
            owner.format.payeeColumn = column;
            return;
        }
        if (owner.selectedButton == owner.purposeButton) {
            owner.format.purposeColumn = column;
            return;
        }
        if (owner.selectedButton == owner.amountButton) {
            owner.format.amountColumn = column;
        }
    }
}
