package app.letters.salutation;

import Control.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Bearbeitet die Anfaenge der Briefanrede (global, fuer alle Dokumente): fuer Herren, Damen und
 * Empfaenger ohne Anrede. Der Dialog zeigt sich gleich beim Erzeugen.
 */
public final class SalutationEditor extends JDialog {

    /**
     * Anrede des Empfaengers, Beschriftung und vorgegebener Anfang; die Einstellung heisst
     * "Briefanrede" + Anrede
     */
    private static final String[][] KINDS = {{"Herr", "Herr", "Sehr geehrter Herr"}, {"Frau", "Frau", "Sehr geehrte Frau"},
        {"", "ohne Anrede", "Sehr geehrte Damen und Herren"}};

    private final JTextField[] fields = new JTextField[KINDS.length];

    public SalutationEditor(Component parent, boolean modal) {
        // The owner is the window that contains parent; the modal flag decides whether other
        // windows stay blocked.
        super(SwingUtilities.getWindowAncestor(parent), "Anrede-Einstellungen", modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        JPanel form = new JPanel(new GridLayout(KINDS.length, 2, 5, 5));
        form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (int i = 0; i < KINDS.length; i++) {
            form.add(new JLabel(KINDS[i][1]));
            // Shows the stored text, or the default when none is stored.
            fields[i] = new JTextField(getText(KINDS[i][0]), 25);
            form.add(fields[i]);
        }
        JButton save = new JButton("Speichern");
        save.addActionListener(e -> {
            for (int i = 0; i < KINDS.length; i++) {
                // All three are stored, so a default becomes a stored value once the dialog is
                // saved.
                Settings.put("Briefanrede" + KINDS[i][0], fields[i].getText());
            }
            dispose();
        });
        JButton cancel = new JButton("Abbrechen");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(save);
        buttons.add(cancel);
        add(form, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
        // For a modal dialog this call blocks, so the constructor returns only after Speichern or
        // Abbrechen.
        setVisible(true);
    }

    /**
     * @param salutation Anrede des Empfaengers ("Herr", "Frau" oder leer)
     * @return der Anfang der Briefanrede, gespeichert oder vorgegeben; null fuer eine andere Anrede
     */
    public static String getText(String salutation) {
        for (String[] kind : KINDS) {
            // Exact match only; a null salutation or any other value gives null. The empty
            // salutation uses the key "Briefanrede" alone.
            if (kind[0].equals(salutation)) {
                String text = Settings.getValue("Briefanrede" + salutation);
                return text == null ? kind[2] : text;
            }
        }
        return null;
    }
}
