/*
 * Menu action that stores the clicked item's text as the barcode type under this listener's key,
 * then redraws the owning panel's image.
 */
package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import Tools.BarcodeGenerator;

final class MenuSelectListener implements ActionListener
{

   private String        key;
   private BarcodePanel  owner;

   MenuSelectListener(BarcodePanel owner, String key)
   {
      this.owner  = owner;
      this.key    = key;
   }

   public final void actionPerformed(ActionEvent e)
   {
      Object source = e.getSource();
      // The type is read from the item text, so events from any other source are ignored.
      if (!(source instanceof JMenuItem)) { return; }

      JMenuItem item = (JMenuItem) source;
      String value = item.getText();
      BarcodeGenerator.setBarcodeType(key, value);
      owner.updateImage();
   }

}
