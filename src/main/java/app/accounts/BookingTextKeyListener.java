package app.accounts;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.ListSelectionEvent;

/**
 * Die Suche nach Buchungstext laedt die Buchungen der gewaehlten Konten bei jeder Eingabe neu.
 */
final class BookingTextKeyListener extends KeyAdapter
{
  private AccountsPanel owner;
  
  BookingTextKeyListener(AccountsPanel parent)
  {
    this.owner = parent;
  }
  
  @Override
  public final void keyReleased(KeyEvent e)
  {
    // Sends a new, non-adjusting selection event through AccountSelectionListener, so the bookings
    // reload as if the account selection had changed.
    new AccountSelectionListener(this.owner).valueChanged(new ListSelectionEvent(this.owner, 0, 0, false));
  }
}
