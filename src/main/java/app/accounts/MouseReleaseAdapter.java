package app.accounts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse releases to the bookings table handler of the panel it was created for.
 */
final class MouseReleaseAdapter extends MouseAdapter {
    private AccountsPanel owner;

    MouseReleaseAdapter(AccountsPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseReleased(MouseEvent evt) {
        this.owner.bookingsTableMouseClicked(evt);
    }
}
