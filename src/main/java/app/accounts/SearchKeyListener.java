/*
 * Reloads the account list after every key release in the account search field.
 */
package app.accounts;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SearchKeyListener extends KeyAdapter
{
  private AccountsPanel owner;
  
  SearchKeyListener(AccountsPanel parent)
  {
    this.owner = parent;
  }
  
  @Override
  public final void keyReleased(KeyEvent e)
  {
    this.owner.reload();
  }
}
