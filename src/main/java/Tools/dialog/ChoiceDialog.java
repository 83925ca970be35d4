/*
 * Builds a modal radio-button choice dialog. The constructor creates the text and buttons,
 * addOption must be called for each choice before showDialog, and showDialog blocks until OK or
 * Abbrechen disposes the dialog. All buttons share one ButtonGroup, and the keys map turns the
 * selected button back into the caller's key.
 */
package Tools.dialog;

import core.AppConfig;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Modaler Dialog, in dem eine von mehreren Moeglichkeiten gewaehlt wird.
 */
public final class ChoiceDialog extends JDialog {

    /**
     * Compared in addOption, so an option added with this key starts selected.
     */
    private final int defaultKey;
    private final JPanel options = new JPanel(new GridLayout(0, 1, 5, 5));
    private final ButtonGroup group = new ButtonGroup();
    /**
     * Maps each radio button to its caller key; the OK handler scans it.
     */
    private final HashMap<JRadioButton, Integer> keys = new HashMap<>();
    private final JButton cancel = new JButton("Abbrechen");
    /**
     * Stays -1 unless OK is pressed while a button is selected; Abbrechen or closing the window
     * leaves -1.
     */
    private int choice = -1;

    /**
     * @param defaultKey die Moeglichkeit, die anfangs gewaehlt ist
     */
    public ChoiceDialog(String title, String text, int defaultKey) {
        super(AppConfig.getMainWindow(), title, ModalityType.APPLICATION_MODAL);
        this.defaultKey = defaultKey;
        // Newlines become <br> inside the HTML label so multi-line text shows as lines.
        JLabel textLabel = new JLabel("<html>" + text.replace("\n", "<br>") + "</html>");
        textLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            // Map order does not matter because the ButtonGroup lets at most one button be
            // selected.
            keys.forEach((button, key) -> {
                if (button.isSelected()) {
                    choice = key;
                }
            });
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        options.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        add(textLabel, BorderLayout.NORTH);
        add(options, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    public void addOption(int key, Icon icon, String label, String description) {
        // Bold label with the optional description on a second line; the button starts selected
        // when its key equals defaultKey.
        JRadioButton button = new JRadioButton("<html><b>" + label + "</b>" + (description == null ? "" : "<br>" + description) + "</html>", key == defaultKey);
        // Without an icon, the button keeps its default radio indicator.
        button.setIcon(icon == null ? button.getIcon() : icon);
        group.add(button);
        keys.put(button, key);
        options.add(button);
    }

    public void setCancelText(String text) {
        cancel.setText(text);
    }

    /**
     * Zeigt den Dialog.
     *
     * @return der Schluessel der gewaehlten Moeglichkeit, -1 bei Abbruch
     */
    public int showDialog() {
        // Packing here sizes the dialog to the options added so far.
        pack();
        setLocationRelativeTo(AppConfig.getMainWindow());
        // Blocks because the dialog is application-modal, so choice is read only after OK or
        // cancel has disposed it.
        setVisible(true);
        return choice;
    }
}
