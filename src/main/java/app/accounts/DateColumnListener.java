/*
 * Makes the date toggle the active one in the owning ColumnMappingPanel. The clicked source is
 * stored as selectedButton, and every other column toggle is switched off, so only one field at a
 * time waits for a table click.
 */
package app.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

/**
 * Activates the date column button and deselects the other column buttons
 *
 */
final class DateColumnListener implements ActionListener {

    private ColumnMappingPanel owner;

    DateColumnListener(ColumnMappingPanel owner) {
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

        // A click that switched the toggle off leaves no active field, so later table clicks
        // assign nothing.
        if (!owner.selectedButton.isSelected()) {
            owner.selectedButton = null;
        }
    }
}
