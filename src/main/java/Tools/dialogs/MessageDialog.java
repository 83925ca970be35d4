/*
 * Shows a long text as a read-only, word-wrapped WizardPage inside a scroll pane, so it can be
 * displayed in a dialog such as ConfirmDialog.
 */
package Tools.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Eine Seite, die einen laengeren Text zeigt.
 */
public final class MessageDialog extends WizardPage {

    private final String title;

    /** die beiden letzten Angaben werden nicht verwendet */
    public MessageDialog(String title, String text, Object unused1, Object unused2) {
        this.title = title;
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        JScrollPane scroll = new JScrollPane(area);
        // Fixes the page at 520x300 regardless of text length; longer text scrolls.
        scroll.setPreferredSize(new Dimension(520, 300));
        setLayout(new BorderLayout());
        add(scroll, BorderLayout.CENTER);
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected boolean checkInput() {
        // Nothing to validate, so OK always closes.
        return true;
    }
}
