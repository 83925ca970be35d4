package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's getIds handler; holds no state of its own
 * beyond the owner.
 */
final class GetIdsListener implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    GetIdsListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        // The static handler gets the owner passed in, so it acts on this listener's panel.
        UpdateclubPanel.getIdsActionPerformed(owner, e);
    }
}
