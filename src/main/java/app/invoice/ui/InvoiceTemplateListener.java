package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's editTemplate handler.
 */
final class InvoiceTemplateListener implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    InvoiceTemplateListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Passes the owner to the panel's static handler together with the event.
        UpdateclubPanel.editTemplateActionPerformed(owner, e);
    }
}
