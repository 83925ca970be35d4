package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's new handler; holds no state of its own
 * beyond the owner.
 */
final class NewMemberListener implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    NewMemberListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Passes the owner to the panel's static new handler with the event.
        UpdateclubPanel.newActionPerformed(owner, e);
    }
}
