package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's export handler; holds no state of its own
 * beyond the owner.
 */
final class ExportListener implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    ExportListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        // The static handler gets the owner passed in, so it acts on this listener's panel.
        UpdateclubPanel.exportActionPerformed(owner, e);
    }
}
