/*
 * Handles the new-sub button by wrapping the selected offer's id in an InvoiceRequest and, once
 * ConfirmDialog.confirm accepts the InvoiceAction built from it, running the sub-offer query
 * again.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Tools.dialogs.ConfirmDialog;
import modules.shop.InvoiceRequest;

final class NewSubListener implements ActionListener {
  private ShopOffersPanel owner;

  NewSubListener(final ShopOffersPanel owner) {
    this.owner = owner;
  }

  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(final ActionEvent e) {

    final int id;
    InvoiceRequest r;
    // An id of zero or below means no offer is selected, so nothing is asked.
    if((id = owner.offers.getSelectedId()) <= 0) return;

    r = new InvoiceRequest();
    r.offerId = id;

    if(ConfirmDialog.confirm(new InvoiceAction(r))) {
      owner.offerSubs.execute();
    }
  }
}
