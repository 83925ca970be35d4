package Tools.dialogs;

import javax.swing.JPanel;

/**
 * Eine Seite, die in einem Dialog (ConfirmDialog) bestaetigt wird.
 */
public abstract class WizardPage extends JPanel {

    /** Titel des Dialogs */
    protected abstract String getTitle();

    /**
     * Prueft die Eingaben beim Bestaetigen und uebernimmt sie.
     *
     * @return false, wenn der Dialog offen bleiben soll
     */
    protected abstract boolean checkInput();

    /** Art der Seite (von der Seite festgelegt) */
    protected int getMode() {
        // Pages that do not override this report mode 0.
        return 0;
    }

    /** aktualisiert die Anzeige, bevor die Seite gezeigt wird */
    protected void refresh() {
    }
}
