/*
 * Reloads the account list whenever the account class combo box fires an action.
 */
package app.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClassFilterActionListener implements ActionListener
{
  private AccountsPanel owner;
  
  ClassFilterActionListener(AccountsPanel parent)
  {
    this.owner = parent;
  }
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    this.owner.reload();
  }
}
