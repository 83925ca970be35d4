package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's action1400 handler; holds no state of its own
 * beyond the owner.
 */
final class RelayAction1400 implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    RelayAction1400(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        owner.action1400(e);
    }
}
