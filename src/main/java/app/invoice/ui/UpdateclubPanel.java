/*
 * Admin panel for subscription members: a filter form, a table bound to a DataModel over the
 * member view, and a toolbar whose listener objects call the static handlers in this class. The
 * constructor builds the widgets and gives each listener this panel. initData sets up the data
 * model. reload turns the form fields into a WHERE clause and runs it. Handlers load
 * UpdateClubMember records by the table's selected IDs, change them through dialogs, save them,
 * then reload or reselect a row. dataModel is only created in initData, so reload and every
 * handler need initData to have run first.
 */
package app.invoice.ui;

import Control.AppPaths;
import Control.Main;
import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;
import Control.database.DbQuery;

import Layouts.FormularLayout;

import Tools.SqlQueryBuilder;
import Tools.date.DateFormats;
import Tools.dialog.ChoiceDialog;
import Tools.dialogs.ConfirmDialog;
import Tools.gui.modules.ModulePanel;
import Tools.gui.table.DataModel;
import Tools.table.ColumnRenderer;
import Tools.ui.DatePicker;
import Tools.ui.HorizontalButtonBar;
import Tools.ui2.Dialogs;
import Tools.util.ButtonUtils;
import Tools.util.DesktopUtils;
import Tools.util.FormatUtil;
import Tools.util.OperationResult;
import Tools.util.StringUtils;

import app.common.util.CommonUtils;
import app.invoice.SepaExport;
import app.invoice.Invoice;
import app.invoice.UpdateClubMember;

import core.AppConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

public final class UpdateclubPanel extends ModulePanel {

	@Override
	protected final String getTitle() {
		return "Verwaltung";
	}

	/**
	 * The first reload only stores the filter and skips execute; every later reload also runs the
	 * query.
	 */
	private boolean firstLoad = true;

	@Override
	protected final void initData() {
		// Only these seven buttons are disabled for non-admins; refresh, extend, lock, no-debit,
		// delete, new, sum, export and generate stay enabled.
		if (!Main.isAdmin()) {
			ButtonUtils.setButtonsEnabled(false, this.createSepaButton, this.checkButton, this.deleteButton,
					this.editTemplateButton, this.journalButton, this.getIdsButton, this.inactiveButton);
		}
		this.dataModel = new DataModel("Updateclub");
		// Single-interval selection allows a run of adjacent rows, which the handlers reading
		// getSelectedIds work on as a batch.
		this.dataModel.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		this.dataModel.setTable(this.table);
		// The model is given two names, the view and the base table, and reload's WHERE clause
		// refers to the view's columns such as DATUM_ABLAUF and RECHNUNGSNR.
		this.dataModel.setTableName("updateclub_view", "updateclub");
		this.dataModel.setDatabase(DatabaseProvider.getDatabase(DatabaseConnection.class));
		this.dataModel.setAutoLoad(true);
		this.dataModel.addColumn("GESPERRT", true);
		this.dataModel.addColumn("FIRMA", true);
		this.dataModel.addColumn("NAME", true);
		this.dataModel.addColumn("VORNAME", true);
		this.dataModel.addColumn("MAIL", true);
		this.dataModel.addColumn("PROGRAM", true);
		this.dataModel.addColumn("SERIAL", true);
		this.dataModel.addColumn("STRASSE", false);
		this.dataModel.addColumn("PLZ", true);
		this.dataModel.addColumn("ORT", true);
		this.dataModel.addColumn("LAND", true);
		this.dataModel.addColumn("KONTONR", false);
		this.dataModel.addColumn("BLZ", false);
		this.dataModel.addColumn("BANK", false);
		this.dataModel.addColumn("BETRAG", true);
		// The values shown here are the payment-combo index minus one, the mapping reload uses
		// when filtering.
		this.dataModel.addColumn("NICHT_ABBUCHEN", "Zahl-Art", true);
		this.dataModel.setColumnRenderer("NICHT_ABBUCHEN", new ColumnRenderer(3));

		// These calls only set display titles; the columns themselves are not passed to addColumn
		// here.
		this.dataModel.setColumnTitle("DATUM_REGISTER", "D-Anmeldung");
		this.dataModel.setColumnTitle("RECHNUNG_DOWNLOAD", "D-Abruf");
		this.dataModel.setColumnTitle("DATUM_ABLAUF", "D-Ablauf");
		this.dataModel.setColumnTitle("ABBUCHUNG", "D-Lastschr.");
		this.dataModel.setColumnTitle("VERLAENGERUNG", "D-Verlängert");
		this.dataModel.setColumnTitle("DATUM_RECHNUNG", "D-Rechnung");
		this.dataModel.setColumnTitle("RECHNUNGSNR", "R-Nr.");
		this.dataModel.setColumnTitle("STEUERSATZ", "Steuer");
		this.dataModel.addChangeListener(new ModelChangeListener(this));

	}

	/**
	 * Reloads before selecting, because selectId looks up the member's ID among the freshly loaded
	 * rows; with null the method only reloads.
	 */
	private void selectRow(UpdateClubMember m) {
		reload();
		if (m != null) {
			this.dataModel.selectId(m.memberId);
		}
	}

	@Override
	protected final void reload() {
		// The busy flag is set before the query and cleared after updateCount, so it covers both
		// the query and the count update.
		AppConfig.setBusy(this, true);
		SqlQueryBuilder qb = new SqlQueryBuilder();
		qb.enableLimit();
		String id = this.idInField.getText();
		if (!StringUtils.isEmpty(id)) {
			// The ID-in text is passed to the builder as typed, as the subquery argument for the
			// ID column.
			qb.addInSubquery("ID", id, true);
		}
		// One search text is matched against company, both name columns and mail.
		qb.addMultiFieldSearch("FIRMA, NAME, VORNAME, MAIL", this.searchField.getText());
		if (!this.invoiceNrField.getText().isEmpty()) {
			// Prefix match on the invoice number: entering "U5" gives LIKE 'U5%', which matches
			// "U50001".
			qb.addComparison("RECHNUNGSNR", "LIKE", this.invoiceNrField.getText() + "%");
		}
		// Index 0 keeps only active rows (GESPERRT=0), index 1 only locked rows (GESPERRT>0), and
		// index 2 adds no condition, so both kinds are shown.
		int lock = this.lockCombo.getSelectedIndex();
		if (lock == 0) {
			qb.addCondition("GESPERRT=0", false);
		} else if (lock == 1) {
			qb.addCondition("GESPERRT>0", false);
		}
		qb.addComparison("DATUM_ABLAUF", "<", this.expiryDatePicker.getDate());
		Calendar invoiceDate = this.invoiceDatePicker.getDate();
		// Builds a nested OR clause, "invoiced before the date OR never invoiced", so members with
		// no invoice date also match.
		if (invoiceDate != null) {
			SqlQueryBuilder notInvoicedSince = new SqlQueryBuilder();
			notInvoicedSince.addComparison("DATUM_RECHNUNG", "<", invoiceDate);
			notInvoicedSince.addCondition("DATUM_RECHNUNG IS NULL", false);
			notInvoicedSince.setJoiner("OR");
			qb.addCondition(notInvoicedSince.buildClause(), true);
		}
		// Only a positive number adds the ID filter; a value of zero or below adds none.
		int programId = FormatUtil.toInt(this.idField.getText());
		if (programId > 0) {
			qb.addComparison("ID", "=", programId);
		}
		// Dashes are removed before comparing, so "AB-12-34" is searched as "AB1234".
		qb.addComparison("SERIAL", "=", this.serialField.getText().replace("-", ""));
		int paymentType = this.paymentCombo.getSelectedIndex();
		// "alle" (index 0) adds no filter; Lastschrift matches 0, Überweisung 1 and Paypal 2.
		if (paymentType > 0) {
			qb.addComparison("NICHT_ABBUCHEN", "=", paymentType - 1);
		}
		qb.addComparison("DATUM_RECHNUNG", "=", this.invoiceDateEqPicker.getDate());

		// The filter replaces any earlier one, including the fixed filter set by the export
		// handler.
		this.dataModel.setFilter(qb.buildClause());
		if (this.firstLoad) {
			this.firstLoad = false;
		} else {
			this.dataModel.execute();
		}
		updateCount();
		AppConfig.setBusy(this, false);
	}

	/**
	 * Shows the loaded row count and the selection size, for example "12 Datensätze (3
	 * ausgewählt)".
	 */
	final void updateCount() {
		int count = this.dataModel.getRowCount();
		int selected = this.dataModel.getSelectedIds().size();
		this.countLabel.setText(count + " Datensätze (" + selected + " ausgewählt)");
	}

	/**
	 * Package-private, because the field handler triggers its action through doClick.
	 */
	JButton refreshButton;
	private JButton checkButton;
	private JButton editTemplateButton;
	private JButton exportButton;
	private JButton generateButton;
	private JButton getIdsButton;
	private JButton journalButton;
	private JButton newButton;
	private JButton createSepaButton;
	private JButton sumButton;
	private JButton deleteButton;
	private JButton noDebitButton;
	private JButton lockButton;
	private JButton inactiveButton;
	private JButton extendButton;
	/**
	 * Read by the SEPA handler and passed on to the export as its second argument.
	 */
	JCheckBox makeSepaCheckBox;
	private JComboBox lockCombo;
	private JComboBox paymentCombo;
	private DatePicker expiryDatePicker;
	private DatePicker invoiceDatePicker;
	private DatePicker invoiceDateEqPicker;
	/**
	 * Its date is passed to every invoice created by the generate handler.
	 */
	DatePicker generateDatePicker;
	private JTextField dueDateField;
	private JTextField idField;
	private JTextField idInField;
	private JTextField invoiceNrField;
	private JTextField schemaField;
	private JTextField serialField;
	private JTextField searchField;
	private JLabel searchLabel;
	private JLabel serialLabel;
	private JLabel invoiceNrLabel;
	private JLabel invoiceDateEqLabel;
	private JLabel lockLabel;
	private JLabel expiryLabel;
	private JLabel paymentLabel;
	private JLabel dueLabel;
	private JLabel invoiceDateLabel;
	private JLabel idLabel;
	private JLabel countLabel;
	private JLabel idInLabel;
	private JLabel sepaLabel;
	private JLabel schemaLabel;
	private JLabel nrLabel;
	private JPanel topPanel;
	private JPanel centerPanel;
	private JPanel searchFormPanel;
	private JPanel idPanel;
	private JPanel tablePanel;
	private JScrollPane tableScrollPane;
	private JXTable table;
	private HorizontalButtonBar toolBar;
	/**
	 * Stays null until initData runs.
	 */
	DataModel dataModel;

	/**
	 * Creates every widget first, then sets texts, icons and listeners, then lays them out. The
	 * search form and the ID panel sit side by side at the top, with the table, toolbar and count
	 * label in the centre.
	 */
	public UpdateclubPanel() {
		this.journalButton = new JButton();
		this.editTemplateButton = new JButton();
		this.dueLabel = new JLabel();
		this.dueDateField = new JTextField();
		this.schemaLabel = new JLabel();
		this.schemaField = new JTextField();
		this.nrLabel = new JLabel();
		new JTextField();
		this.makeSepaCheckBox = new JCheckBox();
		this.createSepaButton = new JButton();
		this.topPanel = new JPanel();
		this.centerPanel = new JPanel();
		this.searchFormPanel = new JPanel();
		this.searchLabel = new JLabel();
		this.searchField = new JTextField();
		this.lockLabel = new JLabel();
		this.lockCombo = new JComboBox();
		this.expiryLabel = new JLabel();
		this.expiryDatePicker = new DatePicker();
		this.paymentLabel = new JLabel();
		this.paymentCombo = new JComboBox();
		this.invoiceDateLabel = new JLabel();
		this.invoiceDatePicker = new DatePicker();
		this.idLabel = new JLabel();
		this.idField = new JTextField();
		this.serialLabel = new JLabel();
		this.serialField = new JTextField();
		this.invoiceNrLabel = new JLabel();
		this.invoiceNrField = new JTextField();
		this.invoiceDateEqLabel = new JLabel();
		this.invoiceDateEqPicker = new DatePicker();
		this.idPanel = new JPanel();
		this.idInLabel = new JLabel();
		this.idInField = new JTextField();
		this.exportButton = new JButton();
		this.generateButton = new JButton();
		this.sepaLabel = new JLabel();
		this.generateDatePicker = new DatePicker();
		this.tablePanel = new JPanel();
		this.tableScrollPane = new JScrollPane();
		this.table = new JXTable();
		this.countLabel = new JLabel();
		this.toolBar = new HorizontalButtonBar();
		this.refreshButton = new JButton();
		this.extendButton = new JButton();
		this.lockButton = new JButton();
		this.noDebitButton = new JButton();
		this.deleteButton = new JButton();
		this.newButton = new JButton();
		this.sumButton = new JButton();
		this.checkButton = new JButton();
		this.getIdsButton = new JButton();
		this.inactiveButton = new JButton();
		this.journalButton.setIcon(new ImageIcon(getClass().getResource("/smp1/reihenfolge.png")));
		this.journalButton.setText("Journal");
		this.journalButton.setToolTipText("");
		this.journalButton.setFocusable(false);
		this.journalButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.journalButton.setVerticalAlignment(SwingConstants.BOTTOM);
		this.journalButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.journalButton.addActionListener(new JournalListener(this));

		this.editTemplateButton.setText("Edit Template");
		this.editTemplateButton.addActionListener(new InvoiceTemplateListener(this));

		this.dueLabel.setText("Fällig bis zum");
		this.dueDateField.setText("01.02.2015");

		this.schemaLabel.setText("Schema");
		this.schemaField.setText("U5####");

		this.nrLabel.setText("Nr.");

		this.makeSepaCheckBox.setText("inkl. MakeSEPA (Hosting)");

		this.createSepaButton.setIcon(new ImageIcon(getClass().getResource("/smp1/speichern.png")));
		this.createSepaButton.setText("SEPA-Datei erstellen");
		this.createSepaButton.setToolTipText("alle Einträge der Tabelle als DTAUS-Datei exportieren");
		this.createSepaButton.setFocusable(false);
		this.createSepaButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.createSepaButton.setVerticalAlignment(SwingConstants.BOTTOM);
		this.createSepaButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.createSepaButton.addActionListener(new CreateSepaListener(this));

		setLayout(new BorderLayout());

		this.topPanel.setPreferredSize(new Dimension(794, 310));
		this.topPanel.setLayout(new BorderLayout());

		// GridLayout with one row and zero columns puts the two panels added below side by side in
		// equal widths.
		this.centerPanel.setLayout(new GridLayout(1, 0));

		this.searchFormPanel.setLayout(new FormularLayout());

		this.searchLabel.setText("Suche");
		this.searchFormPanel.add(this.searchLabel);
		// The same listener type is attached to the search, ID, serial, invoice-number and ID-in
		// fields.
		this.searchField.addActionListener(new MemberSearchFieldListener(this));
		this.searchFormPanel.add(this.searchField);

		this.lockLabel.setText("Sperre");
		this.searchFormPanel.add(this.lockLabel);

		// The order of these entries must match the index checks in reload: 0 active, 1 locked, 2
		// both.
		this.lockCombo.setModel(
				new DefaultComboBoxModel(new String[] { "nur aktive", "nur gesperrte", "aktive und gesperrte" }));
		this.searchFormPanel.add(this.lockCombo);

		this.expiryLabel.setText("Ablaufdatum vor");
		this.searchFormPanel.add(this.expiryLabel);
		this.searchFormPanel.add(this.expiryDatePicker);

		this.paymentLabel.setText("Zahlungsart");
		this.searchFormPanel.add(this.paymentLabel);

		// reload turns any index above zero into the NICHT_ABBUCHEN value index-1, so this order
		// fixes those codes.
		this.paymentCombo
				.setModel(new DefaultComboBoxModel(new String[] { "alle", "Lastschrift", "Überweisung", "Paypal" }));

		this.searchFormPanel.add(this.paymentCombo);

		this.invoiceDateLabel.setText("Rechn.-datum vor");
		this.searchFormPanel.add(this.invoiceDateLabel);
		this.searchFormPanel.add(this.invoiceDatePicker);

		this.idLabel.setText("ID");
		this.searchFormPanel.add(this.idLabel);
		this.idField.addActionListener(new MemberSearchFieldListener(this));
		this.searchFormPanel.add(this.idField);

		this.serialLabel.setText("Serial");
		this.searchFormPanel.add(this.serialLabel);
		this.serialField.addActionListener(new MemberSearchFieldListener(this));
		this.searchFormPanel.add(this.serialField);

		this.invoiceNrLabel.setText("Re-Nr.");
		this.searchFormPanel.add(this.invoiceNrLabel);
		this.invoiceNrField.addActionListener(new MemberSearchFieldListener(this));
		this.searchFormPanel.add(this.invoiceNrField);

		this.invoiceDateEqLabel.setText("Rechn.-datum =");
		this.searchFormPanel.add(this.invoiceDateEqLabel);
		this.searchFormPanel.add(this.invoiceDateEqPicker);
		this.centerPanel.add(this.searchFormPanel);
		this.idPanel.setLayout(new FormularLayout());
		this.idInLabel.setText("ID in");
		this.idPanel.add(this.idInLabel);

		this.idInField.addActionListener(new MemberSearchFieldListener(this));
		this.idPanel.add(this.idInField);

		this.exportButton.setText("Export");
		this.exportButton.addActionListener(new ExportListener(this));
		this.idPanel.add(this.exportButton);

		this.generateButton.setText("Generieren (neu)");
		this.generateButton.addActionListener(new GenerateInvoicesListener(this));
		this.idPanel.add(this.generateButton);

		this.sepaLabel.setText("SEPA-Einreichung");
		this.idPanel.add(this.sepaLabel);
		this.idPanel.add(this.generateDatePicker);
		this.idPanel.add(this.journalButton);
		this.idPanel.add(this.editTemplateButton);
		this.idPanel.add(this.makeSepaCheckBox);
		this.idPanel.add(this.createSepaButton);

		this.centerPanel.add(this.idPanel);

		this.topPanel.add(this.centerPanel, "Center");

		add(this.topPanel, "North");

		this.tablePanel.setLayout(new BorderLayout());

		// The table starts with an empty model that has no columns or rows.
		this.table.setModel(new DefaultTableModel(new Object[0][], new String[0]));
		this.table.setEditable(false);
		this.table.addMouseListener(new MemberTableMouseListener(this));
		this.tableScrollPane.setViewportView(this.table);

		this.tablePanel.add(this.tableScrollPane, "Center");

		this.countLabel.setText("Anzahl");
		// "Last" is the BorderLayout page-end position, so the count sits below the table.
		this.tablePanel.add(this.countLabel, "Last");

		this.toolBar.setRollover(true);

		this.refreshButton.setIcon(new ImageIcon(getClass().getResource("/smp1/suchen.png")));
		this.refreshButton.setText("Aktualisieren");
		this.refreshButton.setToolTipText("Anzeige aktualisieren");
		this.refreshButton.setFocusable(false);
		this.refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.refreshButton.setVerticalAlignment(SwingConstants.BOTTOM);
		this.refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.refreshButton.addActionListener(new MemberRefreshListener(this));
		this.toolBar.add(this.refreshButton);

		this.extendButton.setIcon(new ImageIcon(getClass().getResource("/smp1/berechnen.png")));
		this.extendButton.setText("Verlängern");
		this.extendButton.setToolTipText("Kunden in der rechten Liste jetzt verlängern");
		this.extendButton.setFocusable(false);
		this.extendButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.extendButton.setVerticalAlignment(SwingConstants.BOTTOM);
		this.extendButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.extendButton.addActionListener(new ExtendMembershipListener(this));
		this.toolBar.add(this.extendButton);

		this.lockButton.setIcon(new ImageIcon(getClass().getResource("/smp1/abbrechen.png")));
		this.lockButton.setText("Sperren");
		this.lockButton.setToolTipText("markierten Kunden sperren");
		this.lockButton.setFocusable(false);
		this.lockButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.lockButton.setVerticalAlignment(SwingConstants.BOTTOM);
		this.lockButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.lockButton.addActionListener(new LockMemberListener(this));
		this.toolBar.add(this.lockButton);

		this.noDebitButton.setIcon(new ImageIcon(getClass().getResource("/smp1/abbrechen.png")));
		this.noDebitButton.setText("Nicht abbuchen");
		this.noDebitButton.setToolTipText("vom markierten Kunden nicht abbuchen");
		this.noDebitButton.setFocusable(false);
		this.noDebitButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.noDebitButton.setVerticalAlignment(SwingConstants.BOTTOM);
		this.noDebitButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.noDebitButton.addActionListener(new NoDebitListener(this));
		this.toolBar.add(this.noDebitButton);

		this.deleteButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png")));
		this.deleteButton.setText("Löschen");
		this.deleteButton.setToolTipText("markierten Kunden löschen");
		this.deleteButton.setFocusable(false);
		this.deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.deleteButton.setVerticalAlignment(SwingConstants.BOTTOM);
		this.deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.deleteButton.addActionListener(new DeleteMemberListener(this));
		this.toolBar.add(this.deleteButton);

		this.newButton.setIcon(new ImageIcon(getClass().getResource("/smp1/neu.png")));
		this.newButton.setText("Neu");
		this.newButton.setToolTipText("");
		this.newButton.setFocusable(false);
		this.newButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.newButton.setVerticalAlignment(SwingConstants.BOTTOM);
		this.newButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.newButton.addActionListener(new NewMemberListener(this));
		this.toolBar.add(this.newButton);

		this.sumButton.setIcon(new ImageIcon(getClass().getResource("/smp1/reihenfolge.png")));
		this.sumButton.setText("Summe");
		this.sumButton.setToolTipText("");
		this.sumButton.setFocusable(false);
		this.sumButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.sumButton.setVerticalAlignment(SwingConstants.BOTTOM);
		this.sumButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.sumButton.addActionListener(new SumListener(this));
		this.toolBar.add(this.sumButton);

		this.checkButton.setIcon(new ImageIcon(getClass().getResource("/smp1/reihenfolge.png")));
		this.checkButton.setText("Prüfen");
		this.checkButton.setToolTipText("");
		this.checkButton.setFocusable(false);
		this.checkButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.checkButton.setVerticalAlignment(SwingConstants.BOTTOM);
		this.checkButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.checkButton.addActionListener(new CheckMembersListener(this));
		this.toolBar.add(this.checkButton);

		this.getIdsButton.setIcon(new ImageIcon(getClass().getResource("/smp1/reihenfolge.png")));
		this.getIdsButton.setText("get IDs");
		this.getIdsButton.setToolTipText("");
		this.getIdsButton.setFocusable(false);
		this.getIdsButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.getIdsButton.setVerticalAlignment(SwingConstants.BOTTOM);
		this.getIdsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.getIdsButton.addActionListener(new GetIdsListener(this));
		this.toolBar.add(this.getIdsButton);

		this.inactiveButton.setIcon(new ImageIcon(getClass().getResource("/smp1/abbrechen.png")));
		this.inactiveButton.setText("inaktiv setzen");
		this.inactiveButton.setToolTipText("markierten Kunden sperren");
		this.inactiveButton.setFocusable(false);
		this.inactiveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.inactiveButton.setVerticalAlignment(SwingConstants.BOTTOM);
		this.inactiveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.inactiveButton.addActionListener(new SetInactiveListener(this));
		this.toolBar.add(this.inactiveButton);

		this.tablePanel.add(this.toolBar, "North");

		add(this.tablePanel, "Center");
	}

	// Handlers called by the listener classes of this package.

	static void journalActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		// A null file means the dialog was cancelled. The journal covers every row loaded in the
		// table, not only the selected ones.
		File file = DesktopUtils.chooseSaveFile("Journal", null, "Rechnungen-U.csv", "Journal");
		if (file != null) {
			UpdateClubMember.exportInvoices(file, panel.dataModel.getAllIds());
		}
	}

	static void editTemplateActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		// Opens the invoice template document from the admin directory with the desktop's default
		// application.
		File file = AppPaths.getFile("admin", "Rechnung Updateclub.odt");
		DesktopUtils.open(file);
	}

	static void createSepaActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		AppConfig.setBusy(panel, true);
		// Only the selected rows are exported; the checkbox state decides the second argument.
		SepaExport.export(panel.dataModel.getSelectedIds(), panel.makeSepaCheckBox.isSelected());
		AppConfig.setBusy(panel, false);
	}

	static void fieldActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		// Clicking the refresh button runs whatever listeners it has, so Enter in a field takes
		// the same path as the button.
		panel.refreshButton.doClick();
	}

	static void exportActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		// Replaces the form filter with a fixed string comparison on the invoice number and runs
		// it at once; the next reload puts the form filter back.
		panel.dataModel.setFilter("RECHNUNGSNR>='U50000'");
		panel.dataModel.execute();
	}

	/**
	 * Creates one invoice for each selected member, all dated with the SEPA-submission date
	 * picker. One OperationResult collects errors across the loop. The loop stops at the first
	 * member whose invoice comes back null or once any error is recorded, so invoices already
	 * created for earlier members remain. IDs that no longer load are skipped.
	 */
	static void generateActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		ArrayList<Integer> ids = panel.dataModel.getSelectedIds();
		if (Dialogs.confirm("Updateclub-Rechnungen erstellen?\n\n" + ids.size() + " Kunden")) {
			AppConfig.setBusy(panel, true);
			OperationResult errors = new OperationResult();
			for (Integer id : ids) {
				UpdateClubMember member = UpdateClubMember.findById(id.intValue());
				if (member != null
						&& (Invoice.createForCustomer(member, errors, panel.generateDatePicker.getDate()) == null
								|| errors.hasErrors())) {
					AppConfig.setBusy(panel, false);
					Dialogs.showError(null, errors.getMessages());
					return;
				}
			}
			AppConfig.setBusy(panel, false);
			Dialogs.showInfo(null, "Fertig");
		}
	}

	static void tableMouseClicked(UpdateclubPanel panel, MouseEvent event) {
		// Only double clicks act. The selected ID is used, and the member is reselected only when
		// the dialog is confirmed.
		if (event.getClickCount() == 2) {
			UpdateClubMember member = UpdateClubMember.findById(panel.dataModel.getSelectedId());
			if (member != null && ConfirmDialog.confirm(new MemberDialog(member))) {
				panel.selectRow(member);
			}
		}
	}

	static void refreshActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		panel.reload();
	}

	static void extendActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		// Any member that cannot be found, including when no usable selection is returned, leads
		// to the error message. The table is reloaded only when extendMembership reports a change.
		UpdateClubMember member = UpdateClubMember.findById(panel.dataModel.requireSelectedId(true, true));
		if (member == null) {
			Dialogs.showError(null, "Kein Kunde ausgewählt");
			return;
		}
		if (member.extendMembership(true)) {
			panel.reload();
		}
	}

	/**
	 * Toggles the lock. A locked member is offered reactivation, and a plain member is locked
	 * through lockMembership. Either way the row is reselected only if something changed.
	 */
	static void lockActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		UpdateClubMember member = UpdateClubMember.findById(panel.dataModel.requireSelectedId(true, true));
		if (member != null) {
			boolean changed;
			if (member.locked > 0) {
				// already locked: offer to reactivate instead
				ChoiceDialog dialog = new ChoiceDialog("Mitglied reaktivieren", member.buildDetailText(), 3);
				dialog.addOption(1, null, "Reaktivieren",
						"Mitglied wird nur wieder 'aktiv' gesetzt.\nACHTUNG: Ablaufdatum wird nicht beeinflusst.");
				dialog.setCancelText("Doch nicht reaktivieren");
				// -1 is the cancel result; any other choice reactivates.
				if (dialog.showDialog() == -1) {
					changed = false;
				} else {
					member.locked = 0;
					// The remarks field is overwritten, not appended to, with a note carrying
					// today's date; the expiry date is left as it is.
					member.remarks = "manuell reaktiviert am " + DateFormats.formatDate(Calendar.getInstance());
					member.save();
					changed = true;
				}
			} else {
				changed = member.lockMembership();
			}
			if (changed) {
				panel.selectRow(member);
			}
		}
	}

	/**
	 * Toggles NICHT_ABBUCHEN between 0 and 1 after confirmation. Any other value, such as the
	 * PayPal code 2, is kept as it is and gets the stop-debiting question, yet the record is still
	 * saved and the table reloaded.
	 */
	static void noDebitActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		UpdateClubMember member = UpdateClubMember.findById(panel.dataModel.getSelectedId());
		if (member != null) {
			StringBuilder builder = new StringBuilder(member.buildDetailText() + "\n\n");
			if (member.noDebit == 1) {
				builder.append(
						"Dieser Kunde hat den Status 'nicht abbuchen'.\nSoll zukünftig von diesem Kunde abgebucht werden?");
			} else {
				builder.append("Soll von diesem Kunden zukünftig nicht mehr abgebucht werden?");
			}
			if (Dialogs.confirm(builder.toString())) {
				if (member.noDebit == 0) {
					member.noDebit = 1;
				} else if (member.noDebit == 1) {
					member.noDebit = 0;
				}
				member.save();
				panel.reload();
			}
		}
	}

	static void deleteActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		// Unsaved members (ID zero or below) are never deleted.
		UpdateClubMember member = UpdateClubMember.findById(panel.dataModel.getSelectedId());
		if (member != null && Dialogs.confirm(member.buildDetailText() + "\n\nWirklich löschen?")) {
			boolean deleted = false;
			if (member.memberId > 0) {
				UpdateClubMember.deleteById(member.memberId);
				// deleted only if it can no longer be loaded
				if (UpdateClubMember.findById(member.memberId) == null) {
					member.memberId = 0;
					deleted = true;
				}
			}
			if (deleted) {
				panel.reload();
			}
		}
	}

	/**
	 * The dialog edits a blank member. After confirmation, selectRow reloads and tries to select
	 * the row with the member's ID.
	 */
	static void newActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		UpdateClubMember member = new UpdateClubMember();
		if (ConfirmDialog.confirm(new MemberDialog(member))) {
			panel.selectRow(member);
		}
	}

	static void sumActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		DbQuery query = DatabaseProvider.getDatabase(DatabaseConnection.class);
		SqlQueryBuilder qb = new SqlQueryBuilder("updateclub");
		// The list holds row IDs from the table, used for the IN condition and as the count.
		ArrayList ids = panel.dataModel.getSelectedIds();
		// with at most one selected row, sum over all rows
		if (ids.size() <= 1) {
			ids = panel.dataModel.getAllIds();
		}
		qb.addInCondition("ID", ids, false);
		// Runs one aggregate query over the chosen IDs; the SUMME value is read from its only
		// result row.
		query.executeSqlLogged(qb.buildSelectColumns("SUM(betrag) AS summe"));
		if (query.moveNext()) {
			BigDecimal sum = query.getBigDecimal("SUMME");
			int size = ids.size();
			// Without rows the SQL sum is NULL: sum and average then show 0.
			if (sum == null) {
				sum = BigDecimal.ZERO;
			}
			// The average keeps the scale of the sum and uses rounding mode HALF_UP. For
			// example, a sum of 100.00 over 3 rows gives 33.33.
			BigDecimal average = size == 0 ? sum : sum.divide(new BigDecimal(size), RoundingMode.HALF_UP);
			// Both figures are formatted to two decimals, so with no rows the dialog shows count 0
			// with sum and average 0.
			Dialogs.showInfo(null, "Anzahl: " + size + "\nSumme: " + FormatUtil.format(sum, 2)
					+ "\nDurchschnitt: " + FormatUtil.format(average, 2));
		}
	}

	static void checkActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		// Works only on the selected rows and does not reload the table afterwards, so the shown
		// values stay as they were until the next refresh.
		ArrayList<Integer> ids = panel.dataModel.getSelectedIds();
		for (Integer id : ids) {
			UpdateClubMember member = UpdateClubMember.findById(id.intValue());
			// A member deleted in the meantime is skipped.
			if (member != null) {
				member.fixAndVerify();
			}
		}
	}

	static void getIdsActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		// Prints the selected IDs to standard error and changes nothing.
		System.err.println(panel.dataModel.getSelectedIds());
	}

	static void inactiveActionPerformed(UpdateclubPanel panel, ActionEvent event) {
		ArrayList ids = panel.dataModel.getSelectedIds();
		// An empty selection does nothing and shows no prompt. All selected members are loaded in
		// one call, and each is set to STATE_LOCKED and saved one by one. The table is not
		// reloaded, so the shown lock state changes only on the next refresh.
		if (!CommonUtils.isEmpty(ids) && Dialogs.confirm(ids.size() + " inaktiv / gesperrt setzen?")) {
			Iterator iterator = UpdateClubMember.findByIdList(ids, null).iterator();
			while (iterator.hasNext()) {
				UpdateClubMember member = (UpdateClubMember) iterator.next();
				member.locked = UpdateClubMember.STATE_LOCKED;
				member.save();
			}
		}
	}
}
