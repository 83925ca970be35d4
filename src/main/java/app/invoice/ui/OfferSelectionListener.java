/*
 * Asks the owning panel to reload sub-offers on each selection change of the offers model;
 * loadSubOffers itself returns early without a selected offer.
 */
package app.invoice.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class OfferSelectionListener implements ListSelectionListener {
  private ShopOffersPanel owner;

  OfferSelectionListener(final ShopOffersPanel owner) {
    this.owner = owner;
  }

  /** {@inheritDoc} */
  @Override
  public final void valueChanged(final ListSelectionEvent e) {
    owner.loadSubOffers();
  }
}
