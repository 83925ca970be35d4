/*
 * Forwards the action event the search field fires on Enter to the owning frame's findCustomers,
 * which filters the table and shows the match count.
 */
package app.search;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener
 */
final class SearchActionListener implements ActionListener {

    SearchActionListener(CustomerSearchFrame owner) {
        super();

        this.owner = owner;
    }

    private CustomerSearchFrame owner;

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.findCustomers();
    }//end method
}
