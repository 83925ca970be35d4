/*
 * Displays invoices from the "rechnungen" table in a filterable list and offers toolbar actions on
 * them: payments, SEPA files, dunning, PDF and mail batches, a CSV journal, bank and service
 * reconciliation, and credit export. initData binds a DataModel to the table and defines its
 * columns. reload turns the search field and the three filter combos into a WHERE clause and
 * re-executes that model. Most handlers pass the selected or listed ids to static Invoice or
 * CommonUtils calls, then refresh the list. The handlers and reload all use invoiceListModel,
 * which only initData creates.
 */
package app.invoice.ui;

import Control.Main;
import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;

import Layouts.FormularLayout;

import Tools.SqlQueryBuilder;
import Tools.date.DateFormats;
import Tools.dialog.ChoiceDialog;
import Tools.dialogs.ConfirmDialog;
import Tools.gui.modules.ModulePanel;
import Tools.gui.table.DataModel;
import Tools.gui.table.TooltipProvider;
import Tools.ui.HorizontalButtonBar;
import Tools.ui2.Dialogs;
import Tools.util.DesktopUtils;
import Tools.util.FormatUtil;
import Tools.util.OperationResult;
import Tools.util.StringUtils;
import Tools.util.TaxLine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import app.invoice.DbRecord;
import app.invoice.Invoice;
import app.invoice.UpdateClubMember;

import app.common.util.CommonUtils;

import common.export.csv.CsvWriter;

import core.AppConfig;

import org.jdesktop.swingx.JXTable;

@SuppressWarnings("serial")
public final class InvoicePanel extends ModulePanel {
	
	/**
	 * Erzeugt ein neues InvoicePanel 
	 */
	public InvoicePanel() {
		super();
		
		// Builds every widget and listener. initData and reload read these fields, so they rely on
		// this call having run first.
		initComponents();
	            
	}

	@Override
	protected final String getTitle() {
		return "Rechnungen";
	}

	
	/**
	 * Hides the export toolbar in restricted mode and sets the pending-order label. It then builds
	 * the list model: the columns, value labels, sort order and tooltip provider that every later
	 * execute() uses.
	 */
	@Override
	protected final void initData() {
		
		if( Main.isRestricted() ) {
			// Export-Werkzeugleiste ausblenden
			this.exportToolbar.setVisible(false);
		}
		
		// offene Bestellungen zählen
		updateStatusCount();

		DatabaseProvider.getDatabase(DatabaseConnection.class);
		
		// Tabelle
		this.invoiceListModel = new DataModel("AdminBestellungen");
		// Binding the model to invoiceTable makes each execute() refill that table with the
		// current query result.
		this.invoiceListModel.setDatabase(DatabaseProvider.getDatabase(DatabaseConnection.class));
		this.invoiceListModel.setTable(invoiceTable);
		
		this.invoiceListModel.setTableName("rechnungen", null);
		this.invoiceListModel.addColumn("empfaenger", true);
		this.invoiceListModel.addColumn("nr", true);
		this.invoiceListModel.addColumn("mail", true);
		this.invoiceListModel.addColumn("land", true);
		this.invoiceListModel.addColumn("Gesamtbetrag", true);
		this.invoiceListModel.addColumn("Zahlungsart", true);
		// Computed column: the number of days since the due date while no payment date is set. For
		// example, due ten days ago and unpaid gives 10, and due in three days gives -3. Once
		// dZahlung is filled the value is null.
		this.invoiceListModel.addColumn("if(dZahlung is null, datediff( curdate(), dFaellig ), null)", "Fälligkeit", true);
		this.invoiceListModel.setColumnFormat("if(dZahlung is null, datediff( curdate(), dFaellig ), null)", 3);
		// Shows the latest dunning date: dMahnung3 if set, otherwise dMahnung2, otherwise
		// dMahnung1, otherwise null.
		this.invoiceListModel.addColumn("ifnull(dMahnung3, ifnull(dMahnung2, ifnull(dMahnung1, null)))", "Mahnung", true);
		this.invoiceListModel.addColumn("datum", true);
		this.invoiceListModel.addColumn("dFaellig", "Fällig bis", true);
		this.invoiceListModel.addColumn("dLastschrift", "Lastschrift eingereicht", true);
		this.invoiceListModel.addColumn("dZahlung", "Zahlung erhalten", true);
		this.invoiceListModel.addColumn("dLeistung", "Leistung erbracht", true);
		// The stored payment method codes are shown with the display names from
		// Invoice.paymentMethods() instead of raw numbers.
		this.invoiceListModel.setValueLabels("Zahlungsart", Invoice.paymentMethods());
		
		// Sorts by invoice number descending, so the highest numbers come first.
		this.invoiceListModel.setOrderBy("NR DESC");
		
		// The provider returns null for every cell, so the list shows no cell tooltips.
		this.invoiceListModel.setTooltipProvider(new TooltipProvider() {
			
			public String toTooltip(int row, int column) {
				return null;
			}
		});
	
	}
	

	/**
	 * Lays out the filter form in the top panel and the table in the center. The main toolbar sits
	 * above the table and the export toolbar below it. Each control's listener is wired to one of
	 * the on... handlers.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        topPanel = new JPanel();
        topInnerPanel = new JPanel();
        filterPanel = new JPanel();
        searchLabel = new JLabel();
        searchField = new JTextField();
        ordersLabel = new JLabel();
        statusButton = new JButton();
        statusLabel = new JLabel();
        statusCombo = new JComboBox<>();
        numberRangeLabel = new JLabel();
        numberRangeCombo = new JComboBox<>();
        paymentTypeLabel = new JLabel();
        paymentTypeCombo = new JComboBox<>();
        tablePanel = new JPanel();
        tableScrollPane = new JScrollPane();
        invoiceTable = new JXTable();
        mainToolbar = new HorizontalButtonBar();
        refreshButton = new JButton();
        recordPaymentButton = new JButton();
        sepaButton = new JButton();
        deleteButton = new JButton();
        dunningButton = new JButton();
        exportToolbar = new HorizontalButtonBar();
        openTemplateButton = new JButton();
        journalButton = new JButton();
        batchPdfButton = new JButton();
        batchMailButton = new JButton();
        reconcileBankButton = new JButton();
        reconcileServiceButton = new JButton();
        exportCreditsButton = new JButton();

        setLayout(new BorderLayout());

        topPanel.setPreferredSize(new Dimension(794, 200));
        topPanel.setLayout(new BorderLayout());

        topInnerPanel.setLayout(new GridLayout(1, 0));

        filterPanel.setPreferredSize(new Dimension(277, 100));
        filterPanel.setLayout(new FormularLayout());

        searchLabel.setText("Suche");
        filterPanel.add(searchLabel);

        // Pressing Enter in the search field runs onSearch, which clicks the refresh button and so
        // runs reload.
        searchField.addActionListener(this::onSearch);
        filterPanel.add(searchField);

        ordersLabel.setText("Bestellungen");
        filterPanel.add(ordersLabel);

        statusButton.setText("---");
        // The button's label shows the pending-order count from updateStatusCount. Clicking it
        // imports the next order.
        statusButton.addActionListener(this::onImportOrder);
        filterPanel.add(statusButton);

        statusLabel.setText("Status");
        filterPanel.add(statusLabel);

        statusCombo.setModel(new DefaultComboBoxModel<>(new String[]{"alles", "nicht abgeschlossene Vorgänge", "nicht versendet", "nicht bezahlt (offene Posten)", "Leistung nicht erbracht", "Fälligkeit überschritten", "Lastschrift zurückgebucht", "Gutschrift"}));
        // The default selection is set before the listener is attached, so it fires no reload. A
        // reload at this point would use invoiceListModel before initData has created it. The
        // entry order matters because reload maps indices 1 to 7 to its status filters.
        statusCombo.setSelectedIndex(1);
        statusCombo.addActionListener(this::onChangeStatus);
        filterPanel.add(statusCombo);

        numberRangeLabel.setText("Nummernkreis");
        filterPanel.add(numberRangeLabel);

        numberRangeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"alle", "B (Bestellungen)", "U (Updateclub)"}));
        // Index 1 (B) is the default. reload and onReleaseSepa both read this index, so the entry
        // order must stay in step with them.
        numberRangeCombo.setSelectedIndex(1);
        numberRangeCombo.addActionListener(this::onChangeNumberRange);
        filterPanel.add(numberRangeCombo);

        paymentTypeLabel.setText("Zahlungsart");
        filterPanel.add(paymentTypeLabel);

        // The selected index minus one is used directly as the zahlungsart value in reload.
        // Lastschrift gives 0, Überweisung 1 and Paypal 2, while "alle" gives -1 and adds no
        // filter.
        paymentTypeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"alle", "Lastschrift", "Überweisung", "Paypal"}));
        paymentTypeCombo.addActionListener(this::onChangePaymentType);
        filterPanel.add(paymentTypeCombo);

        topInnerPanel.add(filterPanel);

        topPanel.add(topInnerPanel, BorderLayout.CENTER);

        add(topPanel, BorderLayout.NORTH);

        tablePanel.setLayout(new BorderLayout());

        tableScrollPane.setPreferredSize(new Dimension(350, 362));

        invoiceTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        // The table is read-only. Editing goes through the form that a double click opens.
        invoiceTable.setEditable(false);
        // Every click reaches onEditInvoice, which acts only on double clicks.
        invoiceTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                onEditInvoice(evt);
            }
        });
        tableScrollPane.setViewportView(invoiceTable);

        tablePanel.add(tableScrollPane, BorderLayout.CENTER);

        mainToolbar.setRollover(true);

        // The icons are loaded from the classpath. If a resource is missing, getResource returns
        // null and the ImageIcon constructor fails while the panel is being built.
        refreshButton.setIcon(new ImageIcon(getClass().getResource("/smp1/suchen.png"))); // NOI18N
        refreshButton.setText("Aktualisieren");
        refreshButton.setToolTipText("Anzeige aktualisieren");
        refreshButton.setFocusable(false);
        refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
        refreshButton.setVerticalAlignment(SwingConstants.BOTTOM);
        refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        refreshButton.addActionListener(this::onUpdateList);
        mainToolbar.add(refreshButton);

        recordPaymentButton.setIcon(new ImageIcon(getClass().getResource("/smp1/export.png"))); // NOI18N
        recordPaymentButton.setText("Zahlungen erfassenn");
        recordPaymentButton.setFocusable(false);
        recordPaymentButton.setHorizontalTextPosition(SwingConstants.CENTER);
        recordPaymentButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        recordPaymentButton.addActionListener(this::onRecordPayment);
        mainToolbar.add(recordPaymentButton);

        sepaButton.setIcon(new ImageIcon(getClass().getResource("/smp1/einfuegen.png"))); // NOI18N
        sepaButton.setText("SEPA erstellen");
        sepaButton.setHorizontalTextPosition(SwingConstants.CENTER);
        sepaButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        sepaButton.addActionListener(this::onReleaseSepa);
        mainToolbar.add(sepaButton);

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png"))); // NOI18N
        deleteButton.setText("Löschen");
        deleteButton.setToolTipText("Anzeige aktualisieren");
        deleteButton.setFocusable(false);
        deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
        deleteButton.setVerticalAlignment(SwingConstants.BOTTOM);
        deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        deleteButton.addActionListener(this::onDeleteInvoice);
        mainToolbar.add(deleteButton);

        dunningButton.setIcon(new ImageIcon(getClass().getResource("/smp1/oeffnenDatei.png"))); // NOI18N
        dunningButton.setText("Mahnung(en) versenden");
        dunningButton.setToolTipText("Anzeige aktualisieren");
        dunningButton.setFocusable(false);
        dunningButton.setHorizontalTextPosition(SwingConstants.CENTER);
        dunningButton.setVerticalAlignment(SwingConstants.BOTTOM);
        dunningButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        dunningButton.addActionListener(this::onReleaseDunning);
        mainToolbar.add(dunningButton);

        // Row actions sit above the table. The export toolbar below it is the one initData hides
        // in restricted mode.
        tablePanel.add(mainToolbar, BorderLayout.NORTH);

        exportToolbar.setRollover(true);

        openTemplateButton.setIcon(new ImageIcon(getClass().getResource("/smp1/oeffnenDatei.png"))); // NOI18N
        openTemplateButton.setText("Druckvorlage öffnen");
        openTemplateButton.setToolTipText("Anzeige aktualisieren");
        openTemplateButton.setFocusable(false);
        openTemplateButton.setHorizontalTextPosition(SwingConstants.CENTER);
        openTemplateButton.setVerticalAlignment(SwingConstants.BOTTOM);
        openTemplateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        openTemplateButton.addActionListener(this::onOpenOrderForm);
        exportToolbar.add(openTemplateButton);

        journalButton.setIcon(new ImageIcon(getClass().getResource("/smp1/oeffnenDatei.png"))); // NOI18N
        journalButton.setText("Journal");
        journalButton.setToolTipText("Anzeige aktualisieren");
        journalButton.setFocusable(false);
        journalButton.setHorizontalTextPosition(SwingConstants.CENTER);
        journalButton.setVerticalAlignment(SwingConstants.BOTTOM);
        journalButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        journalButton.addActionListener(this::onOpenJournal);
        exportToolbar.add(journalButton);

        batchPdfButton.setIcon(new ImageIcon(getClass().getResource("/smp1/oeffnenDatei.png"))); // NOI18N
        batchPdfButton.setText("Batch PDF");
        batchPdfButton.setToolTipText("Anzeige aktualisieren");
        batchPdfButton.setFocusable(false);
        batchPdfButton.setHorizontalTextPosition(SwingConstants.CENTER);
        batchPdfButton.setVerticalAlignment(SwingConstants.BOTTOM);
        batchPdfButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        batchPdfButton.addActionListener(this::onBatchPdf);
        exportToolbar.add(batchPdfButton);

        batchMailButton.setIcon(new ImageIcon(getClass().getResource("/smp1/oeffnenDatei.png"))); // NOI18N
        batchMailButton.setText("Batch Mail");
        batchMailButton.setToolTipText("Anzeige aktualisieren");
        batchMailButton.setFocusable(false);
        batchMailButton.setHorizontalTextPosition(SwingConstants.CENTER);
        batchMailButton.setVerticalAlignment(SwingConstants.BOTTOM);
        batchMailButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        batchMailButton.addActionListener(this::onBatchMail);
        exportToolbar.add(batchMailButton);

        reconcileBankButton.setIcon(new ImageIcon(getClass().getResource("/smp1/oeffnenDatei.png"))); // NOI18N
        reconcileBankButton.setText("Kontoauszug abgleichen");
        reconcileBankButton.setToolTipText("Anzeige aktualisieren");
        reconcileBankButton.setFocusable(false);
        reconcileBankButton.setHorizontalTextPosition(SwingConstants.CENTER);
        reconcileBankButton.setVerticalAlignment(SwingConstants.BOTTOM);
        reconcileBankButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        reconcileBankButton.addActionListener(this::onReconcileDebit);
        exportToolbar.add(reconcileBankButton);

        reconcileServiceButton.setIcon(new ImageIcon(getClass().getResource("/smp1/oeffnenDatei.png"))); // NOI18N
        reconcileServiceButton.setText("Leistung abgleichen");
        reconcileServiceButton.setToolTipText("Anzeige aktualisieren");
        reconcileServiceButton.setFocusable(false);
        reconcileServiceButton.setHorizontalTextPosition(SwingConstants.CENTER);
        reconcileServiceButton.setVerticalAlignment(SwingConstants.BOTTOM);
        reconcileServiceButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        reconcileServiceButton.addActionListener(this::onCheckServices);
        exportToolbar.add(reconcileServiceButton);

        exportCreditsButton.setIcon(new ImageIcon(getClass().getResource("/smp1/oeffnenDatei.png"))); // NOI18N
        exportCreditsButton.setText("Export Gutschriften");
        exportCreditsButton.setToolTipText("Anzeige aktualisieren");
        exportCreditsButton.setFocusable(false);
        exportCreditsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        exportCreditsButton.setVerticalAlignment(SwingConstants.BOTTOM);
        exportCreditsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        exportCreditsButton.addActionListener(this::onExportCredits);
        exportToolbar.add(exportCreditsButton);

        tablePanel.add(exportToolbar, BorderLayout.SOUTH);

        add(tablePanel, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

	
	/**
	 * Opens the file returned by Invoice.templateFile() with the desktop's associated application.
	 */
	private void onOpenOrderForm(ActionEvent evt) {//GEN-FIRST:event_onOpenOrderForm
		DesktopUtils.open(Invoice.templateFile());
	}//GEN-LAST:event_onOpenOrderForm

	private void onDeleteInvoice(ActionEvent evt) {//GEN-FIRST:event_onDeleteInvoice
		// The cleanup and the refresh run only when deleteSelected reports true.
		if( invoiceListModel.deleteSelected(this) ) {
			// The positions go with their invoice, else the next invoice given the same id shows them.
			DatabaseProvider.getDatabase(DatabaseConnection.class).executeSqlLogged("DELETE FROM rechnungen_positionen WHERE idRechnung NOT IN (SELECT ID FROM rechnungen)");
			// Re-runs the query so the deleted rows disappear from the table.
			invoiceListModel.execute();
		}
	}//GEN-LAST:event_onDeleteInvoice

	private void onExportCredits(ActionEvent evt) {//GEN-FIRST:event_onRefundInvoice
		// The busy state is set around the export so the panel signals work while
		// CommonUtils.exportCredits runs.
		AppConfig.setBusy(this, true);
		CommonUtils.exportCredits();
		AppConfig.setBusy(this, false);
	}//GEN-LAST:event_onRefundInvoice

	private void onEditInvoice(MouseEvent evt) {//GEN-FIRST:event_onEditInvoice
		// The first click of a double click has already selected the row, so getSelectedId returns
		// the clicked invoice.
		if( evt.getClickCount() == 2 ) {
			openInvoice(invoiceListModel.getSelectedId());
		}
	}//GEN-LAST:event_onEditInvoice

	private void onChangeNumberRange(ActionEvent evt) {//GEN-FIRST:event_onChangeNumberRange
		reload();
	}//GEN-LAST:event_onChangeNumberRange

	private void onOpenJournal(ActionEvent evt) {//GEN-FIRST:event_onOpenJournal
		// Option 1 builds PDFs for every id in the current list, not only the selected ones.
		// Option 2 writes a CSV journal. Any other result, such as cancelling, does nothing.
		ChoiceDialog dialog = new ChoiceDialog("Export", "Was soll exportiert werden?", 1);
		dialog.addOption(1, null, "PDF-Rechnungen", "alle Rechnungen als PDF");
		dialog.addOption(2, null, "Journal", "als CSV");
		dialog.setCancelText("Vorgang abbrechen");
		
		int choice;
		if( (choice = dialog.showDialog()) == 1 ) {
			Invoice.buildPdfMap(invoiceListModel.getAllIds());
			return;
		}
		
		ArrayList ids;
		ArrayList invoices;
		File file;
		// The short-circuit order matters: invoices load only for choice 2, and the save dialog
		// appears only when invoices were found. If the user cancels the save dialog, the file is
		// null and nothing is written.
		if( choice == 2 && !CommonUtils.isEmpty(invoices = Invoice.findByIds(ids = invoiceListModel.getAllIds()))
				&& (file = DesktopUtils.chooseSaveFile("Journal exportieren", null, "Rechnungen-B.csv", "Journal")) != null ) {
			CsvWriter csv = new CsvWriter();
			// Each invoice produces one CSV row with its number, date, name and country, followed
			// by the tax columns.
			for( Invoice invoice : (ArrayList<Invoice>) invoices ) {
				csv.addValue("Rechnungs-Nr.", invoice.invoiceNumber);
				csv.addValue("Rechnungs-Datum", DateFormats.formatDate(invoice.date));
				csv.addValue("Name", invoice.recipientName);
				csv.addValue("Land", invoice.country);
				// Each tax entry of the invoice puts its own net, rate, tax and gross values
				// before the row is closed by endRow.
				for( TaxLine entry : invoice.calculateTaxes().lines() ) {
					// Net and gross values are formatted with two decimals.
					csv.addValue("Netto", FormatUtil.format(entry.net, 2));
					csv.addValue("USt. %", FormatUtil.format(entry.rate, -1));
					csv.addValue("USt. Betrag", FormatUtil.format(entry.tax, -1));
					csv.addValue("Brutto", FormatUtil.format(entry.gross, 2));
				}
				// Closes the current invoice's row, so the next invoice starts a new line.
				csv.endRow();
			}
			csv.write(file);
		}
	}//GEN-LAST:event_onOpenJournal

	private void onChangePaymentType(ActionEvent evt) {//GEN-FIRST:event_onChangePaymentType
		reload();
	}//GEN-LAST:event_onChangePaymentType

	private void onUpdateList(ActionEvent evt) {//GEN-FIRST:event_onUpdateList
		reload();
	}//GEN-LAST:event_onUpdateList

	private void onChangeStatus(ActionEvent evt) {//GEN-FIRST:event_onChangeStatus
		reload();
	}//GEN-LAST:event_onChangeStatus

	private void onImportOrder(ActionEvent evt) {//GEN-FIRST:event_onImportOrder
		// The count is refreshed before the null check, so the button label is updated even when
		// no invoice was created.
		Invoice invoice = Invoice.importNextOrder();
		updateStatusCount();
		if( invoice == null ) {
			Dialogs.showError(null, "Keine Rechnung erstellt");
			return;
		}
		// A newly created invoice opens straight away in the edit form.
		openInvoice(invoice.id);
	}//GEN-LAST:event_onImportOrder

	private void onSearch(ActionEvent evt) {//GEN-FIRST:event_onSearch
		// Goes through the refresh button so that Enter and the button share the same reload path.
		refreshButton.doClick();
	}//GEN-LAST:event_onSearch
	
	private void onRecordPayment(ActionEvent evt) {//GEN-FIRST:event_onRecordPayment
		RecordPaymentDialog dialog;
		// The list is re-executed only when the payment dialog is confirmed.
		if( ConfirmDialog.confirm(dialog = new RecordPaymentDialog()) ) {
			invoiceListModel.execute();
		}
	}//GEN-LAST:event_onRecordPayment

	private void onBatchPdf(ActionEvent evt) {//GEN-FIRST:event_onBatchPdf
		ArrayList ids;
		// Nothing happens when no row is selected. The prompt shows the selection size; for
		// example, three selected rows read "3 Objekte?".
		if( !CommonUtils.isEmpty(ids = invoiceListModel.getSelectedIds())
				&& Dialogs.confirm("Batch-PDF-Erstellung?\n" + ids.size() + " Objekte?") ) {
			AppConfig.setBusy(this, true);
			Invoice.buildPdfMap(ids);
			AppConfig.setBusy(this, false);
		}
	}//GEN-LAST:event_onBatchPdf

	private void onBatchMail(ActionEvent evt) {//GEN-FIRST:event_onBatchMail
		ArrayList ids;
		if( !CommonUtils.isEmpty(ids = invoiceListModel.getSelectedIds())
				&& Dialogs.confirm("Batch-Mailversand STANDARD\n" + ids.size() + " Objekte?") ) {
			AppConfig.setBusy(this, true);
			// Uses the same call as dunning but with false; onReleaseDunning passes true for the
			// reminder mail.
			Invoice.processDunning(ids, false);
			AppConfig.setBusy(this, false);
		}
	}//GEN-LAST:event_onBatchMail

	/**
	 * Loads type-2 invoices with zahlungsart 0 that have a debit submission date, no service date,
	 * and either no payment or no credit date. Each result then goes through two checks. Invoices
	 * without a chargeback get their membership extended and the service date set. Invoices with a
	 * chargeback open a dialog to lock or leave the member. Problems are collected in log and
	 * shown at the end.
	 */
	private void onCheckServices(ActionEvent evt) {//GEN-FIRST:event_onCheckServices
		OperationResult log = new OperationResult();
		
		// Lastschrift-Rechnungen (Typ 2) ohne erbrachte Leistung
		SqlQueryBuilder builder;
		(builder = new SqlQueryBuilder(Invoice.tableName())).addComparison("typ", "=", Integer.valueOf(2));
		builder.enableLimit();
		builder.addCondition("dLeistung IS NULL", false);
		builder.addComparison("zahlungsart", "=", Integer.valueOf(0));
		builder.addCondition("dLastschrift IS NOT NULL", false);
		SqlQueryBuilder openClause;
		(openClause = new SqlQueryBuilder()).setJoiner("OR");
		openClause.addCondition("dZahlung IS NULL", false);
		openClause.addCondition("dGutschrift IS NULL", false);
		builder.addCondition(openClause.buildClause(), true);
		String sql = builder.buildSelect();
		
		ArrayList invoices;
		OperationResult result;
		// An empty result replaces the log with noEntries(), whose messages are then shown in the
		// dialog below.
		if( CommonUtils.isEmpty(invoices = DbRecord.loadList(DatabaseProvider.getDatabase(DatabaseConnection.class), sql, Invoice.class)) ) {
			result = log.noEntries();
		} else {
			for( Invoice invoice : (ArrayList<Invoice>) invoices ) {
				// Covers a submitted debit with no payment and no chargeback.
				if( invoice.sepaSubmittedDate != null && invoice.paymentDate == null && invoice.chargebackDate == null ) {
					UpdateClubMember member;
					// A missing member records an error and skips the rest of this invoice,
					// including the chargeback check below.
					if( (member = UpdateClubMember.findById(invoice.updateClubId)) == null ) {
						log.addError("Update-Kunde kann nicht geladen werden, ID Rechnung: " + invoice.id);
						continue;
					}
					// The service date and the member fields are written only when
					// extendMembership returns true. In that case the member's invoice status is
					// reset to 0 and the invoice number is copied.
					if( member.extendMembership(false) ) {
						invoice.serviceDate = Calendar.getInstance();
						invoice.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
						member.invoiceStatus = 0;
						member.invoiceNumber = invoice.invoiceNumber;
						member.save();
					}
				}
				
				// This check requires chargebackDate to be non-null and the first one requires it
				// to be null. An invoice can therefore enter only one of the two.
				if( invoice.paymentMethod == 0 && invoice.invoiceNumber != null && invoice.sepaSubmittedDate != null
						&& invoice.paymentDate == null && invoice.chargebackDate != null ) {
					StringUtils text;
					(text = new StringUtils()).appendLine("Unbehandelte Rücklastschrift");
					text.appendLine(invoice.toString());
					text.newLine();
					UpdateClubMember member = UpdateClubMember.findById(invoice.updateClubId);
					if( member == null ) {
						log.addError("Update-Kunde kann nicht geladen werden, ID Rechnung: " + invoice.id);
						continue;
					}
					text.appendLine(member.buildDetailText());
					
					ChoiceDialog dialog = new ChoiceDialog("Rücklastschrift", text.toString(), 4);
					// Option 1 is offered only when the member's locked value is 0. Option 2 is
					// offered only while the expiry date is still in the future. Option 3 is
					// always offered.
					if( member.locked == 0 ) {
						dialog.addOption(1, null, "Inaktiv",
								"Setzt den Updateclub-Kunden inaktiv; die bereits bezahlte Mitgliedschaft läuft weiter bis zum "
								+ DateFormats.formatDate(member.expiryDate));
					}
					if( Calendar.getInstance().before(member.expiryDate) ) {
						dialog.addOption(2, null, "Sperren", "Kunde wird ab sofort gesperrt");
					}
					dialog.addOption(3, null, "Weiter", "Rückbuchung wird erfasst; Kunde bleibt unverändert");
					
					int choice;
					// Choices 1 and 2 both set STATE_LOCKED, and choice 2 also sets the expiry to
					// now. Any other result leaves the lock and expiry unchanged.
					if( (choice = dialog.showDialog()) == 1 ) {
						member.locked = UpdateClubMember.STATE_LOCKED;
					} else if( choice == 2 ) {
						member.locked = UpdateClubMember.STATE_LOCKED;
						member.expiryDate = Calendar.getInstance();
					}
					
					// Only a recorded chargeback reason copies that reason to the member, sets
					// STATUS_SEPA_FAILED and stamps the invoice's service date.
					if( !StringUtils.isEmpty(invoice.chargebackReason) ) {
						member.chargebackReason = invoice.chargebackReason;
						member.invoiceStatus = UpdateClubMember.STATUS_SEPA_FAILED;
						invoice.serviceDate = Calendar.getInstance();
					}
					// The member and the invoice are saved whichever option was chosen, so the
					// changes above persist even for "Weiter".
					member.save();
					invoice.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
				}
			}
			result = log;
		}
		
		// Collected errors are shown in a dialog and also printed to standard error.
		if( result.hasMessages() ) {
			Dialogs.showError(null, result.getMessages());
			System.err.println(result.getMessages());
		}
	}//GEN-LAST:event_onCheckServices

	private void onReleaseSepa(ActionEvent evt) {//GEN-FIRST:event_onReleaseSepa
		AppConfig.setBusy(this, true);
		int index;
		// Index 0 ("alle") is refused. The busy state is cleared before the dialog so the panel is
		// not left busy.
		if( (index = numberRangeCombo.getSelectedIndex()) == 0 ) {
			AppConfig.setBusy(this, false);
			Dialogs.confirm("Kein Nummernkreis gewählt.");
			return;
		}
		// The number-range index (1 or 2) is passed unchanged. The list reloads only when the SEPA
		// file was created.
		if( Invoice.createSepaFile(index) ) {
			reload();
		}
		AppConfig.setBusy(this, false);
	}//GEN-LAST:event_onReleaseSepa

	private void onReleaseDunning(ActionEvent evt) {//GEN-FIRST:event_onReleaseDunning
		ArrayList ids;
		if( !CommonUtils.isEmpty(ids = invoiceListModel.getSelectedIds())
				&& Dialogs.confirm("Mailversand MAHNUNG\n" + ids.size() + " Objekte?") ) {
			AppConfig.setBusy(this, true);
			// After the reminder mails, the list is re-executed so the dunning and status columns
			// show the new state.
			Invoice.processDunning(ids, true);
			AppConfig.setBusy(this, false);
			invoiceListModel.execute();
		}
	}//GEN-LAST:event_onReleaseDunning

	private void onReconcileDebit(ActionEvent evt) {//GEN-FIRST:event_onReconcileDebit
		// The result is shown to the user and its messages are also printed to standard error
		// between separator lines.
		OperationResult log = CommonUtils.reconcileBankStatement();
		Dialogs.showInfo(null, log.toString());
		System.err.println("======================================");
		System.err.println(log.getMessages());
		System.err.println("======================================");
	}//GEN-LAST:event_onReconcileDebit
    
    private javax.swing.JButton batchMailButton;
    private javax.swing.JButton batchPdfButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton dunningButton;
    private javax.swing.JButton exportCreditsButton;
    private HorizontalButtonBar exportToolbar;
    private javax.swing.JPanel filterPanel;
    private JXTable invoiceTable;
    private javax.swing.JButton journalButton;
    private HorizontalButtonBar mainToolbar;
    /**
     * reload reads this index to choose the number-prefix filter, and onReleaseSepa passes it to
     * Invoice.createSepaFile.
     */
    javax.swing.JComboBox numberRangeCombo;
    private javax.swing.JLabel numberRangeLabel;
    private javax.swing.JButton openTemplateButton;
    private javax.swing.JLabel ordersLabel;
    private javax.swing.JComboBox paymentTypeCombo;
    private javax.swing.JLabel paymentTypeLabel;
    private javax.swing.JButton reconcileBankButton;
    private javax.swing.JButton reconcileServiceButton;
    private javax.swing.JButton recordPaymentButton;
    /**
     * onSearch triggers this button with doClick, so Enter in the search field reloads like a
     * manual refresh.
     */
    javax.swing.JButton refreshButton;
    private javax.swing.JButton sepaButton;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JComboBox statusCombo;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JButton statusButton;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JPanel topInnerPanel;
    private javax.swing.JPanel topPanel;
    // End of variables declaration//GEN-END:variables
	
	DataModel invoiceListModel;
	
	/**
	 * Asks Invoice for the number of pending orders and stamps the current time in dd.MM.yyyy
	 * HH:mm. For example, five pending orders read "5 offene Bestellungen (Stand … Uhr)".
	 */
	final void updateStatusCount() {
		
		int count = Invoice.countPendingOrders();
		
		String asString = DateFormats.format(Calendar.getInstance(), "dd.MM.yyyy HH:mm");
		
		this.statusButton.setText(count + " offene Bestellungen (Stand " + asString + " Uhr)");
		
	}
	
	/**
	 * Does nothing when no invoice has that id. After a confirmed edit, the list reloads and the
	 * same id is reselected so the edited row stays highlighted.
	 */
	private void openInvoice(int id) {
		Invoice invoice = Invoice.findById(id);
		if( invoice == null ) return;
		
		InvoiceForm form;
		if( ConfirmDialog.confirm( (form = new InvoiceForm(invoice)) ) ) {
			reload();
			invoiceListModel.selectId(id);
		}
	}
	
	/**
	 * Rebuilds the filter from the current search text and combo selections, replaces the model's
	 * filter and re-executes the query. The busy state is shown while the query runs.
	 */
	@Override
	protected final void reload() {
		AppConfig.setBusy(this, true);
		
		SqlQueryBuilder builder = new SqlQueryBuilder();
		builder.enableLimit();
		
		// Searches the search text across the recipient, number and mail columns.
		builder.addMultiFieldSearch("empfaenger, nr, mail", this.searchField.getText());
		
		// Nummernkreis
		int index;
		// Index 0 ("alle") adds no prefix condition. Index 1 restricts to numbers starting with B,
		// and index 2 to numbers starting with U.
		if( (index = this.numberRangeCombo.getSelectedIndex()) == 1 ) {
			// Bestellungen
			builder.addComparison("nrPrefix", "LIKE", "B%");
			
		} else if( index == 2 ) {
			// UpdateClub
			builder.addComparison("nrPrefix", "LIKE", "U%");

		}
		
		// Example: "Überweisung" is index 2, which gives zahlungsart = 1. "alle" gives -1, so no
		// condition is added.
		if( (index = this.paymentTypeCombo.getSelectedIndex()-1) >= 0 ) {
			builder.addComparison("zahlungsart", "=", Integer.valueOf(index));
			
		}
		
		// Index 0 ("alles") adds no status condition. Index 1 keeps uncredited invoices that are
		// still missing a sending, payment or service date.
		if( (index =this.statusCombo.getSelectedIndex()) == 1 /*"nicht abgeschlossene Vorgänge",*/ ) {
			builder.addCondition("dGutschrift IS NULL", false);
			SqlQueryBuilder openPaymentsClause = new SqlQueryBuilder();
			openPaymentsClause.setJoiner("OR");
			openPaymentsClause.addCondition("dRechnungsversand IS NULL", false);
			openPaymentsClause.addCondition("dZahlung IS NULL", false);
			openPaymentsClause.addCondition("dLeistung IS NULL", false);
			builder.addCondition(openPaymentsClause.buildClause(), true);
			
		} else if( index == 2 /*"nicht versendet",*/ ) {
			builder.addCondition("dRechnungsversand IS NULL", false);
			
		} else if( index == 3 /*"nicht bezahlt",*/ ) {
			builder.addCondition("dZahlung IS NULL", false);
			builder.addCondition("dGutschrift IS NULL", false);
			
		} else if( index == 4 /* "Leistung nicht erbracht" */) {
			builder.addCondition("dLeistung IS NULL", false);
			
		} else if( index == 5 /* "Fälligkeit überschritten" */) {
			// An invoice counts as overdue when it has no payment and no credit and today is after
			// its due date.
			builder.addCondition("dZahlung IS NULL", false);
			builder.addCondition("dGutschrift IS NULL", false);
			builder.addCondition("curdate()>dFaellig", false);
			
		} else if( index == 6 /* "Lastschrift zurückgebucht" */) {
			builder.addCondition("dRuecklastschrift IS NOT NULL", false);
			
		} else if( index == 7 /* "Gutschrift" */) {
			builder.addCondition("dGutschrift IS NOT NULL", false);
			
		}
		
		// The new filter replaces the previous one, so conditions from earlier selections do not
		// accumulate.
		this.invoiceListModel.setFilter(builder.buildClause());
		
		this.invoiceListModel.execute();
		AppConfig.setBusy(this, false);
		
	}

}
