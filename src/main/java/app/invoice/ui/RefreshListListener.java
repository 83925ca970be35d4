package app.invoice.ui;

/**
 * Reloads the available serials from the database, replacing the table model.
 */
final class RefreshListListener implements java.awt.event.ActionListener
{
    private SerialListPanel owner;

    RefreshListListener(SerialListPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        owner.reload();
    }
}
