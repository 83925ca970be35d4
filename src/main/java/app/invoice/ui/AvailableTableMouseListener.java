/*
 * Reacts to a mouse release on the available-serials table by fetching serials for the selected
 * program and variant and appending them to the owner's assembled list and table. The program
 * comes from column 0, the variant from column 1, and the version from
 * SerialListPanel.variantVersions, which reload fills. Each fetched serial is added to the table
 * model and to assembledSerials in the same order, so a model row index also indexes the list.
 */
package app.invoice.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

final class AvailableTableMouseListener extends java.awt.event.MouseAdapter
{
    private SerialListPanel owner;

    AvailableTableMouseListener(SerialListPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void mouseReleased(java.awt.event.MouseEvent e)
    {
        int rowno;
        if ((rowno = owner.availableTable.getSelectedRow()) >= 0) {
            Object v;
            // Rows whose first cell is not a String are ignored.
            if (!((v = owner.availableTable.getValueAt(rowno, 0)) instanceof String)) return;
            String program = (String) v;

            Object v2 = null;
            String variant = null;
            int version = 0;
            if ((v2 = owner.availableTable.getValueAt(rowno, 1)) instanceof String) {
                variant = (String) v2;
                // The key joins program and variant with a bar, e.g. program P and variant V give
                // "P|V"; if column 1 holds no String, variant stays null and version stays 0.
                version = ((Integer) SerialListPanel.variantVersions.get(program + "|" + variant)).intValue();
            }
            int cnt = 1;
            // Holding Ctrl asks for a count; otherwise one serial is fetched.
            if (e.isControlDown())
            {
                String cntS = Tools.ui2.Dialogs.promptInput(null, "Anzahl Serials\n" + program + " " + variant, "1");
                cnt = Tools.util.FormatUtil.toInt(cntS);
            }
            // ids already in the assembled list
            ArrayList assembledIds = new ArrayList();
            // The ids of serials already collected are handed to fetchSerials along with count,
            // program and version.
            Iterator it = owner.assembledSerials.iterator();
            while (it.hasNext())
            {
                app.invoice.Serial serial;
                serial = (app.invoice.Serial) it.next();
                assembledIds.add(Integer.valueOf(serial.id));
            }
            ArrayList serials;
            if ((serials = app.invoice.Serial.fetchSerials(cnt, program, version,
                assembledIds)) != null)
            {
                it = serials.iterator();
                app.invoice.Serial serial;
                while (it.hasNext())
                {
                    serial = (app.invoice.Serial) it.next();
                    Vector dataRow = new Vector();
                    dataRow.add(serial.program);
                    dataRow.add(serial.getVersionName());
                    dataRow.add(serial.getSerial());
                    owner.assembledModel.addRow(dataRow);
                    owner.assembledSerials.add(serial);
                }
            }
        }
    }
}
