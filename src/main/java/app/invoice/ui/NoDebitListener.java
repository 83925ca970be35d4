package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's noDebit handler; holds no state of its own
 * beyond the owner.
 */
final class NoDebitListener implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    NoDebitListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Passes the owner to the panel's static noDebit handler with the event.
        UpdateclubPanel.noDebitActionPerformed(owner, e);
    }
}
