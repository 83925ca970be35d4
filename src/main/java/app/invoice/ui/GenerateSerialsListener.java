/*
 * Generates new serials while the panel is marked busy, then reloads the panel so the available
 * table shows the new counts.
 */
package app.invoice.ui;

import core.AppConfig;

final class GenerateSerialsListener implements java.awt.event.ActionListener
{
    private SerialListPanel owner;

    GenerateSerialsListener(SerialListPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        AppConfig.setBusy(owner, true);
        app.invoice.Serial.generateSerials();
        AppConfig.setBusy(owner, false);
        owner.reload();
    }
}
