/*
 * Handler for the select-all button: checks every row the panel's filter currently shows, then
 * passes the button event to the change listener.
 */
package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectAllListener implements ActionListener
{

   private SearchListPanel owner;

   SelectAllListener(SearchListPanel owner)
   {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent e)
   {
      owner.setAllSelected(true);
      owner.fireChange(e);
   }

}
