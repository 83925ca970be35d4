/*
 * Asks the owner to print its selected assembled serial with pdf set to true, the PDF preview.
 */
package app.invoice.ui;

final class PdfPreviewListener implements java.awt.event.ActionListener
{
    private SerialListPanel owner;

    PdfPreviewListener(SerialListPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        owner.assignSelected(true);
    }
}
