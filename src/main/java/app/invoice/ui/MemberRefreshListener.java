package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's refresh handler; holds no state of its own
 * beyond the owner.
 */
final class MemberRefreshListener implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    MemberRefreshListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Passes the owner to the panel's static refresh handler together with the event.
        UpdateclubPanel.refreshActionPerformed(owner, e);
    }
}
