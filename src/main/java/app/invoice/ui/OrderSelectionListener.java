/*
 * Listens to selection changes of the orders model and ignores the owner it is given; valueChanged
 * takes no action.
 */
package app.invoice.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class OrderSelectionListener implements ListSelectionListener {
  OrderSelectionListener(final ShopOrdersPanel owner){
  }

  /** {@inheritDoc} */
  @Override
  public final void valueChanged(final ListSelectionEvent e) {
  }
}
