package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's field handler; holds no state of its own
 * beyond the owner.
 */
final class MemberSearchFieldListener implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    MemberSearchFieldListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Passes the owner to the panel's static field handler together with the event.
        UpdateclubPanel.fieldActionPerformed(owner, e);
    }
}
