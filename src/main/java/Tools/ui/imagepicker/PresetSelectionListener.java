package Tools.ui.imagepicker;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Wendet die in der Schnellwahl gewaehlte Zeitspanne an.
 */
final class PresetSelectionListener implements ItemListener {

    /**
     * Set once in the constructor.
     */
    private DateRangePanel owner;

    PresetSelectionListener(DateRangePanel owner) {
        this.owner = owner;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Nur der neu gewaehlte Eintrag zaehlt, nicht das Abwaehlen des vorigen.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // The whole event is passed on, once per change of selection.
            DateRangePanel.applyPreset(owner, e);
        }
    }
}
