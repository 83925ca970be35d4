package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's editTemplate handler.
 */
final class RelayAction200 implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    RelayAction200(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        UpdateclubPanel.editTemplateActionPerformed(owner, e);
    }
}
