/*
 * Resets the booking date range and both period selectors to empty and reloads, leaving the class
 * filter and the account search text as they are.
 */
package app.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearSearchActionListener implements ActionListener
{
  private AccountsPanel owner;
  
  ClearSearchActionListener(AccountsPanel parent)
  {
    this.owner = parent;
  }
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    this.owner.dateRange.setFrom(null);
    this.owner.dateRange.setTo(null);
    this.owner.startPeriod.clear();
    this.owner.endPeriod.clear();
    
    this.owner.reload();
  }
}
