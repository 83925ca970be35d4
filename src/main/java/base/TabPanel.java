package base;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JPanel;

/**
 * Grundlage eines Reiters in einem Modul. Der Reiter richtet sich beim ersten Anzeigen einmal ein
 * (setupTables) und laedt dann seine Daten (refresh); onActivated meldet jede Auswahl des Reiters.
 */
public abstract class TabPanel extends JPanel {

    private final JPanel contentPane = new JPanel(new BorderLayout());
    private boolean initialized;

    protected TabPanel() {
        super(new BorderLayout());
        add(contentPane, BorderLayout.CENTER);
    }

    /** Titel des Reiters */
    protected abstract String getTabTitle();

    /** richtet Tabellen und Auswahllisten ein (einmal) */
    protected abstract void setupTables();

    /** laedt die angezeigten Daten neu */
    protected abstract void refresh();

    /**
     * Der Reiter wurde gewaehlt.
     *
     * @param first beim ersten Mal true
     */
    protected abstract void onActivated(boolean first);

    /** nimmt den Inhalt des Reiters auf (BorderLayout) */
    public Container getContentPane() {
        return contentPane;
    }

    /** passt die Groesse an den Inhalt an */
    public void pack() {
        setSize(getPreferredSize());
    }

    /** ohne Wirkung: ein Reiter hat kein eigenes Fenster */
    public void setDefaultCloseOperation(int operation) {
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // addNotify runs each time the panel enters a displayed hierarchy, so the flag keeps setup
        // and loading to one run. Doing this in the constructor would call subclass methods before
        // the subclass fields are initialized. setupTables comes first so refresh has its tables.
        if (!initialized) {
            initialized = true;
            setupTables();
            refresh();
        }
    }

    private boolean activated;

    /** meldet die Auswahl des Reiters (onActivated) */
    public final void activate() {
        // The first call passes true, every later call passes false.
        onActivated(!activated);
        activated = true;
    }
}
