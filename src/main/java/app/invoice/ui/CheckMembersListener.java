package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's check handler; holds no state of its own
 * beyond the owner.
 */
final class CheckMembersListener implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    CheckMembersListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        // The static handler gets the owner passed in, so it acts on the panel this listener
        // belongs to.
        UpdateclubPanel.checkActionPerformed(owner, e);
    }
}
