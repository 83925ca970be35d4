package app.invoice.ui;

/**
 * A double-click on an assembled row copies that serial, formatted from its raw value, to the
 * clipboard.
 */
final class AssembledTableMouseListener extends java.awt.event.MouseAdapter
{
    private SerialListPanel owner;

    AssembledTableMouseListener(SerialListPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void mouseReleased(java.awt.event.MouseEvent e)
    {
        app.invoice.Serial serial;
        int rowno;
        if (e.getClickCount() == 2) {
            if ((rowno = owner.assembledTable.getSelectedRow()) < 0) return;
            // The list follows the model order, which the user may have sorted differently in the view.
            rowno = owner.assembledTable.convertRowIndexToModel(rowno);
            if ((serial = (app.invoice.Serial) owner.assembledSerials.get(rowno)) == null) return;
            Tools.ClipboardUtil.copy(app.invoice.Serial.formatSerial(serial.rawSerial));
        }
    }
}
