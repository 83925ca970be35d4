/*
 * On mouse press, toggles the check state of the clicked row, keeps the panel's selected count in
 * step, refreshes the count label and list, and notifies the panel's change listener with a null
 * event.
 */
package Tools.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ItemClickListener extends MouseAdapter
{

   private SearchListPanel owner;

   ItemClickListener(SearchListPanel owner)
   {
      super();
      this.owner = owner;
   }

   @Override
   public final void mousePressed(MouseEvent evt)
   {
      // locationToIndex returns the nearest row, so a click outside that row's bounds is ignored.
      int index = this.owner.itemList.locationToIndex(evt.getPoint());
      if (index < 0 || !owner.itemList.getCellBounds(index, index).contains(evt.getPoint())) return;
      Object oItem = owner.itemList.getModel().getElementAt(index);
      ListItem item = (ListItem) oItem;
      item.setSelected(!item.isSelected());
      // The count is adjusted rather than recounted, so it stays right only if selectedCount
      // already matches the items' flags.
      if (item.selected) { owner.selectedCount ++; }
      else { owner.selectedCount --; }
      owner.updateCountLabel();
      owner.itemList.repaint();
      owner.fireChange(null);
   }

}
