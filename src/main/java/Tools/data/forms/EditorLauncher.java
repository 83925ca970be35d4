package Tools.data.forms;

import Tools.dialogs.ConfirmDialog;
import Tools.dialogs.WizardPage;
import Tools.ui2.Dialogs;

import java.awt.Component;

/**
 * Oeffnet einen Datensatz in seinem Bearbeitungsformular.
 */
public final class EditorLauncher {

    /**
     * @param editor   Formular (eine WizardPage mit einem Konstruktor fuer den Datensatz)
     * @param record   der Datensatz
     * @param readOnly nur anzeigen: Aenderungen werden nicht gemeldet
     * @param context  zusaetzliche Angabe fuer das Formular (wird nicht ausgewertet)
     * @return true, wenn der Datensatz geaendert und gespeichert wurde
     */
    public static boolean openEditor(Component parent, Class editor, Object record, boolean readOnly, Object context) {
        WizardPage page;
        try {
            // getConstructor needs a parameter type exactly equal to the record's runtime class.
            page = (WizardPage) editor.getConstructor(record.getClass()).newInstance(record);
        } catch (ReflectiveOperationException e) {
            Dialogs.showError(parent, "Das Formular kann nicht geöffnet werden:\n" + e);
            return false;
        }
        // In read-only mode the result is always false, even after OK.
        return ConfirmDialog.confirm(page) && !readOnly;
    }
}
