package Tools.gui.modules;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Grundlage eines Moduls des Hauptfensters. Sobald das Modul zum ersten Mal angezeigt wird,
 * richtet es sich einmal ein (initData) und laedt dann seine Daten (reload).
 */
public abstract class ModulePanel extends JPanel {

    /**
     * addNotify runs every time the panel joins a displayable hierarchy, so this flag keeps
     * initData and the first reload to one run.
     */
    private boolean initialized;
    private Object document;

    /** Titel des Moduls, z.B. fuer seinen Knopf in der Modulleiste */
    protected abstract String getTitle();

    /** richtet das Modul ein (einmal) */
    protected abstract void initData();

    /** laedt die angezeigten Daten neu */
    protected abstract void reload();

    @Override
    public void addNotify() {
        // super comes first so the panel is displayable before initData runs.
        super.addNotify();
        if (!initialized) {
            initialized = true;
            initData();
            reload();
        }
    }

    /** setzt die Anzeige zurueck, bevor ein anderes Dokument geladen wird */
    protected void resetView() {
    }

    /** schreibt den frei eingegebenen Text in das Dokument zurueck */
    protected void saveFreeText() {
    }

    /** wird aufgerufen, wenn das Dokument geschlossen wird */
    protected void onDispose() {
    }

    /** das Dokument (z.B. der Artikel), das der Gastgeber diesem Modul uebergeben hat */
    public Object getDocument() {
        return document;
    }

    /**
     * Uebergibt das angezeigte Dokument; ist das Modul schon eingerichtet, wird es zurueckgesetzt
     * und neu geladen.
     */
    public void setDocument(Object document) {
        this.document = document;
        // Before the first display the document is only stored; addNotify loads it later.
        if (initialized) {
            resetView();
            reload();
        }
    }

    /** das Modul dieser Klasse, das im selben Fenster offen ist, sonst null */
    public ModulePanel findModule(Class<?> moduleClass) {
        // Searches depth-first from the window root and returns the first match, which can be this
        // module itself.
        return find(SwingUtilities.getRoot(this), moduleClass);
    }

    private static ModulePanel find(Component c, Class<?> moduleClass) {
        // Subclasses also match. moduleClass must be a ModulePanel type, otherwise the cast fails
        // on a match.
        if (moduleClass.isInstance(c)) {
            return (ModulePanel) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                ModulePanel found = find(child, moduleClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** der Titel des Moduls */
    @Override
    public String toString() {
        // Lists and combo boxes show the module by this title.
        return getTitle();
    }
}
