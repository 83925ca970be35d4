/*
 * Tests the documents module: the text-block dialog of a document and the mail page opened from
 * it. The class setup writes text blocks, four documents, contacts, articles, positions and
 * article images into a fresh database and keeps the panel from the opened module. The helpers
 * open a document by ID, pick a block from the pop-up menu, find the editable free-text area, and
 * open or press buttons on the mail page. Buttons that open modal windows are clicked via
 * invokeLater while the test thread answers or waits, and sent mail is read through the support
 * helper's list for an address.
 */
package app.ui.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.answerDialog;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.label;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;
import static testsupport.AppTestSupport.waitOnEdt;

import app.letters.salutation.SalutationEditor;
import app.ui.documents.ComposeDocument;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * Das Modul "Dokumente": Text-Bausteine eines Dokuments und sein Versand per E-Mail.
 */
public class DocumentsPanelTest {

    /**
     * nanoTime makes both addresses unique per run, so mail from earlier runs is not found.
     */
    private static final String MAIL = "kunde" + System.nanoTime() + "@example.test";
    private static final String OTHER = "buero" + System.nanoTime() + "@example.test";
    private static DocumentsPanel panel;

    @BeforeClass
    public static void openDocuments() throws Exception {
        String db = AppTestSupport.freshDatabase("documents");
        // Blocks 1 and 2 share group 1 and block 3 is in group 2. Document 1 refers to blocks 1
        // and 3, while documents 2 to 4 refer to none. Document 1 has two contacts with a mail
        // address, one phone number and two positions.
        for (String sql : new String[] {
                "INSERT INTO TEXTBAUSTEINE VALUES (1, 1, 'Dank', 'Vielen Dank für Ihren Auftrag.')",
                "INSERT INTO TEXTBAUSTEINE VALUES (2, 1, 'Angebot', 'Wir bieten Ihnen an:')",
                "INSERT INTO TEXTBAUSTEINE VALUES (3, 2, 'Gruß', 'Mit freundlichen Grüßen')",
                "INSERT INTO DOKUMENTE VALUES (1, 'Rechnung', NULL, 1, 3, 'Herr', 'Hans', 'Meier')",
                "INSERT INTO DOKUMENTE VALUES (2, 'Rechnung', NULL, NULL, NULL, 'Frau', 'Eva', 'Kunz')",
                "INSERT INTO DOKUMENTE VALUES (3, 'Angebot', NULL, NULL, NULL, 'Herr', 'Otto', NULL)",
                "INSERT INTO DOKUMENTE VALUES (4, 'Rechnung', NULL, NULL, NULL, '', '', 'Firma Beta')",
                "INSERT INTO DOKUMENT_KONTAKTE VALUES (1, 1, 4, 'meier@example.test')",
                "INSERT INTO DOKUMENT_KONTAKTE VALUES (2, 1, 1, '030 123456')",
                "INSERT INTO DOKUMENT_KONTAKTE VALUES (3, 1, 4, '" + MAIL + "')",
                "INSERT INTO R_ARTIKEL (ID, ARTIKELNR, BEZEICHNUNG) VALUES (1, 'A1', 'Stuhl')",
                "INSERT INTO R_ARTIKEL (ID, ARTIKELNR, BEZEICHNUNG) VALUES (2, 'A2', 'Tisch')",
                "INSERT INTO DOKUMENT_POSITIONEN VALUES (1, 1, 1, 2)",
                "INSERT INTO DOKUMENT_POSITIONEN VALUES (2, 1, 2, 1)",
                "INSERT INTO ARTIKEL_BILDER VALUES (1, 1, x'89504E47', 'png')",
                "INSERT INTO ARTIKEL_BILDER VALUES (2, 1, x'FFD8FF', 'jpg')"}) {
            AppTestSupport.execute(db, sql);
        }
        JFrame main = AppTestSupport.openModule("Dokumente");
        panel = waitFor(() -> find(main, DocumentsPanel.class));
    }

    /** oeffnet das Dokument mit dieser ID und liefert seinen Reiter "Text-Bausteine" */
    private static TextBlockPanel open(int id) throws Exception {
        onEdt(() -> {
            JList<?> list = find(panel, JList.class);
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // Selects the entry whose documentId matches, and leaves the selection as it was
                // if none matches.
                if (((ComposeDocument) list.getModel().getElementAt(i)).documentId == id) {
                    list.setSelectedIndex(i);
                }
            }
            button(panel, "Öffnen").doClick();
            return null;
        });
        // Returns the block panel once its dialog is found.
        return waitFor(() -> dialogWith(TextBlockPanel.class));
    }

    private static void close(TextBlockPanel blocks) throws Exception {
        // After the dialog is closed, the first test finds the free text and chosen block saved.
        onEdt(() -> { button(SwingUtilities.getWindowAncestor(blocks), "Schließen").doClick(); return null; });
    }

    /** klickt "Textbaustein wählen" und im Menue den Baustein mit diesem Titel */
    private static void pick(TextBlockPanel blocks, AbstractButton pickButton, String title) throws Exception {
        onEdt(() -> {
            // A synthetic click at (5,5) opens the block menu. Then every showing window is
            // searched for a button with the title, and that button is clicked.
            pickButton.dispatchEvent(new MouseEvent(pickButton, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && button(w, title) != null) {
                    button(w, title).doClick();
                }
            }
            return null;
        });
    }

    private static JTextArea freeText(Container c) {
        for (Component child : c.getComponents()) {
            // Searches depth first and returns the first editable text area, or null if there is
            // none.
            if (child instanceof JTextArea && ((JTextArea) child).isEditable()) {
                return (JTextArea) child;
            }
            JTextArea found = child instanceof Container ? freeText((Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static MailSendDialog mailPage(TextBlockPanel blocks) throws Exception {
        // Uses invokeLater because the mail page is modal.
        SwingUtilities.invokeLater(() -> button(SwingUtilities.getWindowAncestor(blocks), "Per E-Mail senden").doClick());
        return waitFor(() -> dialogWith(MailSendDialog.class));
    }

    private static void press(MailSendDialog page, String text) {
        // Used for buttons that close the page or bring up a message, so the click must not block
        // the test thread.
        SwingUtilities.invokeLater(() -> button(SwingUtilities.getWindowAncestor(page), text).doClick());
    }

    @Test
    public void textBlocksArePickedMadeDefaultAndSavedWithTheFreeText() throws Exception {
        // Clearing the stored salutation for Herr makes the default form appear.
        onEdt(() -> { Control.Settings.put("BriefanredeHerr", null); return null; });
        TextBlockPanel blocks = open(1);
        // The label is found by text containing "Meier".
        assertEquals("Sehr geehrter Herr Meier,", onEdt(() -> label(blocks, "Meier").getText()));
        assertEquals("Mit freundlichen Grüßen", blocks.bottomBlockArea.getText());
        assertEquals("Vielen Dank für Ihren Auftrag.", blocks.topBlockArea.getText());

        // Picking Angebot replaces the top block's text.
        pick(blocks, blocks.topPickButton, "Angebot");
        assertEquals("Wir bieten Ihnen an:", onEdt(() -> blocks.topBlockArea.getText()));

        SwingUtilities.invokeLater(() -> blocks.bottomDefaultButton.doClick());
        // The confirmation names the document type the default applies to.
        assertTrue(answerDialog(JOptionPane.YES_OPTION).contains("Dokumente vom Typ Rechnung"));
        // The stored value is 3, the ID of the bottom block.
        assertEquals("3", waitOnEdt(() -> Control.Settings.getValue("Textbaustein2_Rechnung")));

        SwingUtilities.invokeLater(() -> blocks.editSalutationButton.doClick());
        SalutationEditor editor = waitFor(() -> AppTestSupport.visibleWindow(SalutationEditor.class));
        onEdt(() -> {
            find(editor, JTextField.class).setText("Guten Tag Herr");
            button(editor, "Speichern").doClick();
            return null;
        });
        // Waits until a label with the edited salutation exists.
        waitOnEdt(() -> label(blocks, "Guten Tag Herr Meier,"));

        onEdt(() -> { freeText(blocks).setText("Lieferung am Montag."); return null; });
        close(blocks);
        // Waits until the list shows document 1 with free text. The top block is now Angebot, ID
        // 2.
        ComposeDocument saved = waitOnEdt(() -> ComposeDocument.list().stream().filter(d -> d.documentId == 1 && !d.freeText.isEmpty()).findFirst().orElse(null));
        assertEquals("Lieferung am Montag.", saved.freeText);
        assertEquals(2, saved.defaultTopId);
    }

    @Test
    public void defaultBlockIsKeptPerDocumentType() throws Exception {
        TextBlockPanel blocks = open(2);
        // This document has no default block yet.
        assertEquals("", blocks.topBlockArea.getText());
        pick(blocks, blocks.topPickButton, "Dank");
        // Makes Dank the default for Rechnung documents.
        SwingUtilities.invokeLater(() -> button(blocks, "Als Standardtext verwenden").doClick());
        answerDialog(JOptionPane.YES_OPTION);
        close(blocks);

        // Document 4 is also a Rechnung, so it gets Dank. With an empty title and first name it
        // gets the neutral salutation.
        TextBlockPanel sameType = open(4);
        assertEquals("Vielen Dank für Ihren Auftrag.", onEdt(() -> sameType.topBlockArea.getText()));
        assertEquals("Sehr geehrte Damen und Herren,", onEdt(() -> label(sameType, "Damen").getText()));
        close(sameType);
        // Document 3 is an Angebot, so it has no default, and without a last name no salutation
        // can be built.
        TextBlockPanel otherType = open(3);
        assertEquals("", onEdt(() -> otherType.topBlockArea.getText()));
        assertEquals("(Briefanrede kann nicht erstellt werden)", onEdt(() -> label(otherType, "Briefanrede kann").getText()));
        close(otherType);
    }

    @Test
    public void documentIsMailedWithArticleImagesAndTheTextBecomesDefault() throws Exception {
        onEdt(() -> { Control.Settings.put("BriefanredeHerr", "Guten Tag Herr"); return null; });
        TextBlockPanel blocks = open(1);
        MailSendDialog page = mailPage(blocks);
        // The first mail contact fills the recipient. The list holds the two mail contacts,
        // without the phone number.
        assertEquals("meier@example.test", onEdt(() -> page.recipientField.getText()));
        assertEquals(2, (int) onEdt(() -> page.addressList.getModel().getSize()));
        assertEquals("Rechnung 1", onEdt(() -> page.subjectField.getText()));
        onEdt(() -> {
            page.addressList.setSelectedIndex(1);
            // The click with the second entry selected copies that address into the recipient
            // field, as checked below.
            page.addressList.dispatchEvent(new MouseEvent(page.addressList, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 25, 1, false));
            button(page, "Artikel-Bilder anhängen").doClick();
            page.subjectField.setText("Ihre Rechnung");
            return null;
        });
        assertEquals(MAIL, onEdt(() -> page.recipientField.getText()));
        // Saving the default keeps the subject, which the second mail page shows.
        SwingUtilities.invokeLater(() -> page.saveDefaultButton.doClick());
        assertEquals("Standard-Text wurde gespeichert", answerDialog(JOptionPane.OK_OPTION));
        press(page, "OK");
        // Polls, treating errors as "not yet", until a mail to MAIL has arrived.
        List<String> mails = waitFor(() -> {
            try {
                return AppTestSupport.mails(MAIL).isEmpty() ? null : AppTestSupport.mails(MAIL);
            } catch (Exception e) {
                return null;
            }
        });
        // The mail starts with the subject and the salutation from the setting, and ends with the
        // document file and both article images.
        assertTrue(mails.get(0), mails.get(0).startsWith("Ihre Rechnung | Guten Tag Herr Meier,"));
        assertTrue(mails.get(0), mails.get(0).endsWith(" + Rechnung_1.txt + Pos.2_1.png + Pos.2_2.jpg"));

        MailSendDialog again = mailPage(blocks);
        assertEquals("Ihre Rechnung", onEdt(() -> again.subjectField.getText()));
        press(again, "Abbrechen");
        close(blocks);
    }

    @Test
    public void addedAttachmentArrivesBesideTheDocument() throws Exception {
        TextBlockPanel blocks = open(4);
        MailSendDialog page = mailPage(blocks);
        // Two temp files are added, and one of them is removed again before sending.
        File extra = File.createTempFile("Lieferschein", ".txt");
        File removed = File.createTempFile("Entwurf", ".txt");
        press(page, "Weiteren Anhang hinzufügen");
        JFileChooser chooser = waitFor(() -> dialogWith(JFileChooser.class));
        onEdt(() -> { chooser.setSelectedFiles(new File[] {extra, removed}); chooser.approveSelection(); return null; });
        // Three entries: the document and the two files.
        waitOnEdt(() -> page.attachmentList.getModel().getSize() == 3 ? true : null);
        onEdt(() -> {
            page.attachmentList.setSelectedIndex(2);
            // Delete on entry 2 removes the "Entwurf" file, which the sent mail then lacks.
            page.attachmentList.dispatchEvent(new KeyEvent(page.attachmentList, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
            page.attachmentList.setSelectedIndex(1);
            page.recipientField.setText(OTHER);
            return null;
        });
        // The double-click is sent later because it brings up a message that is answered next.
        SwingUtilities.invokeLater(() -> page.attachmentList.dispatchEvent(
                new MouseEvent(page.attachmentList, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 25, 2, false)));
        assertTrue(answerDialog(JOptionPane.OK_OPTION).contains("kann nicht geöffnet werden"));
        press(page, "OK");
        List<String> mails = waitFor(() -> {
            try {
                return AppTestSupport.mails(OTHER).isEmpty() ? null : AppTestSupport.mails(OTHER);
            } catch (Exception e) {
                return null;
            }
        });
        // Only the document and the kept file are sent, to the address typed in.
        assertTrue(mails.get(0), mails.get(0).endsWith(" + Rechnung_4.txt + " + extra.getName()));
        close(blocks);
    }

    @Test
    public void invalidAddressIsRefusedBeforeSending() throws Exception {
        TextBlockPanel blocks = open(1);
        MailSendDialog page = mailPage(blocks);
        onEdt(() -> { page.recipientField.setText("meier.example.test"); return null; });
        press(page, "OK");
        // An address without an @ is refused with a message naming it.
        assertEquals("Ungültige E-Mail-Adresse: meier.example.test", answerDialog(JOptionPane.OK_OPTION));
        // The page stays open so the address can be corrected.
        assertTrue(onEdt(() -> page.isShowing()));
        press(page, "Abbrechen");
        // Abbrechen closes the page, and the lambda yields true once it is hidden.
        waitOnEdt(() -> page.isShowing() ? null : true);
        close(blocks);
    }
}
