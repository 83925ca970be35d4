package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import modules.common.util.CommonUtils;

final class OrderDeleteListener implements ActionListener {
  private ShopOrdersPanel owner;

  OrderDeleteListener(final ShopOrdersPanel owner) {
    this.owner = owner;
  }

  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(final ActionEvent e) {
    
    boolean c = CommonUtils.askConfirm("Shop-\nBestellungen", "Wirklich löschen?");
    // Cancelling the confirmation stops here.
    if(!c) return;
    
    // With a selected row, the orders model is only queried again.
    if((c = owner.orders.hasSelection())) owner.orders.execute();
    
  }
}
