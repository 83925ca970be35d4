/*
 * Offers a list of values in an application-modal dialog and returns the chosen entry.
 * getSelection shows the dialog, and because the dialog is modal it blocks until disposal. OK or a
 * double click stores the selected value and disposes, while Cancel only disposes.
 */
package Tools.dialogs;

import core.AppConfig;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Modaler Dialog, der eine Liste zur Auswahl anbietet.
 */
public final class SelectionDialog extends JDialog {

    private final JList list;
    /**
     * Stays null unless choose runs, so Cancel or closing the window makes getSelection return
     * null.
     */
    private Object selection;

    /**
     * @param anchor der Dialog erscheint bei dieser Komponente (null = Hauptfenster)
     */
    public SelectionDialog(String title, List values, JComponent anchor) {
        super(anchor == null ? AppConfig.getMainWindow() : SwingUtilities.getWindowAncestor(anchor), title, ModalityType.APPLICATION_MODAL);
        list = new JList(values.toArray());
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    choose();
                }
            }
        });
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> choose());
        JButton cancel = new JButton("Abbrechen");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        setSize(300, 350);
        // With a null anchor this centers the dialog on the screen, not over the main window that
        // owns it.
        setLocationRelativeTo(anchor);
    }

    private void choose() {
        // getSelectedValue is null when no row is selected, so OK without a selection also yields
        // null.
        selection = list.getSelectedValue();
        dispose();
    }

    /**
     * Zeigt den Dialog und wartet auf die Wahl.
     *
     * @return der gewaehlte Eintrag, null bei Abbruch
     */
    public Object getSelection() {
        setVisible(true);
        return selection;
    }
}
