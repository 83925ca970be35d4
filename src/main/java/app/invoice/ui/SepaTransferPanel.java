/*
 * Collects one SEPA transfer from six labelled text fields and adds it to a SepaDocument the
 * caller passes in. populateTransfer reads the fields at call time, so their text must already be
 * filled in when it runs.
 */
package app.invoice.ui;

import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class SepaTransferPanel extends JPanel
{
  private JLabel nameLabel, ibanLabel, bicLabel, invoiceLabel, currencyLabel, echoLabel;

  private JTextField nameField, ibanField, bicField, currencyField, invoiceField, echoField;

  public SepaTransferPanel()
  {
    nameLabel         = new JLabel();
    ibanLabel         = new JLabel();
    bicLabel          = new JLabel();
    currencyLabel     = new JLabel();
    invoiceLabel      = new JLabel();
    echoLabel         = new JLabel();
    nameField         = new JTextField();
    ibanField         = new JTextField();
    bicField          = new JTextField();
    currencyField     = new JTextField();
    invoiceField      = new JTextField();
    echoField         = new JTextField();
    // Two rows with the column count derived from the components: the 12 added below give 6
    // columns, so each label sits directly above its field in add order.
    setLayout(new GridLayout(2, 0));
    nameLabel.setText("Name");
    add(nameLabel);           // 0
    ibanLabel.setText("IBAN");
    add(ibanLabel);           // 1
    bicLabel.setText("BIC");
    add(bicLabel);            // 2
    currencyLabel.setText("Betrag");
    add(currencyLabel);       // 3
    invoiceLabel.setText("Rechn.- o. Bestell-Nr.");
    add(invoiceLabel);        // 4
    echoLabel.setText("Verwendungszweck");
    add(echoLabel);           // 5
    add(nameField);           // 6
    add(ibanField);           // 7
    add(bicField);            // 8
    add(currencyField);       // 9
    add(invoiceField);        // 10
    add(echoField);           // 11
  }

  /** Ein SEPA-Auftrag wird übernommen */
  protected final void populateTransfer(Tools.util.SepaDocument xml)
  {
    String name;
    // An empty name creates no transaction and leaves the document unchanged.
    if (Tools.util.StringUtils.isEmpty(name = nameField.getText())) return;
    Tools.util.SepaTransaction x = xml.createTransaction();
    // The amount is parsed from the Betrag field with 2 decimal places.
    x.amount          = Tools.util.FormatUtil.parseDecimal(currencyField.getText(), 2, true);
    x.bic             = bicField.getText();
    x.iban            = ibanField.getText();
    x.debtorName      = name;
    x.invoiceNumber   = invoiceField.getText();
    // The invoice field fills both the invoice number and the reference.
    x.reference       = invoiceField.getText();
    x.purpose         = echoField.getText();
    // The transaction date is the current time when this method runs.
    x.date            = Calendar.getInstance();
    xml.addTransaction(x);
  }
}
