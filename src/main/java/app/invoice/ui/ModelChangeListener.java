package app.invoice.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Neue Zeilen oder eine neue Auswahl der Liste aktualisieren die Anzeige der Anzahl.
 */
final class ModelChangeListener implements ChangeListener {

    private UpdateclubPanel owner;

    ModelChangeListener(UpdateclubPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // Every change event triggers a recount; the event itself is not inspected.
        owner.updateCount();
    }
}
