package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's inactive handler; holds no state of its own
 * beyond the owner.
 */
final class SetInactiveListener implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    SetInactiveListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Passes the owner to the panel's static inactive handler together with the event.
        UpdateclubPanel.inactiveActionPerformed(owner, e);
    }
}
