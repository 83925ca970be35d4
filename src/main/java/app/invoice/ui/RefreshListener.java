/*
 * Sends the offers refresh button's action to reload, which filters offers by the search text and
 * then reloads the sub-offers.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener {
  private ShopOffersPanel owner;

  RefreshListener(final ShopOffersPanel owner) {
    this.owner = owner;
  }

  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(final ActionEvent e) {
    owner.reload();
  }
}
