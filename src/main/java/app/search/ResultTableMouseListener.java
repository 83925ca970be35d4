/*
 * Mouse listener for the search result table; releasing a mouse button over the table triggers no
 * action, and other mouse events keep MouseAdapter's empty defaults.
 */
package app.search;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener
 */
final class ResultTableMouseListener extends MouseAdapter {

    ResultTableMouseListener(CustomerSearchFrame owner) {
        this.owner = owner;
    }

    private CustomerSearchFrame owner;

    @Override
    public final void mouseReleased(MouseEvent e) {
        // keine Aktion
    }//end method
}
