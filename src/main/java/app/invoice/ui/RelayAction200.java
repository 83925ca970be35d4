package app.invoice.ui;

/**
 * Forwards every action event to the owning ActionPanel's action200 handler.
 */
final class RelayAction200 implements java.awt.event.ActionListener
{
    private ActionPanel owner;

    RelayAction200(ActionPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        owner.action200(e);
    }
}
