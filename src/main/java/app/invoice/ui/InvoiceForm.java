/*
 * Shows one invoice for editing. The constructor copies its fields into inputs, lists its stored
 * lines in a read-only table, and adds buttons for a PDF preview and for mailing. apply is the
 * only path back: it copies every editable input into the Invoice and persists it. It runs before
 * the preview, before mailing, and when the wizard checks input, so each of these works on the
 * values currently on screen. The invoice number is shown but never written back.
 */
package app.invoice.ui;

import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;

import Layouts.FormularLayout;

import Tools.date.DateFormats;
import Tools.dialogs.WizardPage;
import Tools.ui.DatePicker;
import Tools.util.FormatUtil;

import app.invoice.Invoice;
import app.invoice.InvoiceItem;

import model.PaymentMethod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Formular einer Rechnung: Angaben, Positionen, PDF-Vorschau und Versand per E-Mail.
 */
final class InvoiceForm extends WizardPage {

    private final Invoice invoice;
    private final JTextField numberField = new JTextField();
    private final DatePicker dateField = new DatePicker();
    private final DatePicker dueField = new DatePicker();
    private final JTextField recipientField = new JTextField();
    private final JTextArea addressArea = new JTextArea(4, 30);
    private final JTextField mailField = new JTextField();
    private final JTextField countryField = new JTextField();
    private final JComboBox paymentBox = new JComboBox();
    private final JTextArea introArea = new JTextArea(2, 30);
    private final JTextArea paymentArea = new JTextArea(2, 30);
    private final JTextField noteField = new JTextField();
    private final JTextField remarksField = new JTextField();

    InvoiceForm(Invoice invoice) {
        this.invoice = invoice;
        numberField.setText(invoice.invoiceNumber);
        // apply never copies this field, so the number cannot change here.
        numberField.setEditable(false);
        dateField.setCalendar(invoice.date);
        dueField.setCalendar(invoice.dueDate);
        recipientField.setText(invoice.recipientName);
        addressArea.setText(invoice.address);
        mailField.setText(invoice.email);
        countryField.setText(invoice.country);
        // The combo box is filled before its selection is set. The stored paymentMethod is used as
        // a list position, while apply reads the value back through
        // PaymentMethod.getSelectedValue. Both only agree when each method's position in
        // Invoice.paymentMethods equals its stored value.
        PaymentMethod.fillComboBox(Invoice.paymentMethods(), paymentBox);
        paymentBox.setSelectedIndex(invoice.paymentMethod);
        introArea.setText(invoice.introText);
        paymentArea.setText(invoice.paymentText);
        noteField.setText(invoice.note);
        remarksField.setText(invoice.remarks);

        JPanel form = new JPanel(new FormularLayout());
        addRow(form, "Rechnungs-Nr.", numberField);
        addRow(form, "Datum", dateField);
        addRow(form, "Fällig", dueField);
        addRow(form, "Empfänger", recipientField);
        addRow(form, "E-Mail", mailField);
        addRow(form, "Land", countryField);
        addRow(form, "Zahlungsart", paymentBox);
        addRow(form, "Vermerk", noteField);
        addRow(form, "Bemerkungen", remarksField);
        // A second layout with 60-pixel rows gives the three multi-line text areas room, while the
        // single-line fields stay in the first layout.
        FormularLayout textLayout = new FormularLayout();
        textLayout.setRowHeight(60);
        JPanel texts = new JPanel(textLayout);
        addRow(texts, "Anschrift", new JScrollPane(addressArea));
        addRow(texts, "Einleitung", new JScrollPane(introArea));
        addRow(texts, "Zahlungstext", new JScrollPane(paymentArea));

        DefaultTableModel items = new DefaultTableModel(new Object[] {"Bezeichnung", "Menge", "MwSt %", "Betrag"}, 0);
        // The lines are loaded once, by invoice id, in line ID order, while the form is built. The
        // table is not refreshed afterwards. The total column uses two decimals.
        for (InvoiceItem item : InvoiceItem.findByInvoice(invoice.id)) {
            items.addRow(new Object[] {item.title, FormatUtil.format(item.quantity, -1), FormatUtil.format(item.taxRate, -1),
                FormatUtil.format(item.total(), 2)});
        }
        JTable itemTable = new JTable(items);
        // Disabling the table makes the line list display only; this form offers no way to edit
        // lines.
        itemTable.setEnabled(false);
        JScrollPane itemScroll = new JScrollPane(itemTable);
        itemScroll.setPreferredSize(new Dimension(500, 100));

        JButton previewButton = new JButton("PDF-Vorschau");
        // Saving first means the PDF is built from the values on screen, not from the last stored
        // state.
        previewButton.addActionListener(e -> {
            apply();
            invoice.previewPdf();
        });
        JButton mailButton = new JButton("Per E-Mail senden");
        // The mail likewise goes out only after the current inputs have been saved.
        mailButton.addActionListener(e -> {
            apply();
            invoice.sendMail();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(previewButton);
        buttons.add(mailButton);

        JPanel top = new JPanel(new BorderLayout());
        top.add(form, BorderLayout.NORTH);
        top.add(texts, BorderLayout.CENTER);
        setLayout(new BorderLayout(0, 10));
        add(top, BorderLayout.NORTH);
        add(itemScroll, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private static void addRow(JPanel form, String label, java.awt.Component field) {
        form.add(new JLabel(label));
        form.add(field);
    }

    /** uebernimmt die Eingaben in die Rechnung und speichert sie */
    private boolean apply() {
        // Each text input is copied exactly as typed, with no trimming.
        invoice.date = dateField.getDate();
        invoice.dueDate = dueField.getDate();
        invoice.recipientName = recipientField.getText();
        invoice.address = addressArea.getText();
        invoice.email = mailField.getText();
        invoice.country = countryField.getText();
        invoice.paymentMethod = PaymentMethod.getSelectedValue(paymentBox);
        invoice.introText = introArea.getText();
        invoice.paymentText = paymentArea.getText();
        invoice.note = noteField.getText();
        invoice.remarks = remarksField.getText();
        return invoice.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
    }

    @Override
    protected String getTitle() {
        // The title shows the number and the invoice date as they were when the form opened, since
        // the number is never edited here.
        return "Rechnung " + invoice.invoiceNumber + " vom " + DateFormats.formatDate(invoice.date);
    }

    @Override
    protected boolean checkInput() {
        // Accepting the page saves the invoice, and checkInput returns whatever persist returns.
        return apply();
    }
}
