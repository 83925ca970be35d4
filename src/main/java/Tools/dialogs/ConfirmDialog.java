package Tools.dialogs;

import core.AppConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modaler Dialog mit einer Seite und den Knoepfen OK und Abbrechen.
 */
public final class ConfirmDialog extends JDialog {

    private final WizardPage page;
    private boolean confirmed;

    private ConfirmDialog(WizardPage page) {
        // Modal for the whole application, so confirm blocks until the dialog closes.
        super(AppConfig.getMainWindow(), page.getTitle(), ModalityType.APPLICATION_MODAL);
        this.page = page;
        page.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> confirm());
        JButton cancel = new JButton("Abbrechen");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        add(page, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        // The page is refreshed before pack so the size fits its content.
        page.refresh();
        pack();
        // Set after pack, so a small page still gets at least 450x250.
        setMinimumSize(new Dimension(450, 250));
        setLocationRelativeTo(AppConfig.getMainWindow());
    }

    private void confirm() {
        // The dialog stays open while checkInput fails.
        if (page.checkInput()) {
            confirmed = true;
            dispose();
        }
    }

    /**
     * Zeigt die Seite und wartet, bis der Benutzer sie bestaetigt oder abbricht.
     *
     * @return true, wenn die Seite bestaetigt wurde (ihre Eingaben sind dann uebernommen)
     */
    public static boolean confirm(WizardPage page) {
        ConfirmDialog dialog = new ConfirmDialog(page);
        dialog.setVisible(true);
        // Closing the window leaves confirmed false.
        return dialog.confirmed;
    }
}
