/*
 * Runs the bank-statement format page against a fresh database, with the program started to the
 * launcher. The test writes a small semicolon CSV whose first payee is quoted because it contains
 * the separator, opens the page in a confirm dialog and checks that a predefined format cannot be
 * deleted. It then adds a format from the file through the file chooser, the CSV preview and the
 * column mapping dialog, and reads the saved ImportFormat back to check its column numbers,
 * parsing settings and skipped header lines.
 */
package app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.answerDialog;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;

import Tools.dialogs.ConfirmDialog;

import app.accounts.model.ImportFormat;
import app.io.csv.CsvReader;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.AppTestSupport;

/**
 * Kontoauszug-Formate: vorgegebene bleiben, ein neues Format wird aus einer CSV-Datei zugeordnet
 * und gespeichert.
 */
public class ImportFormatTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        AppTestSupport.freshDatabase("formats");
        AppTestSupport.startToLauncher();
    }

    @Test
    public void csvColumnsAreMappedAndSavedAndPredefinedFormatsStay() throws Exception {
        // The temp file ends in .txt; the extension stored later comes from the typed "csv", not
        // from the file name.
        File csv = File.createTempFile("auszug", ".txt");
        // One header line and two data rows; the quoted payee is later expected as one cell,
        // showing the ";" inside quotes is not split.
        Files.write(csv.toPath(), ("Buchungstag;Empfänger;Verwendungszweck;Betrag\n"
                + "01.02.2026;\"Müller; Sohn\";RE 17;-12,50\n02.02.2026;Meier;Miete;800,00\n").getBytes(StandardCharsets.UTF_8));
        ImportFormatPanel page = onEdt(ImportFormatPanel::new);
        // confirm blocks until the dialog closes, so it runs via invokeLater while the list is
        // found with waitFor.
        SwingUtilities.invokeLater(() -> ConfirmDialog.confirm(page));
        JList list = waitFor(() -> dialogWith(JList.class));
        // Predefined formats carry the "(*)" suffix; the first entry is one of them.
        assertEquals("Sparkasse (CSV-CAMT) (*)", list.getModel().getElementAt(0).toString());

        onEdt(() -> { list.setSelectedIndex(0); return null; });
        SwingUtilities.invokeLater(() -> button(page, "Bank löschen").doClick());
        // Deleting a predefined format is refused with a message, answered with OK.
        assertTrue(answerDialog(JOptionPane.OK_OPTION).startsWith("Vom Programm vorgegebene Formate"));

        SwingUtilities.invokeLater(() -> button(page, "Bank hinzufügen").doClick());
        JFileChooser chooser = waitFor(() -> dialogWith(JFileChooser.class));
        onEdt(() -> { chooser.setSelectedFile(csv); chooser.approveSelection(); return null; });
        CsvReader reader = waitFor(() -> dialogWith(CsvReader.class));
        // OK accepts the separator, quote and charset the preview settled on.
        onEdt(() -> { button(SwingUtilities.getWindowAncestor(reader), "OK").doClick(); return null; });
        assertEquals("Müller; Sohn", reader.getTableModel().getValueAt(0, 1));

        ColumnMappingPanel mapping = waitFor(() -> dialogWith(ColumnMappingPanel.class));
        onEdt(() -> {
            AppTestSupport.fieldAfter(mapping, "Bezeichnung").setText("Testbank");
            AppTestSupport.fieldAfter(mapping, "Datei-Endung").setText("csv");
            // Betrag nach vorne geschoben: die Zuordnung gilt der Spalte der Datei, nicht der Anzeige
            mapping.previewTable.moveColumn(3, 0);
            // Pairs of view column and file column: after the move, view 0 is the amount (file 3)
            // and views 1 to 3 are file columns 0 to 2, so the date, payee, purpose and amount
            // buttons each get one view column.
            int[][] choices = {{1, 0}, {2, 1}, {3, 2}, {0, 3}};
            javax.swing.JToggleButton[] buttons = {mapping.dateButton, mapping.payeeButton, mapping.purposeButton, mapping.amountButton};
            for (int i = 0; i < 4; i++) {
                buttons[i].doClick();
                mapping.previewTable.setColumnSelectionInterval(choices[i][0], choices[i][0]);
                mapping.previewTable.dispatchEvent(new MouseEvent(mapping.previewTable, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            }
            // Captions number file columns from 1: file column 3 shows as "Spalte 4 (Betrag)".
            assertEquals("Spalte 4 (Betrag)", mapping.amountButton.getText());
            button(SwingUtilities.getWindowAncestor(mapping), "OK").doClick();
            return null;
        });
        // The list reaching three entries means the new format was saved and added.
        waitFor(() -> list.getModel().getSize() == 3 ? true : null);
        ImportFormat saved = onEdt(() -> ImportFormat.getAll().stream().filter(f -> f.name.equals("Testbank")).findFirst().get());
        // In a fresh database the first stored format gets id 1.
        assertEquals(1, saved.id);
        assertEquals(Arrays.asList(0, 1, 2, 3), Arrays.asList(saved.dateColumn, saved.payeeColumn, saved.purposeColumn, saved.amountColumn));
        // Separator, quote and charset match the file; the extension is the one typed into the
        // mapping dialog.
        assertEquals(Arrays.asList(";", "\"", "UTF-8", "csv"), Arrays.asList(saved.separator, saved.quote, saved.charset, saved.extension));
        // The single header line of the file is skipped.
        assertEquals(1, saved.skipLines);
        onEdt(() -> { button(SwingUtilities.getWindowAncestor(page), "Abbrechen").doClick(); return null; });
    }
}
