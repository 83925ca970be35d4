/*
 * When the selection in the bookings grid settles, the selected row's id is looked up as a
 * Booking, whose bookingId then loads the BookingFormat shown in the detail panel; an id that
 * finds no Booking clears the panel.
 */
package app.accounts;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.accounting.model.Booking;
import app.bookkeeping.model.BookingFormat;

final class BookingSelectionListener implements ListSelectionListener
{
  private AccountsPanel owner;
  
  BookingSelectionListener(AccountsPanel parent)
  {
    this.owner = parent;
  }
  

  @Override
  public final void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting()) {
      return;
    }
    
    int selectedId = this.owner.bookingsGrid.requireSelectedId(true, false);
    
    Booking selectedBooking = Booking.find(selectedId);
    if (selectedBooking == null)
    {
      this.owner.detailPanel.show(null);
      return;
    }
    
    BookingFormat booking = BookingFormat.find(selectedBooking.bookingId);
    this.owner.detailPanel.show(booking);
  }
}
