/*
 * Wizard page where the user names an import format, sets its file extension and assigns the date,
 * payee, purpose and amount fields to columns of a CSV preview table. A field is assigned in two
 * steps: one of the four column listeners makes a toggle the active selectedButton, then a click
 * in the preview table writes that column index into the format and relabels the toggle through
 * updateColumnButton. checkInput copies the text fields into the format, refuses to continue
 * without a name or with any field unassigned, and hands all format values to a RecordBuilder for
 * B_KONTOAUSZUG_IMPORT_FORMATE.
 */
package app.accounts;

import Layouts.FormularLayout;

import Tools.dialogs.WizardPage;
import Tools.table.ColumnRenderer;
import Tools.util.StringUtils;
import Control.database.RecordBuilder;
import app.accounts.model.ImportFormat;
import Tools.ui2.Dialogs;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.table.DefaultTableModel;

public final class ColumnMappingPanel extends WizardPage {

	/**
	 * The four column toggles are package-visible because the column listeners and the preview
	 * table click listener read them and compare them with selectedButton.
	 */
	JToggleButton amountButton;
	JToggleButton dateButton;
	JToggleButton purposeButton;
	JToggleButton payeeButton;
	private JTextField formatNameField;
	private JTextField extensionField;
	private JLabel amountLabel;
	private JLabel nameLabel;
	private JLabel dateLabel;
	private JLabel extensionLabel;
	private JLabel purposeLabel;
	private JLabel payeeLabel;
	private JPanel formPanel;
	private JPanel buttonPanel;
	private JScrollPane tableScroll;
	/**
	 * Package-visible so the click listener can read the clicked column and convert it to model
	 * order.
	 */
	JTable previewTable;
	/**
	 * Toggle whose column is waiting to be chosen in the preview table; it is null when no toggle
	 * is on, and then table clicks assign nothing.
	 */
	JToggleButton selectedButton;
	/**
	 * Format under edit, the same object the calling panel passed in: the table click listener
	 * writes column indices straight into it, and checkInput sets its name, extension and id.
	 */
	ImportFormat format;

	/**
	 * Creates the page for assigning the columns of an import format
	 * @param fmt the format to edit
	 * @param model the preview data of the CSV file
	 */
	public ColumnMappingPanel(ImportFormat fmt, DefaultTableModel model) {
		// initComponents has to run first, since it creates the table, fields and toggles used
		// below.
		initComponents();
		this.format = fmt;
		// The preview model is set before the toggles are labelled, because updateColumnButton
		// reads column names from the table's model.
		previewTable.setModel(model);
		formatNameField.setText(format.name);
		extensionField.setText(format.extension);
		// A negative stored index leaves the toggle with its prompt text; a set index shows its
		// column number and header.
		updateColumnButton(format.dateColumn, dateButton);
		updateColumnButton(format.payeeColumn, payeeButton);
		updateColumnButton(format.purposeColumn, purposeButton);
		updateColumnButton(format.amountColumn, amountButton);
	}

	/**
	 * Builds and lays out the components of this page.
	 */
	private void initComponents() {

		formPanel = new JPanel();
		nameLabel = new JLabel();
		formatNameField = new JTextField();
		extensionLabel = new JLabel();
		extensionField = new JTextField();
		dateLabel = new JLabel();
		dateButton = new JToggleButton();
		payeeLabel = new JLabel();
		payeeButton = new JToggleButton();
		purposeLabel = new JLabel();
		purposeButton = new JToggleButton();
		amountLabel = new JLabel();
		amountButton = new JToggleButton();
		tableScroll = new JScrollPane();
		previewTable = new JTable();
		buttonPanel = new JPanel();

		setLayout(new BorderLayout());

		formPanel.setBorder(BorderFactory.createTitledBorder("Format-Einstellungen"));
		FormularLayout layout = new FormularLayout();
		layout.setLabelWidth(150);
		formPanel.setLayout(layout);

		nameLabel.setText("Bezeichnung");
		formPanel.add(nameLabel);
		formPanel.add(formatNameField);

		extensionLabel.setText("Datei-Endung");
		formPanel.add(extensionLabel);
		formPanel.add(extensionField);

		dateLabel.setText("Datum");
		formPanel.add(dateLabel);

		dateButton.setText("Spalte wählen");
		// Each toggle gets its own listener, which makes that toggle the active one and switches
		// the others off.
		dateButton.addActionListener(new DateColumnListener(this));
		formPanel.add(dateButton);

		payeeLabel.setText("Empfänger / Absender");
		formPanel.add(payeeLabel);

		payeeButton.setText("Spalte wählen");
		payeeButton.addActionListener(new PayeeColumnListener(this));
		formPanel.add(payeeButton);

		purposeLabel.setText("Verwendungszweck");
		formPanel.add(purposeLabel);

		purposeButton.setText("Spalte wählen");
		purposeButton.addActionListener(new PurposeColumnListener(this));
		formPanel.add(purposeButton);

		amountLabel.setText("Betrag");
		formPanel.add(amountLabel);

		amountButton.setText("Spalte wählen");
		amountButton.addActionListener(new AmountColumnListener(this));
		formPanel.add(amountButton);

		add(formPanel, BorderLayout.NORTH);

		// Empty placeholder model; the constructor replaces it with the CSV preview right after
		// initComponents returns.
		previewTable.setModel(new DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		// With auto-resize off, columns keep their widths, and the scroll pane scrolls sideways
		// when the file has many columns.
		previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		previewTable.addMouseListener(new PreviewTableClickListener(this));
		tableScroll.setViewportView(previewTable);

		add(tableScroll, BorderLayout.CENTER);

		FormularLayout buttonLayout = new FormularLayout();
		buttonLayout.setLabelWidth(150);
		buttonPanel.setLayout(buttonLayout);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	@Override
	protected final String getTitle() {
		return "Einstellungen zum Kontoauszug-Format";
	}

	@Override
	protected final void refresh() {
		previewTable.setDefaultRenderer(Object.class, new ColumnRenderer(0));
	}

	@Override
	protected final boolean checkInput() {

		// Name and extension are copied before validating, so after a rejected check the format
		// already holds the typed text.
		format.name = formatNameField.getText();
		format.extension = extensionField.getText();

		if (StringUtils.isEmpty(format.name)) {
			Dialogs.showInfo(null, "Die Bezeichnung für das Format bzw. die Bank fehlt.");
			return false;
		}

		// Column indices start at 0, and a negative value marks a field with no chosen column; for
		// example, a dateColumn of -1 blocks the page.
		boolean valid = format.dateColumn >= 0 && format.payeeColumn >= 0 && format.purposeColumn >= 0 && format.amountColumn >= 0;
		if (!valid) {
			Dialogs.showInfo(null, "Jeder Angabe muss eine Spalte zugeordnet werden.");
			return false;
		}

		ImportFormat fmt = format;

		// The builder receives the format's current id, and its getId result is stored back into
		// fmt.id afterwards.
		RecordBuilder builder = new RecordBuilder(fmt.id, "B_KONTOAUSZUG_IMPORT_FORMATE");
		builder.setValue("BEZEICHNUNG", fmt.name);
		builder.setValue("ENDUNG", fmt.extension);
		builder.setValue("QUOTE", fmt.quote);
		builder.setValue("TRENNER", fmt.separator);
		builder.setValue("ZEILEN_AUSLASSEN", fmt.skipLines);
		builder.setValue("COL_DATUM", fmt.dateColumn);
		builder.setValue("COL_NAME", fmt.payeeColumn);
		builder.setValue("COL_VERWENDUNGSZWECK", fmt.purposeColumn);
		builder.setValue("COL_BETRAG", fmt.amountColumn);
		builder.setValue("TEXT_CHARSET", fmt.charset);

		fmt.id = builder.getId();
		return true;
	}

	@Override
	protected final int getMode() {
		return 8;
	}

	/**
	 * Labels a toggle with the 1-based column number and the model's header, for example index 2
	 * with header Betrag gives "Spalte 3 (Betrag)"; a negative index restores the prompt text.
	 */
	void updateColumnButton(int col, JToggleButton btn) {
		if (col < 0) {
			btn.setText("Spalte wählen");
			return;
		}

		String columnName = previewTable.getModel().getColumnName(col);

		btn.setText("Spalte " + (col + 1) + " (" + columnName + ")");
	}
}
