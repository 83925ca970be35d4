package app.invoice.ui;

/**
 * Forwards only mouse-release events to the owner's table handler; press and click events are
 * ignored.
 */
final class MemberTableMouseListener extends java.awt.event.MouseAdapter
{
    private UpdateclubPanel owner;

    MemberTableMouseListener(UpdateclubPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void mouseReleased(java.awt.event.MouseEvent e)
    {
        // A release, not a click, triggers the handler; a drag that ends over the table also does.
        UpdateclubPanel.tableMouseClicked(owner, e);
    }
}
