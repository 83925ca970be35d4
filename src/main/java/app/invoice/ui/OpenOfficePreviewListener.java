/*
 * Asks the owner to print its selected assembled serial with pdf set to false, the OpenOffice
 * preview.
 */
package app.invoice.ui;

final class OpenOfficePreviewListener implements java.awt.event.ActionListener
{
    private SerialListPanel owner;

    OpenOfficePreviewListener(SerialListPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        owner.assignSelected(false);
    }
}
