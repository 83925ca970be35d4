/*
 * Sends the orders refresh button's action to the panel's reload, which applies the current search
 * text as the orders filter.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OrderRefreshListener implements ActionListener {
  private ShopOrdersPanel owner;

  OrderRefreshListener(final ShopOrdersPanel owner) {
    this.owner = owner;
  }

  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(final ActionEvent e) {
    owner.reload();
  }
}
