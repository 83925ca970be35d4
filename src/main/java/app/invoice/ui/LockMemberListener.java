package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's lock handler; holds no state of its own
 * beyond the owner.
 */
final class LockMemberListener implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    LockMemberListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Passes the owner to the panel's static lock handler with the event.
        UpdateclubPanel.lockActionPerformed(owner, e);
    }
}
