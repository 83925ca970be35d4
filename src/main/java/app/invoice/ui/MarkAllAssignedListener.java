/*
 * If the assembled list is not empty and the user confirms, marks all its serials assigned, then
 * empties both the list and the table model so they stay in step.
 */
package app.invoice.ui;

final class MarkAllAssignedListener implements java.awt.event.ActionListener
{
    private SerialListPanel owner;

    MarkAllAssignedListener(SerialListPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        if (!owner.assembledSerials.isEmpty() && Tools.ui2.Dialogs.confirm("Die Liste der Serials als vergeben markieren?")) {
            app.invoice.Serial.markAssigned(owner.assembledSerials);
            owner.assembledSerials.clear();
            owner.assembledModel.getDataVector().removeAllElements();
            owner.assembledModel.fireTableDataChanged();
        }
    }
}
