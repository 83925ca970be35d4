package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's createSepa handler; holds no state of its own
 * beyond the owner.
 */
final class RelayAction300 implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    RelayAction300(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        UpdateclubPanel.createSepaActionPerformed(owner, e);
    }
}
