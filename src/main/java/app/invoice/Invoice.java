/*
 * Manages invoices for shop orders and yearly update-club memberships, stored in the rechnungen
 * table through the DbRecord mapping given by columns(). Orders become invoices through
 * importNextOrder or importOrder, and members through createForCustomer. Each path persists the
 * header first so it has an id, then saves items under that id, then totals them with
 * calculateTaxes and saves again. Open direct debits are gathered into a SEPA XML file by
 * createSepaFile and writeSepaFile. buildDocument fills an ODT template that previewPdf, sendMail
 * and buildPdfMap export. processDunning sends billing mails or the next of three reminders and
 * stamps the matching date on each invoice whose mail reached state 3.
 */
package app.invoice;

import Control.AppPaths;
import Control.Main;
import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;
import Control.database.DbQuery;

import Tools.SqlQueryBuilder;
import Tools.date.DateFormats;
import Tools.dialog.ChoiceDialog;
import Tools.util.DesktopUtils;
import Tools.util.FormatUtil;
import Tools.util.HttpRequest;
import Tools.util.InvoiceTaxes;
import Tools.util.OfficeConverter;
import Tools.util.OperationResult;
import Tools.util.SepaDocument;
import Tools.util.SepaTransaction;
import Tools.util.StringUtils;
import Tools.util.TaxLine;
import Tools.ui2.Dialogs;

import core.AppConfig;

import model.PaymentMethod;

import app.common.util.CommonUtils;
import common.mail.transport.MailSender;
import common.mail.model.EmailValidator;
import common.mail.model.MailBuilder;
import common.mail.model.MailMessage;
import common.report.template.OdtTemplates;
import common.report.odt.OdtDocument;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Rechnung und Bestellung
 */
public class Invoice extends DbRecord {

	/**
	 * Table of the invoice headers; the item rows are loaded per invoice id through
	 * InvoiceItem.findByInvoice.
	 */
	public final static String
		TABLENAME = "rechnungen"
	;

	/**
	 * Shop order table; a row counts as imported once its ID_RECHNUNG column holds the id of the
	 * invoice made from it.
	 */
	private static String TABLENAME_ORDERS = "shop_bestellung";

	/**
	 * Values of kind. assignNumber turns them into the number prefix letter, B for orders and U
	 * for update-club invoices, and buildReminderMail picks its mail text by them.
	 */
	public final static int
		KIND_ORDER = 1,
		KIND_UPDATE = 2
	;

	/**
	 * Stored in column typ; createSepaFile can filter debits by it.
	 */
	public int kind;

	/**
	 * Kundenart (nur für die Schweiz relevant).
	 * 0: unbekannt / wird abgefragt.
	 * 1: Gewerblich.
	 * 2: Privat.
	 */
	public int customerType;

	/**
	 * Member id in column idUpdateKunde. It stays 0 on invoices imported from shop orders, so
	 * member lookups for them find nothing.
	 */
	public int updateClubId;
	public String recipientName;
	/**
	 * Full number, e.g. B150042, built by assignNumber from numberPrefix and a four-digit
	 * numberCounter.
	 */
	public String invoiceNumber;
	/**
	 * Prefix and counter are stored apart so assignNumber can query the highest counter per
	 * prefix.
	 */
	private String numberPrefix;
	private int numberCounter;
	public String email;
	public String address;
	public String country;
	/**
	 * importCurrentOrder sets it 7 days after the invoice date and createForCustomer 14 days after
	 * it; buildReminderMail sends nothing before it.
	 */
	public Calendar dueDate;
	/**
	 * A set credit date keeps the invoice out of every later SEPA run, because createSepaFile
	 * selects only rows where dGutschrift is NULL.
	 */
	public Calendar creditDate;
	public Calendar date;
	/**
	 * Gross sum of all items, overwritten by each calculateTaxes call; writeSepaFile uses it as
	 * the debit amount.
	 */
	public BigDecimal total;
	/**
	 * Id from paymentMethods(): 0 is direct debit, 1 bank transfer, 2 the online payment account.
	 * Only 0 is picked up for SEPA files.
	 */
	public int paymentMethod;
	/**
	 * Sent as the serial parameter of the download link in reminder and billing mails.
	 */
	public String serial;
	public String introText;
	public String paymentText;
	public String note;
	public String remarks;
	public String text;
	/**
	 * Set once a mail went out; processDunning stamps it only while it is still null.
	 */
	public Calendar mailSentDate;
	/**
	 * Any value stops reminders when buildReminderMail checks due dates.
	 */
	public Calendar paymentDate;
	public Calendar serviceDate;
	/**
	 * Stamped by writeSepaFile; a set date keeps the invoice out of later SEPA selections.
	 */
	public Calendar sepaSubmittedDate;
	/**
	 * The three reminder dates are filled in order; the first null one decides the reminder phase
	 * in buildReminderMail and which date processDunning stamps.
	 */
	public Calendar firstReminderDate;
	public Calendar secondReminderDate;
	public Calendar thirdReminderDate;
	public Calendar cancelledDate;
	/** Datum der Ruecklastschrift */
	public Calendar chargebackDate;
	/** Grund der Ruecklastschrift */
	public String chargebackReason;

	public BigDecimal amount;

	// Für Bankeinzug
	public String accountHolder;
	public String iban;
	public String bic;
	public String bank;

	public int status;
	public Calendar expiryDate;

	/**
	 * @return Alle Zahlungsarten
	 */
	public static ArrayList<PaymentMethod> paymentMethods() {
		// A new list is built on each call, with ids that match the paymentMethod values tested
		// across this class.
		ArrayList<PaymentMethod> a = new ArrayList<>();
		a.add(new PaymentMethod(0, "Lastschrift"));
		a.add(new PaymentMethod(1, "Überweisung"));
		a.add(new PaymentMethod(2, "Paypal"));
		return a;
	};

	/**
	 * Linear search over paymentMethods(); an id outside 0 to 2 gives null, which then lands as
	 * the payment field of the document and in toString.
	 */
	private String paymentMethodName() {
		for(PaymentMethod pm : paymentMethods()) {
			if(pm.id == this.paymentMethod) {
				return pm.name;
			}
		}

		return null;
	}

	/**
	 * Used by the order import to set kind before any other field.
	 */
	private Invoice(int kind) {
		this.kind = kind;
	}

	public Invoice() {
	}

	/**
	 * Table used by the DbRecord persistence for this record.
	 */
	@Override
	public final String defaultTable() {
		return TABLENAME;
	}

	public static String tableName() {
		return TABLENAME;
	}

	/**
	 * Each pair names a table column and the field of this class it is bound to, so a new
	 * persisted field needs a pair here.
	 */
	@Override
	protected String[][] columns() {
		return new String[][] {
			{"NR", "invoiceNumber"}, {"nrPrefix", "numberPrefix"}, {"nrCount", "numberCounter"}, {"typ", "kind"},
			{"kundenart", "customerType"}, {"idUpdateKunde", "updateClubId"}, {"empfaenger", "recipientName"},
			{"mail", "email"}, {"anschrift", "address"}, {"land", "country"}, {"datum", "date"}, {"dFaellig", "dueDate"},
			{"dGutschrift", "creditDate"}, {"Gesamtbetrag", "total"}, {"zahlungsart", "paymentMethod"}, {"serial", "serial"},
			{"text1", "introText"}, {"text2", "paymentText"}, {"vermerk", "note"}, {"bemerkungen", "remarks"}, {"text", "text"},
			{"dRechnungsversand", "mailSentDate"}, {"dZahlung", "paymentDate"}, {"dLeistung", "serviceDate"},
			{"dLastschrift", "sepaSubmittedDate"}, {"dMahnung1", "firstReminderDate"}, {"dMahnung2", "secondReminderDate"},
			{"dMahnung3", "thirdReminderDate"}, {"dStorno", "cancelledDate"}, {"betrag", "amount"},
			{"kontoinhaber", "accountHolder"}, {"iban", "iban"}, {"bic", "bic"}, {"bank", "bank"}, {"status", "status"},
			{"dAblauf", "expiryDate"}, {"dRuecklastschrift", "chargebackDate"}, {"grundRuecklastschrift", "chargebackReason"}};
	}

	/**
	 * @return Rechnung mit der ID, sonst null.
	 */
	public static Invoice findById(int id) {
		String sql;
		DbQuery db;
		ArrayList<Invoice> rows;

		// The id is an int, so the concatenated SQL can only hold digits and a sign.
		sql = "SELECT * FROM "+TABLENAME+" WHERE ID="+id;
		// An empty result makes rows.get(0) throw IndexOutOfBoundsException, which the catch turns
		// into null, as it does with any database error.
		try {
			db = DatabaseProvider.getDatabase(DatabaseConnection.class);
			rows = loadList(db, sql, Invoice.class);
			return rows.get(0);
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * @return Alle Rechnungen (ohne Positionen), für die eine Gutschrift erstellt aber noch
	 * nicht exportiert wurde.
	 */
	public static ArrayList findPendingCredits() {
		// Filters on dExportGutschrift, a column with no pair in columns(), so its value is not
		// loaded into any field here.
		String sql = "SELECT * FROM " + TABLENAME
			+ " WHERE dGutschrift IS NOT NULL AND dExportGutschrift IS NULL"
			+ " ORDER BY dGutschrift ASC";

		DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);
		return loadList(db, sql, Invoice.class);
	}

	/**
	 * Same pattern as findById: no match or any exception gives null; the number is passed to the
	 * builder as a comparison value, not concatenated into the SQL.
	 */
	public static Invoice findByNumber(String number) {
		SqlQueryBuilder qb = new SqlQueryBuilder(TABLENAME);
		qb.enableLimit();
		qb.addComparison("NR", "=", number);
		String sql = qb.buildSelect();
		try {
			DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);
			ArrayList<Invoice> rows = loadList(db, sql, Invoice.class);
			return rows.get(0);
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Newest invoice of a member by invoice date, or null.
	 */
	public static Invoice findLatestByUpdateClub(int updateClubId) {
		// Ids of 0 or below give null without a query; imported orders carry 0 here.
		if(updateClubId <= 0) {
			return null;
		}

		String sql;
		DbQuery db;
		ArrayList<Invoice> rows;

		sql = "SELECT * FROM "+TABLENAME+" WHERE idUpdateKunde="+updateClubId
			+ " ORDER BY datum DESC LIMIT 1"
		;

		try {
			db = DatabaseProvider.getDatabase(DatabaseConnection.class);
			rows = loadList(db, sql, Invoice.class);
			return rows.get(0);
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Selects direct-debit invoices (zahlungsart 0) not yet submitted and without credit; a type
	 * above 0 limits them to that kind. Returns false on an empty selection, on any stop in the
	 * checks, and otherwise whatever writeSepaFile returns.
	 */
	public static boolean createSepaFile(int type) {
		String title = "SEPA-Datei erstellen";
		SqlQueryBuilder qb = new SqlQueryBuilder(TABLENAME);
		qb.enableLimit();
		qb.addComparison("zahlungsart", "=", 0);
		qb.addCondition("dLastschrift IS NULL", false);
		qb.addCondition("dGutschrift IS NULL", false);
		// A type of 0 or below applies no kind filter, so orders and update-club invoices go
		// together into one file.
		if(type > 0) {
			qb.addComparison("typ", "=", type);
		}

		String sql = qb.buildSelect();
		DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);
		ArrayList<Invoice> invoices;
		invoices = DbRecord.loadList(db, sql, Invoice.class);
		// Nothing to debit means no file and an error dialog.
		if(CommonUtils.isEmpty(invoices)) {
			Dialogs.showError(null, "Keine Rechnungen mit noch nicht eingereichter Lastschrift vorhanden");
			return false;
		}

		// Sicherheitscheck
		UpdateClubMember client;
		// On the first locked customer, the whole run stops. Confirming only stores a credit date
		// on that invoice and returns false, so the file is built on a later run without it.
		// Orders (B invoices) have no update-club customer.
		for(Invoice invoice : invoices) {
			// findById of an order invoice, whose updateClubId is 0, gives null here, so orders
			// pass this check.
			client = UpdateClubMember.findById(invoice.updateClubId);
			if(client != null && client.locked != 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("Kunde gesperrt\n");
				sb.append(client);
				sb.append("\n");
				sb.append(client.remarks);
				sb.append("\n\nGutschrift?");
				if(!Dialogs.confirm(sb.toString())) {
					return false;
				}
				invoice.creditDate = Calendar.getInstance();
				invoice.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
				return false;
			}
		}


		// Invoices that survive the per-member questions below; only these reach the file.
		ArrayList<Invoice> debits = new ArrayList<>();
		for(Invoice invoice : invoices) {
			// Sofern UpdateClub nicht aktiv ist, wird nachgefragt, ob eingezogen werden soll.
			if(type == 2) {
				// For type 2 a member that cannot be loaded aborts the whole run before any file
				// is written.
				client = UpdateClubMember.findById(invoice.updateClubId);
				if(client == null) {
					Dialogs.showError(null, "UpdateKunde kann nicht geladen werden.\nID Rechnung: "+invoice.id+"\nID UpdateKunde: "+invoice.updateClubId);
					return false;
				}
				// Choices: 1 stores a credit date and skips, 2 only skips, 3 and any other dialog
				// result fall through and the invoice is debited.
				if(client.locked > 0) {
					StringUtils sb = new StringUtils();
					sb.appendLine(invoice.toString());
					sb.newLine();
					sb.appendLine("UpdateKunde ist inaktiv");
					sb.appendLabeled("Ablauf: ", DateFormats.formatDate(client.expiryDate));
					sb.appendLabeled("Bemerkungen: ", client.remarks);
					ChoiceDialog d = new ChoiceDialog(title, sb.toString(), 4);
					d.addOption(1, null, "Gutschrift", "Betrag nicht einziehen und Gutschrift erstellen");
					d.addOption(2, null, "Nicht einziehen", "Betrag nicht einziehen");
					d.addOption(3, null, "Einziehen", "Betrag einziehen");
					int decision = d.showDialog();
					if(decision == 1) {
						invoice.creditDate = Calendar.getInstance();
						invoice.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
						continue;
					} else if(decision == 2) {
						continue;
					}
				}
			}

			// The hosting question below is asked only for type 2, and only after this loop has
			// finished.
			debits.add(invoice);
		}

		// SEPA für Hosting
		return writeSepaFile("SEPA ", debits, type == 2 && Dialogs.confirm("SEPA für Hosting hinzufügen?"));
	}

	/**
	 * Writes the debits of the invoices (and the hosting debits, if asked) to the SEPA file
	 * "name + date" on the desktop. Submission dates are stored only when the SEPA result has no
	 * errors.
	 */
	static boolean writeSepaFile(String name, ArrayList<Invoice> invoices, boolean hosting) {
		SepaDocument sepa = new SepaDocument();
		sepa.creditorName = Main.getConfig().getProperty("sepa.creditorName");
		sepa.creditorBic = Main.getConfig().getProperty("sepa.creditorBic");
		sepa.creditorIban = Main.getConfig().getProperty("sepa.creditorIban");
		sepa.creditorId = Main.getConfig().getProperty("sepa.creditorId");

		String filename;
		// The timestamp goes into both the file name and the SEPA message id, e.g. "SEPA
		// 2000-01-31 14.05.09", so two runs in the same second share one name.
		filename = name+DateFormats.format(Calendar.getInstance(), "yyyy-MM-dd HH.mm.ss");
		sepa.messageId = filename;

		ArrayList<Invoice> activeInvoices;
		activeInvoices = new ArrayList<>();

		// Each invoice becomes one transaction; the invoice number serves as reference, mandate
		// reference and purpose text.
		for(Invoice invoice : invoices) {
			SepaTransaction tr;
			tr = sepa.createTransaction();
			tr.bic = invoice.bic;
			tr.iban = invoice.iban;
			tr.debtorName = invoice.recipientName;
			tr.accountHolder = invoice.accountHolder;
			tr.amount = invoice.total;
			tr.date = invoice.date;
			tr.reference = invoice.invoiceNumber;
			tr.mandateReference = invoice.invoiceNumber;
			tr.purpose = "Rechnung "+invoice.invoiceNumber;

			// A rejected transaction is left out of activeInvoices, so it gets no submission date
			// and is offered again on the next run.
			OperationResult or = sepa.addTransaction(tr);
			if(or.isOk()) {
				activeInvoices.add(invoice);
			}
		}

		// Hosting debits are appended after the invoices and are not tracked in activeInvoices.
		if(hosting) {
			CommonUtils.addHostingPayments(sepa);
		}

		File xml = AppPaths.desktopFile(filename+".xml");

		// The return value is this write result, even when the SEPA result below reports errors
		// and the file is then deleted.
		boolean saved = sepa.write(xml);
		OperationResult sepaMessage = sepa.getResult();
		// On errors nothing is stamped, so every selected invoice stays eligible for the next run.
		if(sepaMessage.hasErrors()) {
			Dialogs.showError(null, "Problem mit SEPA:\n"+sepaMessage.getMessages());
			xml.delete();
		} else {
			// Each invoice that was added gets the same-moment stamp and is saved on its own; a
			// failed save is not reported.
			for(Invoice i : activeInvoices) {
				i.sepaSubmittedDate = Calendar.getInstance();
				i.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
			}
			Dialogs.showInfo(null, "SEPA-Datei auf Desktop erstellt:\nAnzahl Buchungen:"+sepa.getCount()+"\nSumme: "+sepa.getTotal()+"\n\n"+filename);
		}

		// Callers get the write result, not the SEPA validation outcome.
		return saved;
	}

	/**
	 * Takes the oldest order (lowest ID) without an invoice and registered after the fixed cutoff
	 * date; no such order gives null from importCurrentOrder.
	 */
	public static Invoice importNextOrder() {
		DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);
		// Same filter as countPendingOrders, so the count there equals the number of orders this
		// method would still import.
		String sql = "SELECT * FROM "+TABLENAME_ORDERS+" WHERE ID_RECHNUNG IS NULL AND DATUM_REGISTER>'2014-12-17' ORDER BY ID ASC LIMIT 1";
		db.executeSqlLogged(sql);
		return importCurrentOrder(db);
	}

	/** creates the invoice of this shop order (see importNextOrder); an order that has one already gets none */
	public static Invoice importOrder(int orderId) {
		DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);
		// First query only checks for an existing link; the second reloads the full row, and an
		// unknown id ends with null because moveNext finds no row.
		db.executePrepared("SELECT ID FROM "+TABLENAME_ORDERS+" WHERE ID=? AND ID_RECHNUNG IS NOT NULL", orderId);
		if(db.moveNext()) {
			Dialogs.showInfo("Die Bestellung hat schon eine Rechnung.");
			return null;
		}
		db.executePrepared("SELECT * FROM "+TABLENAME_ORDERS+" WHERE ID=?", orderId);
		return importCurrentOrder(db);
	}

	/**
	 * Reads the current row of db; the invoice is saved before its items because the items need
	 * its id, then totalled, numbered and saved again. On success the shop order is linked to the
	 * new invoice.
	 */
	private static Invoice importCurrentOrder(DbQuery db) {
		if(db.moveNext()) {
			Invoice invoice = new Invoice(KIND_ORDER);
			invoice.recipientName = db.getString2("NAME");
			// Counter 0 until assignNumber runs near the end, after the items have been saved.
			invoice.numberCounter = 0;
			String firstName = db.getString2("VORNAME");
			String company = db.getString2("FIRMA");
			invoice.country = db.getString2("LAND");
			// Recipient becomes first name plus surname, then company joined with " / " in front,
			// e.g. company ACME and person Ann Lee give "ACME / Ann Lee"; the address block lists
			// company and person on separate lines.
			invoice.recipientName = StringUtils.join(firstName, " ", invoice.recipientName, null);
			String personName = invoice.recipientName;
			invoice.recipientName = StringUtils.join(company, " / ", invoice.recipientName, null);
			StringUtils sb = new StringUtils();
			sb.appendLine(company);
			sb.appendLine(personName);
			sb.appendLine(db.getString2("STRASSE"));
			sb.appendLine(StringUtils.join(db.getString2("PLZ"), " ", db.getString2("ORT"), null));
			sb.appendLine(invoice.country);
			invoice.address = sb.toString();
			invoice.email = db.getString2("MAIL");

			invoice.accountHolder = db.getString2("KONTOINHABER");
			invoice.iban = db.getString2("IBAN");
			invoice.bic = db.getString2("BIC");
			invoice.serial = db.getString2("SERIAL");
			invoice.bank = db.getString2("BANK");

			// Invoice date is the import time, not the order date; the order date only appears in
			// the intro text.
			invoice.date = Calendar.getInstance();
			invoice.dueDate = DateFormats.add(invoice.date, 7, Calendar.DATE);
			invoice.remarks = db.getString2("bemerkungen");

			int orderId = db.getInt("ID");
			invoice.paymentMethod = db.getInt("zahlungsart");
			String orderItems = db.getString2("id_angebote");
			Calendar orderDate = db.getCalendarFromDate("DATUM_REGISTER");

			invoice.introText = "Rechnung zu Ihrer Bestellung vom "+DateFormats.formatDate(orderDate);
			// Payment text follows the order's payment method id; any other id leaves paymentText
			// null.
			if(invoice.paymentMethod == 1) {
				invoice.paymentText = "Bitte überweisen Sie den Rechnungsbetrag auf eines der unten angegebeben Konten und geben Sie als Verwendungszweck die Rechnungs-Nr. an.";
			} else if (invoice.paymentMethod == 0) {
				invoice.paymentText = new StringBuilder()
					.append("Der Rechnungsbetrag wird per SEPA-Lastschrift von folgendem Konto eingezogen:\n")
					.append(invoice.bankDetailsText())
					.toString();
			} else if (invoice.paymentMethod == 2) {
				invoice.paymentText = "Bitte überweisen Sie den Rechnungsbetrag auf unser Paypal-Konto:\ninfo@beispielfirma.example\nund geben Sie als Verwendungszweckdie Rechnungs-Nr. an.";
			}

			// First save assigns this.id, which fromOffers below needs to attach the items.
			invoice.persist(db);
			// May open dialogs: a rate prompt for unknown countries and, for Switzerland, a
			// customer-type choice. A cancelled prompt gives null, and every item then gets 0 %.
			BigDecimal taxRate = invoice.applyTaxRule();
			if(taxRate == null) {
				taxRate = new BigDecimal(0);
			}
			// The items are built from the order's id_angebote field, all with the single rate
			// found above.
			ArrayList<InvoiceItem> items = InvoiceItem.fromOffers(orderItems, invoice.id);
			for(InvoiceItem item : items) {
				item.taxRate = taxRate;
				item.persist(db);
			}
			// Sets total from the saved items before the final save.
			invoice.calculateTaxes();
			// Numbering after the first save means an abort in between leaves a stored invoice
			// without a number.
			invoice.assignNumber();
			// Only this second save decides success; if it fails the order stays unlinked and
			// importNextOrder would pick it again.
			boolean saved = invoice.persist(db);
			if(saved) {
				// Links the order so the pending-order queries skip it from now on.
				db.executeSqlLogged("UPDATE shop_bestellung SET id_rechnung="+invoice.id+" WHERE id="+orderId);
				return invoice;
			} else {
				System.err.println("Rechnung konnte nicht gespeichert werden");
				return null;
			}
		}
		return null;
	}

	/**
	 * @return Berechnet die Rechnungssteuern und setzt den Gesamtbetrag.
	 */
	public InvoiceTaxes calculateTaxes() {
		InvoiceTaxes taxes;

		ArrayList<InvoiceItem> items;
		// Items are reloaded from the database, so only persisted items count.
		items = InvoiceItem.findByInvoice(this.id);

		// null items set total to zero and return null; buildDocument goes straight on to use the
		// result.
		if(items == null) {
			this.total = BigDecimal.ZERO;
			return null;
		} else {
			// Each item becomes one line with its gross total and rate, and the net and tax split
			// comes from InvoiceTaxes.
			taxes = new InvoiceTaxes(false);
			TaxLine tl;
			for(InvoiceItem ii : items) {
				tl = taxes.createLine();
				tl.gross = ii.total();
				tl.rate = ii.taxRate;
				taxes.addLine(tl);
			}
			// Only the gross sum is kept on the invoice; nothing is saved here.
			this.total = taxes.totals().gross;
		}

		return taxes;
	}

	/**
	 * Counts with the same filter as importNextOrder.
	 */
	public static int countPendingOrders() {
		String sql;
		sql = "SELECT COUNT(ID) FROM "+TABLENAME_ORDERS+" WHERE ID_RECHNUNG IS NULL AND DATUM_REGISTER>'2014-12-17'";
		return CommonUtils.queryInt(DatabaseProvider.getDatabase(DatabaseConnection.class), sql);
	}

	/**
	 * Same template path that buildDocument loads.
	 */
	public static File templateFile() {
		return AppPaths.getFile("admin", "AdminRechnung.odt");
	}

	/**
	 * Fills the template's fields, one table row per item and one per tax rate, then net and gross
	 * sums; a template that fails to load gives null.
	 */
	private OdtDocument buildDocument() {
		OdtDocument doc;

		// The file is looked up anew on each call, as templateFile() does.
		File template = AppPaths.getFile("admin", "AdminRechnung.odt");
		doc = OdtTemplates.load(template);
		if(doc==null) {
			return null;
		}

		doc.setField("Datum", DateFormats.formatDate(this.date));
		doc.setField("Nr", this.invoiceNumber);
		doc.setField("Fällig", DateFormats.formatDate(this.dueDate));
		doc.setField("Leistung", DateFormats.formatDate(this.serviceDate));
		doc.setField("Zahlungsart", this.paymentMethodName());
		doc.setField("Anschrift", this.address);
		doc.setField("Text1", this.introText);
		doc.setField("Text2", this.paymentText);
		doc.setField("Vermerk", this.note);
		// startTable, setCell per column, nextRow per item, endTable must go in this order for
		// each table.
		doc.startTable("Bezeichnung");

		ArrayList<InvoiceItem> items;
		items = InvoiceItem.findByInvoice(this.id);
		for(InvoiceItem ii : items) {
			doc.setCell("Bezeichnung", ii.title);
			doc.setCell("Zusatztext", ii.details);
			doc.setCell("Menge", FormatUtil.format(ii.quantity, -1));
			doc.setCell("MwSt", FormatUtil.format(ii.taxRate, 2));
			doc.setCell("Betrag", FormatUtil.format(ii.total(), 2));
			doc.nextRow();
		}
		doc.endTable();

		// This also overwrites this.total in memory without saving it.
		InvoiceTaxes taxes = this.calculateTaxes();
		doc.startTable("MwStSatz");
		for(TaxLine tl : taxes.lines()) {
			doc.setCell("MwStSatz", FormatUtil.format(tl.rate, -1));
			doc.setCell("MwSt", FormatUtil.format(tl.tax, 2));
			doc.nextRow();
		}
		doc.endTable();

		// Net and gross come from the same InvoiceTaxes result as the rate table, so the sums
		// match the tax rows.
		doc.setField("Netto", FormatUtil.format(taxes.totals().net, 2));
		doc.setField("Betrag", FormatUtil.format(taxes.totals().gross, 2));

		return doc;
	}

	/**
	 * One labelled line each for holder, IBAN and BIC, then the bank name; used in direct-debit
	 * payment texts.
	 */
	private String bankDetailsText() {
		StringUtils s = new StringUtils();
		s.appendLabeled("Konto-Inhaber: ", this.accountHolder);
		s.appendLabeled("IBAN: ", this.iban);
		s.appendLabeled("BIC: ", this.bic);
		s.appendLine(this.bank);
		return s.toString();
	}

	/**
	 * Builds the document and exports it under a name marked as a preview; nothing is stored on
	 * the invoice.
	 */
	public final void previewPdf() {
		OdtDocument doc;
		doc = buildDocument();
		if(doc == null) {
			return;
		}
		doc.export("Rechnung "+invoiceNumber+" VORSCHAU.odt", true, false, null);
	}

	/**
	 * Exports the invoice, checks the recipient address, sends it with a fixed text and signature,
	 * and on success stores mailSentDate. Returns false on any failed step.
	 */
	public final boolean sendMail() {
		File pdfFile;

		OdtDocument doc;
		doc = buildDocument();
		if(doc == null) {
			return false;
		}

		pdfFile = doc.export(
			"Rechnung "+invoiceNumber+".odt",
			false,
			true,
			null
		);
		// The exported file must exist before any mail is built.
		if(!pdfFile.isFile()) {
			Dialogs.showError(null, "PDF-Datei konnte nicht erstellt werden");
			return false;
		}


		MailMessage mail = new MailMessage(2);
		mail.addAttachment(pdfFile);

		// Adresse
		EmailValidator ev;
		String email = this.email;
		ev = new EmailValidator(null, email);
		boolean validAddress;
		// An invalid address returns false without a dialog, unlike the export and send failures.
		validAddress = ev.validate(AppConfig.getMailSettings());
		if(!validAddress) {
			return false;
		}
		MailBuilder mb = new MailBuilder();
		mb.add(ev);
		mb.build();
		// Recipients come from the validated address, not from the raw email field.
		mail.recipients = mb.recipients;
		mail.subject = "Ihre Bestellung bei Beispielfirma";

		// Text
		StringBuilder txt = new StringBuilder();
		txt.append("Hallo ").append(recipientName).append(",\n");
		txt.append("\n");
		txt.append("vielen Dank für Ihre Bestellung in unserem Shop. Bitte öffnen Sie\n");
		txt.append("zur Kontrolle und Bezahlung die im Anhang dieser E-Mail befindliche\n");
		txt.append("Rechnung.\n");
		txt.append("\n");
		txt.append("Mit freundlichen Grüßen\n");
		txt.append("Ihr Team von Beispielfirma");

		StringUtils sig;
		sig = new StringUtils();
		sig.appendLine(txt.toString());
		sig.newLine();
		sig.appendLine("Beispielfirma");
		sig.appendLine("Musterweg 1");
		sig.appendLine("12345 Musterstadt");
		sig.appendLine("Deutschland");
		sig.newLine();
		sig.appendLine("Web: www.beispielfirma.example");
		sig.appendLine("www.beispielfirma-shop.example");
		sig.appendLine("info@beispielfirma.example");
		sig.appendLine("Tel:    01234 / 56 78 90");
		sig.appendLine("Fax.   01234 / 56 78 91");
		sig.newLine();
		sig.appendLine("HRA 0000");
		sig.appendLine("Amtsgericht Musterstadt");
		sig.appendLine("UStid-Nr. DE000000000");
		sig.appendLine("Steuer-Nr. 00000000000");
		// The message body is the greeting text followed by the signature block.
		mail.setText(sig.toString());

		// Senden
		OperationResult or;
		// Sent at once; errors show a dialog and leave mailSentDate unchanged.
		or = MailSender.send(mail);
		if(or.hasErrors()) {
			Dialogs.showError(null, "Mail konnte nicht versendet werden:\n"+or.getMessages());
			return false;
		}

		// Stamped only after a send without errors.
		this.mailSentDate = Calendar.getInstance();
		this.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
		return true;
	}

	/**
	 * Fixed rates for five countries, else a dialog asks for the rate. null in, a cancelled
	 * prompt, or whatever parseDecimal gives back for bad input ends up as the return value.
	 */
	public static BigDecimal taxRateForCountry(String cn) {
		String str;
		if(cn==null) {
			return null;
		}
		// Each known country is matched through StringUtils.equalsAny; any other spelling falls
		// through to the prompt.
		if(StringUtils.equalsAny(cn, true, new String[]{"Deutschland"})) {
			return new BigDecimal(19);
		}
		if(StringUtils.equalsAny(cn, true, new String[]{"Österreich"})) {
			return new BigDecimal(20);
		}
		if(StringUtils.equalsAny(cn, true, new String[]{"Luxemburg"})) {
			return new BigDecimal(17);
		}
		if(StringUtils.equalsAny(cn, true, new String[]{"Finnland"})) {
			return new BigDecimal(24);
		}
		if(StringUtils.equalsAny(cn, true, new String[]{"Schweiz"})) {
			return new BigDecimal(0);
		}
		// The dialog blocks, so imports and invoice creation can pause here waiting for input.
		str = Dialogs.promptInput(
			null,
			"Steuersatz für Land: "+cn,
			null
		);
		if(str == null) {
			return null;
		}
		return FormatUtil.parseDecimal(str, -1, false);
	}

	/**
	 * Looks up the rate for this.country and, for Switzerland, also sets the customer type and the
	 * matching note.
	 */
	private BigDecimal applyTaxRule() {
		BigDecimal mwst;
		mwst = taxRateForCountry(this.country);
		if(StringUtils.equalsAny(this.country, true, new String[]{"Schweiz"})) {
			// Type 0 means unknown, so the user is asked; the chosen option id (1 or 2) is stored
			// as the type.
			if(this.customerType == 0) {
				ChoiceDialog cd = new ChoiceDialog(
					"Art des Kunden wählen (Schweiz)",
					this.recipientName+"\nAnschrift:\n"+this.address,
					2
				);
				cd.addOption(1, null, "Gewerblich", null);
				cd.addOption(2, null, "Privat", null);
				this.customerType = cd.showDialog();
			}
			// A dialog result other than 1 or 2 leaves note unchanged.
			if(this.customerType == 1) {
				this.note = "Leistungsempfänger ist Schuldner der Umsatzsteuer. (Reverse-Charge-Verfahren)";
			} else if(this.customerType == 2) {
				this.note = "Es handelt sich um eine steuerfreie / nicht steuerbare Telekommunikations- und elektronische Dienstleistung.";
			}
		}
		return mwst;
	}

	/**
	 * Sets numberPrefix, numberCounter and invoiceNumber but does not save; callers persist
	 * afterwards.
	 */
	private void assignNumber() {
		StringBuilder sb = new StringBuilder();
		if(this.kind == KIND_ORDER) {
			sb.append("B");
		} else if(this.kind == KIND_UPDATE) {
			sb.append("U");
		}
		// The prefix number is the current year minus 2010, so a difference of 15 gives prefix B15
		// for orders and U15 for members, and counters start again for each new prefix.
		sb.append(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)-2010));
		this.numberPrefix = sb.toString();
		String prefix = this.numberPrefix;
		DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);
		// Next number is the highest stored counter for this prefix plus one; e.g. a highest
		// nrCount of 41 gives 42.
		db.executeSqlLogged("SELECT MAX(nrCount) AS NR FROM rechnungen WHERE nrPrefix='"+DbQuery.escapeSql(prefix)+"'");
		if(db.moveNext()) {
			this.numberCounter = db.getInt("NR") + 1;
		} else { // Nächste Nummer mangels keiner Nummern gleich 1
			this.numberCounter = 1;
		}
		// The counter is padded to four digits, so 42 gives B150042.
		sb.append(FormatUtil.zeroPad(this.numberCounter, 4));
		this.invoiceNumber = sb.toString();
	}

	/**
	 * Loads the invoices whose ID is in the list, sorted by invoice number.
	 */
	public static ArrayList findByIds(ArrayList ids) {
		SqlQueryBuilder qb = new SqlQueryBuilder(TABLENAME);
		qb.enableLimit();
		qb.addInCondition("ID", ids, false);
		qb.setOrderBy("NR ASC");
		return loadList(DatabaseProvider.getDatabase(DatabaseConnection.class), qb.buildSelect(), Invoice.class);
	}

	/**
	 * Builds, exports and converts each invoice to PDF in the temp folder. Every PDF goes under the
	 * invoice id. Returns null when no invoice is found. A failed document only shows an error,
	 * and the loop goes on.
	 */
	public static HashMap buildPdfMap(ArrayList invoiceIds) {
		HashMap pdfMap=null;
		Invoice invoice;
		OdtDocument doc;
		File tempFile;
		ArrayList<Invoice> invoices;

		invoices = findByIds(invoiceIds);
		if(invoices == null || invoices.isEmpty()) {
			return null;
		}

		pdfMap = new HashMap();
		for(Invoice inv : invoices) {
			invoice = inv;
			// A failed document leaves tempFile unset, so continue skips the conversion for this
			// invoice.
			doc = invoice.buildDocument();

			if(doc==null) {
				Dialogs.showError(null, "Erstellung des Drucks nicht möglich. Vorgang abgebrochen.");
				continue;
			} else {
				// The ODT is named after the invoice number; pdf() then derives the PDF name from
				// it.
				tempFile = doc.export(invoice.invoiceNumber, false, false, null);
			}
			// All PDFs go into the shared temp folder, so a second run for the same number writes
			// to the same file.
			File destDir = new File(AppPaths.getFolder("Temp"));
			File pdfFile = pdf(tempFile, destDir);
			if(pdfFile == null || !pdfFile.isFile()) {
				Dialogs.showError(null, "PDF wurde nicht erstellt. Vorgang abgebrochen.");
			} else {
				// Keyed by invoice id; buildReminderMail looks up its single entry by this key.
				pdfMap.put(invoice.id, pdfFile);
			}
		}

		// Shown on every call once invoices were found, even when every conversion failed.
		Dialogs.showInfo(null, "PDF-Erstellung abgeschlossen.");

		return pdfMap;
	}

	/**
	 * Converts a file to PDF with the office program in headless mode, in destDir, under the
	 * source name with a pdf extension. Returns null on a missing source, missing office program,
	 * nonzero exit code or missing output.
	 */
	public static File pdf(File sourceFile, File destDir) {
		String filename;
		String extFrom;
		String extTo;
		File destFile;
		File loffice;

		if(sourceFile==null) {
			return null;
		} else if(!sourceFile.isFile()) {
			return null;
		}

		filename = sourceFile.getName();
		extFrom = DesktopUtils.getExtension(filename);
		extTo = "pdf";
		// Swaps the trailing extension text, e.g. "B150042.odt" becomes "B150042.pdf".
		filename = filename.replaceFirst("(.*)"+extFrom+"$", "$1"+extTo);
		destFile = new File(destDir.getAbsolutePath()+File.separator+filename);

		// An existing target is only logged; the conversion runs and the later isFile check can
		// pass on that older file.
		if(destFile.isFile()) {
			System.err.println("PDF-File existiert schon: "+destFile);
		}

		loffice = AppPaths.libreOffice();
		if(!loffice.isFile()) {
			System.err.println("LibreOffice nicht gefunden: "+loffice);
			return null;
		}

		OfficeConverter c;
		c = new OfficeConverter(loffice);
		c.addArgument("--headless");
		c.addArgument("--convert-to");
		c.addArgument("pdf");
		c.addFileArgument(sourceFile);
		c.addArgument("--outdir");
		c.addFileArgument(destDir);
		// Runs the conversion and then reads its exit code; anything other than 0 gives null.
		c.run();
		int code = c.getExitCode();
		if(code!=0) {
			System.err.println("PDF-Erstellung Code: "+code);
			return null;
		}

		// A zero exit code alone is not enough; the expected file must exist.
		if(!destFile.isFile()) {
			System.err.println("PDF wurde nicht erstellt: "+destFile);
			return null;
		}

		return destFile;
	}

	/**
	 * Creates an update-club invoice with one item for the member's yearly fee. Problems go into
	 * or and return null, but rows saved before the failing step stay stored.
	 */
	public static Invoice createForCustomer(
		UpdateClubMember client,
		OperationResult or,
		Calendar sepaDate
	) {
		if(client == null) {
			return null;
		}

		DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);

		Invoice in = new Invoice();
		// kind must be set before assignNumber, which reads it for the prefix letter.
		in.kind = Invoice.KIND_UPDATE;
		in.assignNumber();
		in.recipientName = client.fullName();
		in.address = client.addressText();
		in.bank = client.bankName;
		in.bic = client.bic;
		in.date = Calendar.getInstance();
		in.dueDate = DateFormats.add(in.date, 14, Calendar.DATE);
		in.iban = client.iban;
		in.accountHolder = client.accountHolder;
		in.country = client.country;
		in.email = client.email;
		// The member's noDebit value becomes the payment method, so 0 means direct debit and
		// selects the debit text below.
		in.paymentMethod = client.noDebit;
		in.updateClubId = client.memberId;
		in.serial = client.serial;

		StringUtils it = new StringUtils();
		it.appendLine("Sehr geehrter Kunde,\n");
		it.appendLine("vielen Dank für Ihren Auftrag und das in uns gesetzte Vertrauen. Die Leistung rechnen wir hiermit wie folgt ab:");
		in.introText = it.toString();

		// The debit text adds the planned submission date only when sepaDate is given.
		if(in.paymentMethod == 0) {
			it = new StringUtils();
			it.appendLine("Der Rechnungsbetrag wird von folgendem Konto abgebucht:\n");
			it.appendLine(in.bankDetailsText());
			it.appendLine("\nBitte kontrollieren Sie die Bankverbindung und achten Sie darauf, dass das Konto gedeckt ist.\n"
				+ "Sollten sich Ihre Daten geändert haben, teilen Sie uns dies bitte per E-Mail mit.");
			if(sepaDate != null) {
				it.appendLine("Hinweis: Der Lastschrift-Auftrag wird am "+DateFormats.formatDate(sepaDate)+" bei der Bank eingereicht. Die Durchführung dauert ca. 14 Tage.");
			}
			in.paymentText = it.toString();
		} else {
			in.paymentText = "Bitte überweisen Sie den Rechnugsbetrag bis zum "+DateFormats.formatDate(in.dueDate)+" auf eines der unten angegebenen Konten oder führen Sie die Zahlung per Paypal durch:\n\nPaypal-Konto: info@beispielfirma.example\n\nFalls Sie eine Abbuchung per SEPA-Lastschrift wünschen, teilen Sie uns bitte Ihre IBAN und BIC mit.\n\n";
		}

		// First save gives in.id, needed by the item below.
		boolean saved = in.persist(db);
		if(!saved) {
			or.addError("Rechnung konnte nicht angelegt werden.\nID="+in.id);
			return null;
		}

		InvoiceItem item = new InvoiceItem();
		item.invoiceId = in.id;
		// Same rule as the order import: may prompt for a rate and, for Switzerland, the customer
		// type.
		item.taxRate = in.applyTaxRule();
		// as in the order import: a cancelled rate dialog gives 0 %
		if(item.taxRate == null) {
			item.taxRate = new BigDecimal(0);
		}
		item.title = "Jahresbeitrag Updateclub:";
		item.details = client.contractDetailsText();
		item.quantity = BigDecimal.ONE;
		// Quantity one at the member's fee, so the item total equals that fee.
		item.price = BigDecimal.valueOf(client.amount);
		saved = item.persist(db);
		if(!saved) {
			or.addError("Position konnte nicht gespeichert werden.\nID Rechnung="+in.id+"\nID Position="+item.id);
			return null;
		}

		// Sets total from the saved item; the second save stores it.
		in.calculateTaxes();
		saved = in.persist(db);
		if(!saved) {
			or.addError("Rechnung konnte nicht abschließend gespeichert werden\nID="+in.id);
			return null;
		}

		return in;
	}

	/**
	 * Builds the document download link from this invoice's serial; used in update-club mails.
	 */
	private String downloadUrl() {
		HttpRequest request;
		request = new HttpRequest("http://update.beispielfirma.example/dlDoc.php");
		request.addParam("serial", this.serial);
		request.addParam("typ", "1");
		return request.getUrl();
	}

	/**
	 * Returns null when no mail should go out: already paid, not yet due, invalid address, all
	 * three reminders used, or the PDF fails. With checkDueDate false, phase stays 0 and a plain
	 * billing mail is built. Only KIND_UPDATE supports that.
	 */
	private MailMessage buildReminderMail(boolean checkDueDate) {
		MailMessage m;
		if(checkDueDate) {
			// Once paymentDate is set, the invoice never gets another reminder through this
			// path.
			if(this.paymentDate!=null) {
				return null;
			}
			// Only a due date later than now blocks; no due date counts as due.
			if(this.dueDate!=null && this.dueDate.after(Calendar.getInstance())) {
				return null;
			}
		}

		m = new MailMessage(2);

		// Mail-Adresse prüfen
		String email = this.email;
		// An invalid address returns null with no dialog, so processDunning simply sends nothing
		// for it.
		EmailValidator ev = new EmailValidator(null, email);
		boolean validAddress = ev.validate(AppConfig.getMailSettings());
		if(!validAddress) {
			return null;
		}

		MailBuilder mb = new MailBuilder();
		mb.add(ev);
		mb.build();
		m.recipients = mb.recipients;

		// Phase 0 is a billing mail; 1 to 3 are the reminders, picked from the first empty
		// reminder date.
		int phase=0;
		if(checkDueDate) {
			if(this.firstReminderDate==null)
				phase = 1;
			else if(this.secondReminderDate==null)
				phase = 2;
			else if(this.thirdReminderDate == null)
				phase = 3;
			else
				return null;
		}

		StringUtils sb;
		sb = new StringUtils();
		// A billing mail lists each item's title and details and the download link.
		if(phase==0) {
			if(this.kind==KIND_UPDATE) {
				m.subject = "Abrechnung Updateclub";
				sb.appendLine("Sehr geehrter Kunde,\n");
				sb.appendLine("hiermit informieren wir Sie über die neue Abrechnung für Ihre Mitgliedschaft");
				sb.appendLine("im Updateclub von Beispielfirma.\n\n");
				ArrayList<InvoiceItem> items;
				items = InvoiceItem.findByInvoice(this.id);
				for(InvoiceItem item : items) {
					sb.appendLine(item.title);
					sb.appendLine(item.details);
					sb.newLine();
				}
				sb.appendLine("Sie können die aktuelle Rechnung hier herunterladen:");
				sb.appendLine(this.downloadUrl());
			} else if(this.kind==KIND_ORDER) {
				Dialogs.showError(null, "Batch-Versand ohne Mahnung für Bestellungen nicht implementiert.");
				return null;
			}
		} else if(phase>0) {
			sb.appendLine("Sehr geehrter Kunde,\n");
			sb.appendLine("der Betrag von "+FormatUtil.format(this.total, 2)+" EUR ist bei uns noch nicht eingegangen.");
			if(phase==1) {
				sb.appendLine("Haben Sie den Zahlungstermin übersehen?");
			}

			sb.appendLine("Bitte überweisen Sie den offenen Betrag auf eines unserer Konten oder unser Paypal-Konto.");
			if(this.kind==Invoice.KIND_UPDATE) {
				sb.appendLine("Die Rechnung mit allen nötigen Angaben können Sie hier abrufen:");
				sb.appendLine(this.downloadUrl());
			} else if(this.kind==Invoice.KIND_ORDER) {
				sb.appendLine("Die Rechnung mit allen nötigen Angaben finden Sie im Anhang.");
				// One-element id list for buildPdfMap, whose map is read back with the same id.
				ArrayList in = new ArrayList();
				in.add(Integer.valueOf(this.id));
				// Builds a one-entry map and reads this invoice's id back.
				HashMap pdf = buildPdfMap(in);
				if(pdf!=null) {
					File pdfFile = (File)pdf.get(Integer.valueOf(this.id));
					if(pdfFile==null || !pdfFile.isFile()) {
						Dialogs.showError(null, "PDF-Datei nicht verfügbar");
						return null;
					}
					m.addAttachment(pdfFile);
				} else {
					Dialogs.showError(null, "PDF-Erstellung fehlgeschlagen");
					return null;
				}
			}
			// For phase 3 the collection warning is added, then the else branch below adds the
			// second reminder line too; phase 1 gets the payment reminder line instead.
			if(phase==3) {
				sb.appendLine("\nSollte der Betrag nicht innerhalb von 14 Tagen bei uns eingehen, wird der Vorgang abschließend unserem Inkassopartner übergeben.");
			} if(phase==1) {
				sb.appendLine("\nSollten Sie den Betrag bereits überwiesen haben, so ist diese Zahlungserinnerung gegenstandslos.)");
			} else {
				sb.appendLine("\nSollten Sie den Betrag bereits überwiesen haben, so ist diese Mahnung gegenstandslos.)");
			}
		}

		// Subjects by phase: 1 payment reminder, 2 reminder, 3 second reminder; phase 0 keeps the
		// subject set above.
		if(phase==1) {
			m.subject = "Zahlungserinnerung";
		} else if(phase==2) {
			m.subject = "Mahnung";
		} else if(phase==3) {
			m.subject = "2. Mahnung";
		}

		// A blank gap, then the closing and contact lines, shared by all phases.
		sb.append(null, "\n\n", null);
		sb.appendLine("Mit freundlichen Grüßen");
		sb.appendLine("Beispielfirma");
		sb.newLine();
		sb.appendLine("Musterweg 1");
		sb.appendLine(" D-12345 Musterstadt");
		sb.appendLine("info@beispielfirma.example");
		sb.appendLine("Tel. 0 12 34 / 56 78 90");
		sb.appendLine("Fax. 0 12 34 / 56 78 91");

		m.setText(sb.toString());

		return m;
	}

	/**
	 * Multi-line summary used in the SEPA dialog; the member id line appears only for update-club
	 * invoices.
	 */
	@Override
	public String toString() {
		StringUtils sb;
		sb = new StringUtils();
		sb.appendLabeled("ID Rechnung: ", String.valueOf(this.id));
		if(this.kind==KIND_UPDATE) {
			sb.appendLabeled("ID Updateclub: ", String.valueOf(this.updateClubId));
		}
		sb.appendLine(this.recipientName);
		sb.appendLabeled("Rechnungs-Nr.: ", this.invoiceNumber);
		sb.appendLabeled("Datum: ", DateFormats.formatDate(this.date));
		sb.appendLabeled("Betrag: ", FormatUtil.format(this.total, 2));
		sb.appendLabeled("Zahlungsart: ", this.paymentMethodName());
		sb.appendLabeled("Bemerkungen: ", this.remarks);
		return sb.toString();
	}

	/**
	 * Builds a mail for each listed invoice, sends all in one batch, and books only mails whose
	 * state is 3 afterwards: billing mails set mailSentDate, reminders the next reminder date.
	 */
	public static void processDunning(ArrayList pendingIds, boolean checkDueDate) {
		// An empty or null id list ends the call before any query.
		if(CommonUtils.isEmpty(pendingIds)) {
			return;
		}

		ArrayList<Invoice> pending;
		pending = findByIds(pendingIds);
		// Maps each mail back to its invoice; invoices with no mail never enter the map.
		HashMap<MailMessage,Invoice> sendMap = new HashMap<>();

		for(Invoice inv : pending) {
			MailMessage msg = inv.buildReminderMail(
				checkDueDate
			);
			if(msg!=null) {
				sendMap.put(msg, inv);
			}
		}

		ArrayList<MailMessage> msgs;
		// Mails are sent in map key order, not in the order of pendingIds.
		msgs = new ArrayList<>(sendMap.keySet());

		// sendAll is expected to set each mail's state, which the loop below reads.
		MailSender.sendAll(msgs);

		// Nur Mails mit Status 3 werden verbucht
		for(MailMessage m : msgs) {
			if(m.state == 3) {
				// With checkDueDate false each mail is a billing mail, handled in this branch.
				if(!checkDueDate) {
					Invoice invoice;
					invoice = (Invoice)sendMap.get(m);
					// Only a first billing mail is booked; with a date already set, a resend
					// changes nothing in the records.
					if(invoice.mailSentDate==null) {
						invoice.mailSentDate = Calendar.getInstance();
						invoice.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
						UpdateClubMember updateClub;
						updateClub = UpdateClubMember.findById(invoice.updateClubId);
						if(updateClub!=null) {
							// A member with noDebit above 0 waits for a transfer; one with 0 waits
							// for the SEPA debit.
							if(updateClub.noDebit>0) {
								updateClub.invoiceStatus=UpdateClubMember.STATUS_WAITING_PAYMENT;
							} else {
								updateClub.invoiceStatus=UpdateClubMember.STATUS_SEPA_PENDING;
							}
							updateClub.invoiceNumber=invoice.invoiceNumber;
							updateClub.invoiceDate=invoice.date;
							updateClub.save();
						}
					}
				} else {
					// The same first-empty-date order as the phase choice in buildReminderMail, so
					// the stamped date matches the reminder sent.
					Invoice invoice = (Invoice)sendMap.get(m);
					Calendar today = Calendar.getInstance();

					// If all three dates were set, no mail would have been built, so one of these
					// branches always applies here.
					if(invoice.firstReminderDate==null) {
						invoice.firstReminderDate = today;
					} else if(invoice.secondReminderDate==null) {
						invoice.secondReminderDate = today;
					} else if(invoice.thirdReminderDate==null) {
						invoice.thirdReminderDate = today;
					}
					invoice.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
				}
			}
		}
	}

}
