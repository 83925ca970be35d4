/*
 * Draws each list row as a check box that shows a ListItem's selected flag and label; one shared
 * component is reconfigured and returned for every cell.
 */
package Tools.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

final class CheckBoxRenderer extends JCheckBox implements ListCellRenderer
{

   CheckBoxRenderer(SearchListPanel searchListPanel) { }

   public final Component getListCellRendererComponent(
      JList list,
      Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus)
   {
      // Every list value must be a ListItem, or the cast fails.
      ListItem item = (ListItem) value;
      setSelected(item.isSelected());
      setText(item.toString());
      return this;
   }

}
