/*
 * Turns a double click in the sub-offer table into an InvoiceRequest for the selected sub-offer,
 * and re-runs the sub-offer query after the InvoiceAction is confirmed.
 */
package app.invoice.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import Tools.dialogs.ConfirmDialog;
import modules.shop.InvoiceRequest;

final class OfferSubTableMouseListener extends MouseAdapter {
  private ShopOffersPanel owner;

  OfferSubTableMouseListener(final ShopOffersPanel owner) {
    this.owner = owner;
  }

  /** {@inheritDoc} */
  @Override
  public final void mouseReleased(final MouseEvent e) {

    InvoiceRequest r;

    // Any click count other than exactly two, or a null from fromId, ends the handler before any
    // dialog.
    if(e.getClickCount() != 2
    || (r = InvoiceRequest.fromId(owner.offerSubs.getSelectedId())) == null) return;

    if(ConfirmDialog.confirm(new InvoiceAction(r))) {
      owner.offerSubs.execute();
    }
  }
}
