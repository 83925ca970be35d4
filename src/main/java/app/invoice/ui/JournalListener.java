package app.invoice.ui;

/**
 * Forwards every action event to the owning panel's journal handler; holds no state of its own
 * beyond the owner.
 */
final class JournalListener implements java.awt.event.ActionListener
{
    private UpdateclubPanel owner;

    JournalListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Passes the owner to the panel's static journal handler with the event.
        UpdateclubPanel.journalActionPerformed(owner, e);
    }
}
