package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handler for the invoice button; its action method has an empty body.
 */
final class OrderInvoiceListener implements ActionListener {
  private ShopOrdersPanel owner;

  OrderInvoiceListener(final ShopOrdersPanel owner) {
    this.owner = owner;
  }

  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(final ActionEvent e) {
    
    
    
  }
}
