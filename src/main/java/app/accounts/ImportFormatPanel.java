/*
 * First page of the statement import wizard: it lists the stored import formats, offers buttons to
 * add, edit and delete them, and holds a from/to date filter exposed through getFromDate and
 * getToDate. refresh rebuilds the list from ImportFormat.getAll, and checkInput lets the wizard
 * continue only while a format is selected. Adding and editing both run through importStatement,
 * which picks a CSV file, has the user confirm the CsvReader, copies its parse settings into the
 * format and opens a ColumnMappingPanel for the column assignment, reloading the list once that
 * dialog closes.
 */
package app.accounts;

import Layouts.FormularLayout;

import Tools.ui.DatePicker;
import Tools.ui.HorizontalButtonBar;
import Tools.dialogs.WizardPage;
import Tools.dialogs.ConfirmDialog;
import Tools.util.DesktopUtils;
import Tools.ui2.Dialogs;
import app.io.csv.CsvReader;
import app.accounts.model.ImportFormat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.util.Calendar;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public final class ImportFormatPanel extends WizardPage {

	private JButton addButton;
	private JButton deleteButton;
	private JButton editButton;
	private DatePicker toDatePicker;
	private DatePicker fromDatePicker;
	private JLabel titleLabel;
	private JScrollPane listScroll;
	private JLabel toLabel;
	private JLabel hintLabel;
	private JLabel dateLabel;
	private JLabel fromLabel;
	/**
	 * Holds ImportFormat objects; the listeners reach the chosen one only through
	 * getSelectedFormat.
	 */
	private JList formatList;
	private JPanel dateFilterPanel;
	private JPanel datePanel;
	private JPanel listPanel;
	private JPanel toolbarPanel;
	private HorizontalButtonBar toolBar;

	/**
	 * Creates the page for choosing the statement import format
	 */
	public ImportFormatPanel() {
		initComponents();
	}

	/**
	 * Builds and lays out the components of this page.
	 */
	private void initComponents() {

		listPanel = new JPanel();
		listScroll = new JScrollPane();
		formatList = new JList<>();
		titleLabel = new JLabel();
		hintLabel = new JLabel();
		toolbarPanel = new JPanel();
		toolBar = new HorizontalButtonBar();
		addButton = new JButton();
		editButton = new JButton();
		deleteButton = new JButton();
		dateFilterPanel = new JPanel();
		dateLabel = new JLabel();
		datePanel = new JPanel();
		fromLabel = new JLabel();
		fromDatePicker = new DatePicker();
		toLabel = new JLabel();
		toDatePicker = new DatePicker();

		setLayout(new BorderLayout(0, 10));

		listPanel.setLayout(new BorderLayout(0, 5));

		formatList.setFont(new Font("Tahoma", Font.BOLD, 18)); // NOI18N
		// With single selection, the first element of getSelectedValuesList is the only selected
		// format.
		formatList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A double click runs the same path as the edit button.
		formatList.addMouseListener(new FormatListDoubleClickListener(this));
		listScroll.setViewportView(formatList);

		listPanel.add(listScroll, BorderLayout.CENTER);

		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14)); // NOI18N
		titleLabel.setText("Kontoauszug-Format wählen");
		listPanel.add(titleLabel, BorderLayout.PAGE_START);

		hintLabel.setFont(new Font("Tahoma", Font.ITALIC, 11)); // NOI18N
		hintLabel.setText("(*) vom Programm vorgegebene Formate");
		listPanel.add(hintLabel, BorderLayout.SOUTH);

		add(listPanel, BorderLayout.CENTER);

		toolbarPanel.setPreferredSize(new Dimension(100, 80));
		toolbarPanel.setLayout(new BorderLayout());

		toolBar.setRollover(true);

		addButton.setIcon(new ImageIcon(getClass().getResource("/smp1/neu.png"))); // NOI18N
		addButton.setText("Bank hinzufügen");
		addButton.setFocusable(false);
		addButton.setHorizontalTextPosition(SwingConstants.CENTER);
		addButton.setPreferredSize(new Dimension(200, 40));
		addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		addButton.addActionListener(new AddFormatListener(this));
		toolBar.add(addButton);

		editButton.setIcon(new ImageIcon(getClass().getResource("/smp1/bearbeiten.png"))); // NOI18N
		editButton.setText("Bank bearbeiten");
		editButton.setFocusable(false);
		editButton.setHorizontalTextPosition(SwingConstants.CENTER);
		editButton.setPreferredSize(new Dimension(200, 40));
		editButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		editButton.addActionListener(new EditFormatListener(this));
		toolBar.add(editButton);

		deleteButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png"))); // NOI18N
		deleteButton.setText("Bank löschen");
		deleteButton.setFocusable(false);
		deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
		deleteButton.setPreferredSize(new Dimension(200, 40));
		deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		deleteButton.addActionListener(new DeleteFormatListener(this));
		toolBar.add(deleteButton);

		toolbarPanel.add(toolBar, BorderLayout.CENTER);

		add(toolbarPanel, BorderLayout.NORTH);

		dateFilterPanel.setLayout(new BorderLayout());

		dateLabel.setFont(new Font("Tahoma", Font.BOLD, 14)); // NOI18N
		dateLabel.setHorizontalAlignment(SwingConstants.LEFT);
		dateLabel.setText("Datum eingrenzen");
		dateFilterPanel.add(dateLabel, BorderLayout.PAGE_START);

		datePanel.setLayout(new FormularLayout());

		fromLabel.setText("von");
		datePanel.add(fromLabel);
		datePanel.add(fromDatePicker);

		toLabel.setText("bis");
		datePanel.add(toLabel);
		datePanel.add(toDatePicker);

		dateFilterPanel.add(datePanel, BorderLayout.CENTER);

		add(dateFilterPanel, BorderLayout.SOUTH);
	}

	@Override
	protected final String getTitle() {
		return "Kontoauszug-Format wählen";
	}

	@Override
	protected final boolean checkInput() {
		if (getSelectedFormat() == null) {
			Dialogs.showInfo(null, "Kein Bank-Format zum Importieren ausgewählt");
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected final int getMode() {
		return 3;
	}

	@Override
	protected final void refresh() {
		// A fresh model on each call picks up added, changed or deleted formats; setModel also
		// clears the selection, so a deleted format does not stay selected.
		DefaultListModel model = new DefaultListModel();

		for (ImportFormat importFormat : ImportFormat.getAll()) {
			model.addElement(importFormat);
		}
		formatList.setModel(model);
	}

	/**
	 * Gets the selected format
	 *
	 * @return the selected format, or null if none is selected
	 */
	public final ImportFormat getSelectedFormat() {
		// With nothing selected the list is empty and get(0) throws; the catch turns that, or a
		// failed cast, into null, which the listeners and checkInput treat as no selection.
		try {
			return (ImportFormat) formatList.getSelectedValuesList().get(0);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Gets the From - date
	 *
	 * @return the start date of the filter
	 */
	public final Calendar getFromDate() {
		return fromDatePicker.getDate();

	}

	/**
	 * Gets the to-Date
	 *
	 * @return the end date of the filter
	 */
	public final Calendar getToDate() {
		return toDatePicker.getDate();
	}

	/**
	 * Adds a format when fmt is null, otherwise edits the given one in place; each cancel along
	 * the way returns early.
	 */
	final void importStatement(ImportFormat fmt) {

		ImportFormat f = fmt;

		if (f == null) {
			f = new ImportFormat();
		}

		// A null file ends the flow before any field of the format has been touched.
		File file = DesktopUtils.chooseFile("Konto-Auszug auswählen (CSV-Format)", false, "ImportKontoauszug", null);

		if (file == null) {
			return;
		}
		CsvReader reader = new CsvReader(file);

		// If the reader is not confirmed, the method returns with the format still unchanged.
		if (!ConfirmDialog.confirm(reader)) {
			return;
		}

		// A null preview model also stops the flow here, again before the format is modified.
		DefaultTableModel model = reader.getTableModel();

		if (model == null) {
			return;
		}

		// The reader's parse settings go into the format; ColumnMappingPanel.checkInput later
		// passes them to the RecordBuilder together with the column indices.
		f.quote = reader.getQuote();
		f.separator = reader.getSeparator();
		f.charset = reader.getCharset();
		f.skipLines = reader.getSkipLines();

		// the header line is skipped as well
		if (reader.hasHeader()) {
			// Example: two lines to skip followed by a header line give skipLines 3, so the first
			// three lines are passed over.
			f.skipLines++;
		}

		// The chosen file's extension is stored in the format and appears in the mapping page's
		// extension field.
		f.extension = DesktopUtils.getExtension(file.getName());

		// The mapping page edits the same object f, so its table clicks and checkInput write
		// straight into it; for an edited format that is the instance shown in the list.
		ColumnMappingPanel mappingPanel = new ColumnMappingPanel(f, model);
		if (!ConfirmDialog.confirm(mappingPanel)) {
			// the listed format must not keep the unsaved settings: the list is read again
			refresh();
			return;
		}
		// After the mapping page confirmed, the list shows the saved format.
		refresh();
	}
}
