package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Tools.ui2.Dialogs;

final class OrderDeleteListener implements ActionListener {
  private ShopOrdersPanel owner;

  OrderDeleteListener(final ShopOrdersPanel owner) {
    this.owner = owner;
  }

  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(final ActionEvent e) {
    
    boolean c = Dialogs.confirm("Wirklich löschen?");
    // Cancelling the confirmation stops here.
    if(!c) return;
    
    // With a selected row, that order is deleted and the orders are queried again.
    if(owner.orders.hasSelection()) {
      owner.session.executePrepared("DELETE FROM shop_bestellung WHERE ID=?", owner.orders.getSelectedId());
      owner.orders.execute();
    }
    
  }
}
