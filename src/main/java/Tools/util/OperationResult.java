package Tools.util;

import java.util.ArrayList;

/**
 * Ergebnis eines Vorgangs: Fehler und Hinweise in der Reihenfolge ihres Auftretens.
 */
public final class OperationResult {

    /**
     * errors and warnings each keep only their own kind. messages holds both, in the order they
     * were added, and getMessages prints it.
     */
    private final ArrayList<String> errors = new ArrayList<>();
    private final ArrayList<String> warnings = new ArrayList<>();
    private final ArrayList<String> messages = new ArrayList<>();

    public OperationResult addError(String text) {
        errors.add(text);
        messages.add(text);
        return this;
    }

    public OperationResult addWarning(String text) {
        warnings.add(text);
        messages.add(text);
        return this;
    }

    /** uebernimmt die Fehler und Hinweise eines anderen Ergebnisses */
    public OperationResult addAll(OperationResult other) {
        errors.addAll(other.errors);
        warnings.addAll(other.warnings);
        messages.addAll(other.messages);
        return this;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public boolean hasWarnings() {
        return !warnings.isEmpty();
    }

    public boolean hasMessages() {
        return !messages.isEmpty();
    }

    /** ohne Fehler */
    public boolean isOk() {
        // Warnings do not count, so a result with only warnings is still ok.
        return errors.isEmpty();
    }

    /** alle Fehler und Hinweise, eine Zeile je Eintrag */
    public String getMessages() {
        return String.join("\n", messages);
    }

    /** Ergebnis fuer "nichts zu tun": nur der Hinweis, dass es keine Eintraege gibt */
    public OperationResult noEntries() {
        // Builds a fresh result and leaves this instance unchanged.
        return new OperationResult().addWarning("Keine Einträge vorhanden.");
    }

    @Override
    public String toString() {
        return getMessages();
    }
}
