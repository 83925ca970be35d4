package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's extend handler; holds no state of its own
 * beyond the owner.
 */
final class ExtendMembershipListener implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    ExtendMembershipListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        // The static handler gets the owner passed in, so it acts on the panel this listener
        // belongs to.
        UpdateclubPanel.extendActionPerformed(owner, e);
    }
}
