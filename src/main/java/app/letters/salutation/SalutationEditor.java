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

    /** Anrede des Empfaengers und Beschriftung; die Einstellung heisst "Briefanrede" + Anrede */
    private static final String[][] KINDS = {{"Herr", "Herr"}, {"Frau", "Frau"}, {"", "ohne Anrede"}};

    private final JTextField[] fields = new JTextField[KINDS.length];

    public SalutationEditor(Component parent, boolean modal) {
        super(SwingUtilities.getWindowAncestor(parent), "Anrede-Einstellungen", modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        JPanel form = new JPanel(new GridLayout(KINDS.length, 2, 5, 5));
        form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (int i = 0; i < KINDS.length; i++) {
            form.add(new JLabel(KINDS[i][1]));
            fields[i] = new JTextField(Settings.getValue("Briefanrede" + KINDS[i][0]), 25);
            form.add(fields[i]);
        }
        JButton save = new JButton("Speichern");
        save.addActionListener(e -> {
            for (int i = 0; i < KINDS.length; i++) {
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
        setVisible(true);
    }
}
