/*
 * Passes the selected order's id to Invoice.importOrder and tells the user the new invoice number
 * in an info dialog.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handler for the invoice button: creates the invoice of the selected order.
 */
final class OrderInvoiceListener implements ActionListener {
  private ShopOrdersPanel owner;

  OrderInvoiceListener(final ShopOrdersPanel owner) {
    this.owner = owner;
  }

  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(final ActionEvent e) {
    final int id;
    // An id of zero or below means no order is selected, so no import happens.
    if((id = owner.orders.getSelectedId()) <= 0) return;
    app.invoice.Invoice invoice = app.invoice.Invoice.importOrder(id);
    // A null import result shows no message.
    if(invoice != null) {
      Tools.ui2.Dialogs.showInfo(owner, "Rechnung " + invoice.invoiceNumber + " erstellt.");
    }
  }
}
