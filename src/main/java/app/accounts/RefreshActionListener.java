/*
 * Reloads the account list with the current filters when the refresh button fires.
 */
package app.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener implements ActionListener
{
  private AccountsPanel owner;
  
  RefreshActionListener(AccountsPanel parent)
  {
    this.owner = parent;
  }
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    this.owner.reload();
  }
}
