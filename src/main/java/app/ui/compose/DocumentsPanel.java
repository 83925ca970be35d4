/*
 * Shows the documents in a list and opens the selected one in its own window, with a text-block
 * tab, a mail button and a close button. Only reload fills the list, by reading
 * ComposeDocument.list anew; initData does nothing. Closing the window, by button or by the
 * frame's close box, saves the free text and the document, releases the text-block panel and
 * reloads the list. Sending by mail first saves the free text, writes the document to a text file
 * and hands that file to the mail dialog.
 */
package app.ui.compose;

import Control.AppPaths;

import Tools.dialogs.ConfirmDialog;
import Tools.gui.modules.ModulePanel;
import Tools.ui2.Dialogs;
import Tools.util.StringUtils;

import app.ui.documents.ComposeDocument;

import core.AppConfig;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * Modul "Dokumente": die Dokumente der Hauptdatenbank; ein geoeffnetes Dokument zeigt seine
 * Textbausteine und wird von dort per E-Mail versendet.
 */
public final class DocumentsPanel extends ModulePanel {

    private final JList<ComposeDocument> documentList = new JList<>();

    public DocumentsPanel() {
        setLayout(new BorderLayout(5, 5));
        add(new JScrollPane(documentList), BorderLayout.CENTER);
        JButton openButton = new JButton("Öffnen");
        // Without a selected document the button does nothing.
        openButton.addActionListener(e -> {
            if (documentList.getSelectedValue() != null) {
                open(documentList.getSelectedValue());
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(openButton);
        add(buttons, BorderLayout.SOUTH);
    }

    @Override
    protected String getTitle() {
        return "Dokumente";
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void reload() {
        // setListData replaces the whole list model, so the current selection is cleared on every
        // reload.
        documentList.setListData(ComposeDocument.list().toArray(new ComposeDocument[0]));
    }

    /**
     * Zeigt das Dokument in einem eigenen Fenster; beim Schliessen wird es gespeichert und die
     * Liste neu geladen (neue Standard-Textbausteine gelten dann fuer die uebrigen Dokumente).
     */
    private void open(ComposeDocument document) {
        JDialog window = new JDialog(AppConfig.getMainWindow(), document.toString());
        TextBlockPanel textBlocks = new TextBlockPanel();
        textBlocks.setDocument(document);
        JTabbedPane tabs = new JTabbedPane();
        // Tab titles are kept to one line, so line breaks in the panel title are removed.
        tabs.addTab(textBlocks.getTitle().replace("\n", ""), textBlocks);
        JButton mailButton = new JButton("Per E-Mail senden");
        mailButton.addActionListener(e -> {
            // saveFreeText runs before export, which reads document.freeText and both block texts.
            textBlocks.saveFreeText();
            // The file is written again on every click, replacing the earlier export of this
            // document.
            File file = export(document);
            ConfirmDialog.confirm(new MailSendDialog(document, file, true,
                    document.getTypeName() + " " + document.documentId, document.getSalutation(), document.documentKey));
        });
        JButton closeButton = new JButton("Schließen");
        // Sending WINDOW_CLOSING makes the button run the same save-and-reload listener as the
        // frame's close box.
        closeButton.addActionListener(e -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(mailButton);
        buttons.add(closeButton);
        window.add(tabs, BorderLayout.CENTER);
        window.add(buttons, BorderLayout.SOUTH);
        window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                textBlocks.saveFreeText();
                // save writes the free text and both block IDs; the reload after it reads them
                // back, so the list shows the stored state.
                document.save();
                textBlocks.onDispose();
                reload();
            }
        });
        window.setSize(750, 650);
        window.setLocationRelativeTo(AppConfig.getMainWindow());
        window.setVisible(true);
    }

    /**
     * Schreibt das Dokument (Briefanrede, Textbausteine und freier Text) in die Datei
     * data/Dokumente/ART_ID.txt.
     *
     * @return die Datei, null wenn sie nicht geschrieben werden konnte
     */
    private static File export(ComposeDocument document) {
        String text = StringUtils.join(document.getSalutation(), "\n\n", document.getTopBlockText(), "");
        text = StringUtils.join(text, "\n\n", document.freeText, "");
        text = StringUtils.join(text, "\n\n", document.getBottomBlockText(), "");
        // The name is kind and ID joined by an underscore, e.g. kind Rechnung with ID 3 gives
        // Rechnung_3.txt in the Dokumente folder; Files.write replaces an existing file.
        File file = new File(AppPaths.getFolder("Dokumente"), document.documentKey + "_" + document.documentId + ".txt");
        try {
            // On an IOException the path and the error are shown, and null is returned instead of
            // the file.
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Dialogs.showError(file.getPath() + " kann nicht geschrieben werden:\n" + e);
            return null;
        }
        return file;
    }
}
