/*
 * Prints licenses for every serial in the owner's assembled list, passing false and true as
 * printLicenses' second and third flags, with the panel busy meanwhile. A failed print clears the
 * busy state and stops. After a successful print it waits 2500 ms, asks whether to mark the
 * serials assigned, clears the busy state, and on yes marks them and empties the list and table
 * together.
 */
package app.invoice.ui;

import core.AppConfig;

final class PrintLicensesListener implements java.awt.event.ActionListener
{
    private SerialListPanel owner;

    PrintLicensesListener(SerialListPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        AppConfig.setBusy(owner, true);
        boolean done;
        if (!(done = app.invoice.Serial.printLicenses(owner.assembledSerials,
            false, true)))
        {
            AppConfig.setBusy(owner, false);
            return;
        }
        app.common.util.CommonUtils.pause(2500);
        boolean ok = Tools.ui2.Dialogs.confirm("Serials als 'vergeben' markieren?");
        AppConfig.setBusy(owner, false);
        if (!ok) return;
        app.invoice.Serial.markAssigned(owner.assembledSerials);
        owner.assembledSerials.clear();
        app.invoice.Serial.markAssigned(owner.assembledSerials);
        owner.assembledModel.getDataVector().removeAllElements();
        owner.assembledModel.fireTableDataChanged();
    }
}
