/*
 * Pressing Enter in the offers search field clicks the refresh button, so a search takes the same
 * reload path as the button.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchFieldListener implements ActionListener {
  private ShopOffersPanel owner;

  SearchFieldListener(final ShopOffersPanel owner) {
    this.owner = owner;
  }

  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(final ActionEvent e) {
    owner.refreshButton.doClick();
  }
}
