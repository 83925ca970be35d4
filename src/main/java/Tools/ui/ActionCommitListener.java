/*
 * Action listener that asks the owning barcode panel to redraw its image whenever an action fires.
 */
package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionCommitListener implements ActionListener
{

   private BarcodePanel owner;

   ActionCommitListener(BarcodePanel owner)
   {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent e)
   {
      owner.updateImage();
   }

}
