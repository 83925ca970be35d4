/*
 * Wraps one list value in a mutable selected flag. Its text is the value's toString, worked out
 * once and cached, or "---" when the value is null.
 */
package Tools.ui;

public final class ListItem
{

   boolean selected;
   public Object value;
   private String label;

   public ListItem(SearchListPanel parent, Object value, boolean selected)
   {
      this.selected = selected;
      this.value = value;
   }

   public final boolean isSelected()
   {
      return this.selected;
   }

   public final void setSelected(boolean newValue) { this.selected = newValue; }

   public final String toString()
   {
      if (value != null)
      {
         // After the first call the label is cached, so later changes to the value's text do not
         // show.
         if (label == null) { label = value.toString(); }
         return label;
      }
      else
      {
         return "---";
      }
   }

   public Object getValue() { return value; }

}
