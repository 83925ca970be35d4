/*
 * Redraws the owning barcode panel's image whenever the watched component loses focus, after the
 * adapter's default handling.
 */
package Tools.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class FocusCommitListener extends FocusAdapter
{

   private BarcodePanel owner;

   FocusCommitListener(BarcodePanel owner)
   {
      super();
      this.owner = owner;
   }

   @Override
   public void focusLost(FocusEvent e)
   {
      super.focusLost(e);
      owner.updateImage();
   }

}
