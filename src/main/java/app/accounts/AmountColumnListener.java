/*
 * Makes the amount toggle the active one in the owning ColumnMappingPanel. The clicked source is
 * stored as selectedButton, and the other column toggles are switched off, so only one field at a
 * time waits for a click in the preview table.
 */
package app.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

/**
 * Activates the amount column button and deselects the other column buttons
 *
 */
final class AmountColumnListener implements ActionListener {

    private ColumnMappingPanel owner;

    AmountColumnListener(ColumnMappingPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.selectedButton = (JToggleButton) evt.getSource();

        if (owner.dateButton != owner.selectedButton) {
            owner.dateButton.setSelected(false);
        }
        if (owner.payeeButton != owner.selectedButton) {
            owner.payeeButton.setSelected(false);
        }
        if (owner.purposeButton != owner.selectedButton) {
            owner.purposeButton.setSelected(false);
        }
        if (owner.amountButton != owner.selectedButton) {
            owner.amountButton.setSelected(false);
        }

        // If the click switched this toggle off, no field is active any more, and later table
        // clicks assign nothing.
        if (!owner.selectedButton.isSelected()) {
            owner.selectedButton = null;
        }
    }
}
