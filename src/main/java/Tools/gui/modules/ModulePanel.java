package Tools.gui.modules;

import javax.swing.JPanel;

/**
 * Grundlage eines Moduls des Hauptfensters. Sobald das Modul zum ersten Mal angezeigt wird,
 * richtet es sich einmal ein (initData) und laedt dann seine Daten (reload).
 */
public abstract class ModulePanel extends JPanel {

    private boolean initialized;

    /** Titel des Moduls, z.B. fuer seinen Knopf in der Modulleiste */
    protected abstract String getTitle();

    /** richtet das Modul ein (einmal) */
    protected abstract void initData();

    /** laedt die angezeigten Daten neu */
    protected abstract void reload();

    @Override
    public void addNotify() {
        super.addNotify();
        if (!initialized) {
            initialized = true;
            initData();
            reload();
        }
    }

    /** der Titel des Moduls */
    @Override
    public String toString() {
        return getTitle();
    }
}
