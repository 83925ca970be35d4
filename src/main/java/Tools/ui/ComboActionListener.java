/*
 * When a quick-search entry is picked, copies its text into the search field and reapplies the
 * panel's filter; an empty selection does nothing.
 */
package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ComboActionListener implements ActionListener
{

   private SearchListPanel owner;

   ComboActionListener(SearchListPanel owner)
   {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent e)
   {
      Object value = this.owner.searchCombo.getSelectedItem();
      if (value == null) { return; }
      this.owner.searchField.setText(value.toString());
      owner.applyFilter();
   }

}
