/*
 * Pressing Enter in the orders search field clicks the refresh button, so a search takes the same
 * reload path as the button.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OrderSearchListener implements ActionListener {
  private ShopOrdersPanel owner;

  OrderSearchListener(final ShopOrdersPanel owner) {
    this.owner = owner;
  }

  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(final ActionEvent e) {
    owner.refreshButton.doClick();
  }
}
