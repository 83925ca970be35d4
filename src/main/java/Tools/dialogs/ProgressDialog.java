package Tools.dialogs;

import core.AppConfig;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Modaler Fortschrittsdialog fuer eine Arbeit im Hintergrund (SwingWorker): er startet die Arbeit
 * beim Anzeigen und schliesst sich, wenn sie fertig ist. Die Arbeit meldet ihren Fortschritt aus
 * ihrem Thread.
 */
public final class ProgressDialog extends JDialog {

    private final JLabel headline = new JLabel(" ");
    private final JLabel text = new JLabel(" ");
    private final JProgressBar bar = new JProgressBar();
    /**
     * Written by the cancel button on the event thread and read by the worker on its own thread,
     * so it must stay volatile.
     */
    private volatile boolean cancelled;
    private SwingWorker worker;

    public ProgressDialog() {
        super(AppConfig.getMainWindow(), "Bitte warten...", ModalityType.APPLICATION_MODAL);
        JButton cancel = new JButton("Abbrechen");
        cancel.addActionListener(e -> {
            cancelled = true;
            text.setText("Wird abgebrochen...");
        });
        JPanel center = new JPanel(new GridLayout(3, 1, 5, 5));
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        center.add(headline);
        center.add(text);
        center.add(bar);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cancel);
        add(center, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        setSize(450, 170);
        // The window's close button does nothing; only the worker finishing or abort() ends the
        // dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    /** die Arbeit, die beim Anzeigen startet; ist sie fertig, schliesst sich der Dialog */
    public void setWorker(SwingWorker worker) {
        this.worker = worker;
        // Runs on every property change, such as progress or state; the dialog closes only once
        // the worker reports done.
        worker.addPropertyChangeListener(e -> {
            if (worker.isDone()) {
                dispose();
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {
        // Only a pending worker is started, so a second setVisible(true) does not run it twice. It
        // must start before super.setVisible, because a modal dialog blocks there until dispose.
        if (visible && worker != null && worker.getState() == SwingWorker.StateValue.PENDING) {
            setLocationRelativeTo(AppConfig.getMainWindow());
            worker.execute();
        }
        super.setVisible(visible);
    }

    public void setMaximum(int maximum) {
        // Called from the worker thread, so the change is handed to the event thread.
        SwingUtilities.invokeLater(() -> bar.setMaximum(maximum));
    }

    public void setHeadline(String s) {
        SwingUtilities.invokeLater(() -> headline.setText(s));
    }

    public void setText(String s) {
        SwingUtilities.invokeLater(() -> text.setText(s));
    }

    /** ein Schritt mehr ist getan */
    public void increment() {
        // Reading and adding run together on the event thread, so steps reported from another
        // thread are not lost.
        SwingUtilities.invokeLater(() -> bar.setValue(bar.getValue() + 1));
    }

    /** true, sobald der Benutzer abgebrochen hat */
    public boolean isCancelled() {
        return cancelled;
    }

    /** beendet die Anzeige vorzeitig (die Arbeit ist gescheitert) */
    public void abort() {
        // Closing goes through the event thread because abort is called from the worker.
        SwingUtilities.invokeLater(this::dispose);
    }
}
