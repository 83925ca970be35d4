package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's sum handler; holds no state of its own
 * beyond the owner.
 */
final class SumListener implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    SumListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Passes the owner to the panel's static sum handler with the event.
        UpdateclubPanel.sumActionPerformed(owner, e);
    }
}
