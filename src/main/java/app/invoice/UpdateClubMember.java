/*
 * Represents one update-club member: a record that is loaded from updateclub_view, saved to the
 * updateclub table, sent as form fields to the vendor's order and registration scripts, and edited
 * through confirmation dialogs. Every loader goes through loadFromQuery, which fills one instance
 * per row. Every editing action changes the public fields in memory and then calls save to write
 * them back. validate gives the rules that registration depends on. fixAndVerify, lockMembership
 * and extendMembership ask the user before they change data. Values of locked are compared with
 * the STATE constants, and values of invoiceStatus with the STATUS constants.
 */
package app.invoice;

import Control.Main;
import Control.database.RecordBuilder;
import Control.database.DatabaseProvider;
import Control.database.DbQuery;
import Control.connection.DatabaseConnection;
import Control.AppPaths;

import Tools.dialog.ChoiceDialog;
import Tools.util.StringUtils;
import Tools.util.HttpRequest;
import Tools.util.OperationResult;
import Tools.util.TableBuilder;
import Tools.util.BankValidator;
import Tools.util.FormatUtil;
import Tools.util.DesktopUtils;
import Tools.TextNormalizer;
import Tools.SqlQueryBuilder;
import Tools.date.DateFormats;
import Tools.ui2.Dialogs;

import core.AppConfig;

import model.PaymentMethod;

import app.common.util.CommonUtils;
import common.export.csv.CsvWriter;
import common.mail.transport.MailSender;
import common.mail.model.MailMessage;
import common.mail.model.EmailValidator;
import common.mail.model.MailBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

/**
 * Mitglied im Update-Club.
 */
public final class UpdateClubMember
{
	/**
	 * Values stored in locked; toString reads 1 and 2 as locked and cancelled, which match
	 * STATE_LOCKED and STATE_CANCELLED.
	 */
	public static int STATE_ACTIVE = 0;
	public static int STATE_LOCKED = 1;
	private static int STATE_CANCELLED = 2;

	/**
	 * Values stored in invoiceStatus. statusText and statusOptions rely on them being consecutive
	 * from 0, because the options loop stops at the first value without text.
	 */
	public static int STATUS_OK = 0;
	public static int STATUS_WAITING_PAYMENT = 1;
	public static int STATUS_SEPA_PENDING = 2;
	public static int STATUS_SEPA_FAILED = 3;

	public int memberId;
	public String offerId;
	public String firstName;
	public String lastName;
	public String company;
	public String street;
	public String zipCode;
	public String city;
	public String country;
	public String email;
	public String accountHolder;
	public String bankName;
	public String bankCode;
	public String accountNumber;
	public String iban;
	public String bic;
	public int invoiceStatus;
	public Calendar invoiceDownloadDate;

	public Calendar debitDate;
	/**
	 * Private and only written by extendMembership, so fixAndVerify's reflection pass over public
	 * fields never reaches it.
	 */
	private Calendar extendedDate;

	/**
	 * 0 means direct debit, which makes validate require the phone number and bank data. 1 means
	 * bank transfer, which fixAndVerify sets when the bank data fails its checks.
	 */
	public int noDebit;
	/**
	 * Gross amount; exportInvoices derives the net and tax columns from it.
	 */
	public double amount = 0;
	public BigDecimal taxRate;
	public String program;
	public String serial;
	/** Datum der ersten Anmeldung. */
	public Calendar registeredDate;
	/** Datum des Ablaufs des aktuell bezahlten Zeitraums. */
	public Calendar expiryDate;
	public Calendar invoiceDate;
	public String invoiceNumber;
	public String remarks;
	public String phone;
	public String reachability;
	/**
	 * Holds one of the STATE constants; lockMembership sets it and toString turns it into a
	 * prefix.
	 */
	public int locked;
	/** Grund der letzten Ruecklastschrift */
	public String chargebackReason;

	/**
	 * Validiert die wichtigsten Eingabereigungen.
	 * @param skipPhone Vorhandensein der Telefon-Nr. nicht prüfen.
	 * @return Fehlertext(e) mit Spezifikation der Fehlerursache
	 */
	public OperationResult validate(boolean skipPhone)
	{
		// Collects every failing rule rather than stopping at the first, so the caller can show
		// all messages at once.
		OperationResult errors = new OperationResult();
		if (StringUtils.areEmpty(true, new String[] { lastName, company }))
			errors.addError("Name oder Firmenname fehlt");
		if (StringUtils.areEmpty(false, new String[] { street, zipCode, city }))
			errors.addError("Rechnungsadresse ist nicht vollständig");
		if (StringUtils.isEmpty(email))
			errors.addError("E-Mail-Adresse fehlt");
		else if (!EmailValidator.isValid(email))
			errors.addError("E-Mail-Adresse ist fehlerhaft");
		// The phone and bank checks apply only to direct debit. register passes skipPhone=true, so
		// at sign-up only IBAN and BIC are checked.
		if (noDebit == 0)
		{
			// A phone number shorter than 5 characters counts as missing.
			if (!skipPhone && (StringUtils.isEmpty(phone) || phone.length() < 5))
				errors.addError("Lastschrift erfordert Ihre gültige Telefon-Nr. zur Verifizierung");
			errors.addAll(BankValidator.validate(iban, bic));
		}
		return errors;
	}

	public boolean submitOrder()
	{
		// Bestellung absenden ...
		serial = CommonUtils.getSerial();
		// Builds the remarks text sent to the server from phone, reachability and the free-text
		// remarks, with a newline after each part.
		StringUtils comments = new StringUtils();
		comments.appendPart("Tel: ", phone, "\n");
		comments.appendPart("erreichbar: ", reachability, "\n");
		comments.appendPart("Sonstiges: ", remarks, null);
		// Overwrites remarks with the combined text, so a second call would wrap the already
		// combined text again.
		remarks = comments.toString();
		HttpRequest hr = new HttpRequest("http://update.vendor.example/shopBestellung.php");
		addFormFields(hr);
		hr.addParam("id_angebote", offerId);
		String resp = hr.send();
		// A missing response and any response not starting with "OK" both count as failure.
		if (resp == null)
			return false;
		return resp.startsWith("OK");
	}

	public OperationResult register()
	{
		OperationResult res = new OperationResult();
		// The serial must be set before the request, because addFormFields sends it as the serial
		// parameter.
		serial = CommonUtils.getSerial();
		if (serial == null)
			return res.addError("Serien-Nr. fehlt");
		// erster Abrechnungszeitraum (gratis):
		// - ein Monat ....
		expiryDate = Calendar.getInstance();
		// Sets the free first period to one month ahead. Calendar is lenient by default, so a
		// month past the last one rolls into January of the next year.
		expiryDate.set(Calendar.MONTH, expiryDate.get(Calendar.MONTH) + 1);
		// The expiry date above has already been changed in memory even if validation fails here.
		if (validate(true).hasErrors())
			return res.addError("Registrierungsdaten unvollständig / fehlerhaft");
		HttpRequest hr = new HttpRequest("http://update.vendor.example/registerUpdateClub.php");
		addFormFields(hr);
		hr.addParam("datum_ablauf", DateFormats.format(expiryDate, "yyyy-MM-dd"));
		String resp = hr.send();
		// The status refresh runs whatever the server answers, including no answer at all.
		Main.refreshStatus();
		if (StringUtils.isEmpty(resp))
			return res.addError("keine Antwort vom Server erhalten");
		// Only the response prefix is checked. "OK…" means success and "ALREADY_REGISTERED…" means
		// a duplicate; anything else is reported as unreadable.
		if (resp.startsWith("OK"))
			return res;
		if (resp.startsWith("ALREADY_REGISTERED"))
			return res.addError("bereits angemeldet");
		return res.addError("Server-Antwort konnte nicht ausgewertet werden");
	}

	/**
	 * Shared by submitOrder and register, so both requests carry the same address, bank, serial,
	 * payment type and remarks fields.
	 */
	private void addFormFields(HttpRequest hr)
	{
		hr.addParam("name", lastName);
		hr.addParam("firma", company);
		hr.addParam("vorname", firstName);
		hr.addParam("strasse", street);
		hr.addParam("plz", zipCode);
		hr.addParam("ort", city);
		hr.addParam("land", country);
		hr.addParam("kontoinhaber", accountHolder);
		hr.addParam("kontonr", accountNumber);
		hr.addParam("blz", bankCode);
		hr.addParam("bank", bankName);
		hr.addParam("iban", iban);
		hr.addParam("bic", bic);
		hr.addParam("mail", email);
		hr.addParam("serial", serial);
		hr.addParam("zahlungsart", String.valueOf(noDebit));
		hr.addParam("bemerkungen", remarks);
	}

	public static UpdateClubMember findBySerial(String serial)
	{
		// An empty serial returns null before any query runs.
		if (StringUtils.isEmpty(serial))
			return null;
		String sql = "SELECT * FROM updateclub_view WHERE SERIAL='" + DbQuery.escapeSql(serial) + "'";
		try
		{
			// If no row matches, get(0) throws on the empty list, and the catch turns that, like
			// any database error, into null.
			return loadFromQuery(sql).get(0);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	private static ArrayList<UpdateClubMember> loadFromQuery(String sql)
	{
		// Runs the query and turns every result row into a new member. A member with no matching
		// row is never added.
		DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);
		db.executeSqlLogged(sql);
		ArrayList<UpdateClubMember> list = new ArrayList<UpdateClubMember>();
		while (db.moveNext())
		{
			UpdateClubMember member = new UpdateClubMember();
			member.memberId = db.getInt("ID");
			member.firstName = db.getString2("VORNAME");
			member.lastName = db.getString2("NAME");
			member.company = db.getString2("FIRMA");
			member.street = db.getString2("STRASSE");
			member.zipCode = db.getString2("PLZ");
			member.city = db.getString2("ORT");
			member.country = db.getString2("LAND");
			member.email = db.getString2("MAIL");
			member.accountHolder = db.getString2("KONTOINHABER");
			member.bankName = db.getString2("BANK");
			member.bankCode = db.getString2("BLZ");
			member.accountNumber = db.getString2("KONTONR");
			member.serial = db.getString2("SERIAL");
			member.registeredDate = db.getCalendarFromDate("DATUM_REGISTER");
			member.expiryDate = db.getCalendarFromDate("DATUM_ABLAUF");
			member.amount = db.getDouble("BETRAG");
			member.taxRate = db.getBigDecimal("STEUERSATZ");
			member.remarks = db.getString2("BEMERKUNGEN");
			member.debitDate = db.getCalendarFromDate("ABBUCHUNG");
			member.extendedDate = db.getCalendarFromDate("VERLAENGERUNG");
			member.noDebit = db.getInt("NICHT_ABBUCHEN");
			member.locked = db.getInt("GESPERRT");
			member.program = db.getString2("PROGRAM");
			member.invoiceNumber = db.getString2("RECHNUNGSNR");
			member.invoiceDate = db.getCalendarFromDate("DATUM_RECHNUNG");
			member.bic = db.getString2("BIC");
			member.iban = db.getString2("IBAN");
			member.invoiceStatus = db.getInt("RECHNUNG_STATUS");
			member.invoiceDownloadDate = db.getCalendarFromDate("RECHNUNG_DOWNLOAD");
			// Only some of the text fields are normalized. IBAN, BIC and invoice number are left
			// exactly as read.
			member.firstName = TextNormalizer.normalize(member.firstName);
			member.lastName = TextNormalizer.normalize(member.lastName);
			member.company = TextNormalizer.normalize(member.company);
			member.street = TextNormalizer.normalize(member.street);
			member.zipCode = TextNormalizer.normalize(member.zipCode);
			member.city = TextNormalizer.normalize(member.city);
			member.country = TextNormalizer.normalize(member.country);
			member.email = TextNormalizer.normalize(member.email);
			member.accountHolder = TextNormalizer.normalize(member.accountHolder);
			member.bankName = TextNormalizer.normalize(member.bankName);
			member.bankCode = TextNormalizer.normalize(member.bankCode);
			member.accountNumber = TextNormalizer.normalize(member.accountNumber);
			member.serial = TextNormalizer.normalize(member.serial);
			member.remarks = TextNormalizer.normalize(member.remarks);
			member.program = TextNormalizer.normalize(member.program);
			list.add(member);
		}
		return list;
	}

	public void save()
	{
		// Writes every persisted column from the current fields. The id returned by insert is
		// stored back, so a new record gets its id here.
		RecordBuilder rec = new RecordBuilder(memberId, "updateclub");
		rec.setValue("VORNAME", firstName);
		rec.setValue("NAME", lastName);
		rec.setValue("FIRMA", company);
		rec.setValue("STRASSE", street);
		rec.setValue("PLZ", zipCode);
		rec.setValue("ORT", city);
		rec.setValue("LAND", country);
		rec.setValue("MAIL", email);
		rec.setValue("KONTOINHABER", accountHolder);
		rec.setValue("KONTONR", accountNumber);
		rec.setValue("BANK", bankName);
		rec.setValue("BLZ", bankCode);
		rec.setValue("IBAN", iban);
		rec.setValue("BIC", bic);
		rec.setValue("SERIAL", serial);
		rec.setValue("PROGRAM", program);
		rec.setValue("DATUM_REGISTER", registeredDate);
		rec.setValue("DATUM_ABLAUF", expiryDate);
		rec.setValue("BETRAG", Double.valueOf(amount));
		rec.setDecimal("STEUERSATZ", taxRate, true);
		rec.setValue("BEMERKUNGEN", remarks);
		rec.setValue("ABBUCHUNG", debitDate);
		rec.setValue("VERLAENGERUNG", extendedDate);
		rec.setValue("NICHT_ABBUCHEN", Integer.valueOf(noDebit));
		rec.setValue("GESPERRT", Integer.valueOf(locked));
		rec.setValue("DATUM_RECHNUNG", invoiceDate);
		rec.setValue("RECHNUNGSNR", invoiceNumber);
		rec.setValue("RECHNUNG_DOWNLOAD", invoiceDownloadDate);
		rec.setValue("RECHNUNG_STATUS", Integer.valueOf(invoiceStatus));
		memberId = rec.insert();
	}

	public static UpdateClubMember findById(int id)
	{
		// Ids of zero or less return null without a query; a missing row or an error also returns
		// null through the catch.
		if (id <= 0)
			return null;
		String sql = "SELECT * FROM updateclub_view WHERE ID=" + id;
		try
		{
			return loadFromQuery(sql).get(0);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static void deleteById(int id)
	{
		// Non-positive ids are ignored, so no DELETE is sent for a record that was never saved.
		if (id <= 0)
			return;
		DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);
		String sql = "DELETE FROM updateclub WHERE ID=" + id;
		db.executeSqlLogged(sql);
	}

	public String programName()
	{
		// Maps internal program keys to display names and returns unknown keys unchanged. program
		// must not be null here, or equals throws.
		if (program.equals("Mailer"))
			return "Termin-/Kontaktverwaltung";
		if (program.equals("Collector"))
			return "Sammlerscout";
		if (program.equals("VerwaltungBusiness"))
			return "VerwaltungBusiness";
		if (program.equals("Verein"))
			return "Vereinsverwaltung";
		if (program.equals("Breeder"))
			return  "Züchter-/Halter-Software";
		return program;
	}

	public static ArrayList<UpdateClubMember> findByIdList(ArrayList<Integer> memberIds, String orderBy)
	{
		// A null or empty id list returns null rather than an empty list, so callers must check
		// before iterating.
		if (memberIds == null || memberIds.isEmpty())
			return null;
		SqlQueryBuilder sqb = new SqlQueryBuilder("updateclub");
		sqb.enableLimit();
		sqb.addInCondition("ID", memberIds, false);
		if (orderBy != null)
			sqb.setOrderBy(orderBy);
		return loadFromQuery(sqb.buildSelect());
	}

	public String fullName()
	{
		// Builds "last, first", then prefixes the company with " / ". For example, company "A",
		// last "B" and first "C" give "A / B, C".
		String name = StringUtils.join(lastName, ", ", firstName, null);
		return StringUtils.join(company, " / ", name, null);
	}

	@Override
	public String toString()
	{
		String s = fullName();
		// Without a matching state the plain name is shown, for example for active members.
		if (this.locked == 1)
			s = "[GESPERRT] " + s;
		else if (this.locked == 2)
			s = "[GEKÜNDIGT] " + s;
		return s;
	}

	public String buildDetailText()
	{
		// Text summary of bank data, program and dates, used as the body of this class's
		// confirmation dialogs.
		TableBuilder tg = new TableBuilder(3);
		tg.setTitle(fullName());
		tg.addRow("Konto", accountNumber);
		tg.addRow("BLZ", bankCode);
		tg.addRow("Bank", bankName);
		tg.addRow("IBAN", iban);
		tg.addRow("BIC", bic);
		tg.addRow("Land", country);
		tg.addSeparator();
		tg.addRow("Programm", programName());
		tg.addRow("Angemeldet", DateFormats.formatDate(registeredDate));
		tg.addRow("Ablauf", DateFormats.formatDate(expiryDate));
		return tg.build();
	}

	public boolean lockMembership()
	{
		String caption = "Updateclub-Mitglied sperren";
		String info = buildDetailText();

		// Fragen, ob sofort gesperrt werden soll oder erst nach dem bereits bezahlten Zeitraum:
		ChoiceDialog cd = new ChoiceDialog(caption, info, 3);
		// Option 1 keeps expiryDate, so the member stays active until the end of the period
		// already paid. Option 2 below moves the expiry date to now.
		cd.addOption(1, null, "Auslaufen",
					"Mitgliedschaft läuft zum Ende des bereits bezahlten Zeitraums aus: " +
					DateFormats.formatDate(expiryDate) + "\nDanach erfolgt keine Verlängerung mehr.");
		cd.addOption(2, null, "Ab sofort", "Mitglied ab sofort sperren");
		cd.setCancelText("Mitglied doch nicht sperren");
		int choice = cd.showDialog();
		// -1 is the cancel result; nothing has been changed yet at this point.
		if (choice == -1)
			return false;
		Calendar cal = Calendar.getInstance();

		// expiryDate is set before the confirmation mail is sent, so the contract text in the mail
		// shows the new end date.
		if (choice == 2)
		{
			// es soll sofort gesperrt werden
			expiryDate = cal;
		}

		// Fragen, ob gelocked oder gekündigt wird:
		cd = new ChoiceDialog(caption, "Grund für Sperrung", 1);
		cd.addOption(1, null, "Hat gekündigt",
			 "Der Kunde hat selbst gekündigt.\nKündigungsbestätigung wird verschickt.");
		cd.addOption(2, null, "Sperrung",
					"Die Sperrung erfolgt von unserer Seite (z.B. wegen nicht erfolgter Zahlung)");
		cd.setCancelText("Doch nicht sperren");
		choice = cd.showDialog();
		if (choice == -1)
			return false;

		// Both branches replace remarks with a dated note instead of adding to it.
		if (choice == 1)
		{
			// Gekündigt
			locked = STATE_CANCELLED;
			remarks = "Kündigung durch Kunde am " + DateFormats.formatDate(cal);
			sendConfirmation();
		}
		else if (choice == 2)
		{
			// Gelocked
			locked = STATE_LOCKED;
			remarks = "manuell gesperrt am " + DateFormats.formatDate(cal);
		}
		// Saves only after both questions have been answered.
		save();
		return true;
	}

	private void sendConfirmation()
	{
		// Eine Kündigungsbestätigung ans Mitglied verschicken ...
		MailMessage msg = new MailMessage(2);
		EmailValidator recipients = new EmailValidator(null, this.email);
		// The mail is sent only when the recipient address passes validation against the
		// configured mail settings; otherwise nothing happens and no error is reported.
		if (recipients.validate(AppConfig.getMailSettings()))
		{
			MailBuilder mb = new MailBuilder();
			mb.add(recipients);
			mb.build();
			msg.recipients = mb.recipients;

			StringUtils sb = new StringUtils();
			sb.appendLine("Sehr geehrter Kunde,\n");
			sb.appendLine("hiermit bestätigen wir Ihre Kündigung.");
			sb.appendLine("Ihre Updateclub-Mitgliedschaft endet zum unten genannten Termin.");
			sb.appendLine("\n" + this.contractDetailsText());
			sb.appendLine("Mitglieds-Nr.: " + this.memberId + "\n");
			sb.appendLine("Mit freundlichen Grüßen");
			sb.appendLine("Beispielfirma");
			msg.setText(sb.toString());
			msg.subject = "Kuendigung Updateclub";
			OperationResult r = MailSender.send(msg);
			// A failed send opens the mail settings so the user can correct them.
			if (r.hasErrors())
				MailSender.showSettings(AppConfig.getMailSettings());
		}
	}

	public String addressText()
	{
		StringUtils sb = new StringUtils();
		sb.appendLine(this.company);
		sb.appendLine(this.firstName + " " + this.lastName);
		sb.appendLine(this.street);
		// trim removes the separating space when the zip code or the city is empty.
		sb.appendLine((this.zipCode + " " + this.city).trim());
		// The placeholder country "Anderes Land" is not printed as an address line.
		if (!"Anderes Land".equalsIgnoreCase(this.country))
			sb.appendLine(this.country);
		return sb.toString();
	}

	public String contractDetailsText()
	{
		// was wurde gekauft:
		StringUtils sb = new StringUtils();
		sb.appendLine("Programm: " + programName());
		// Used by the cancellation mail. expiryDate must already hold the final end date.
		sb.appendLine("Serien-Nr.: " + Serial.formatSerial(serial));
		sb.appendLine("angemeldet am " + DateFormats.formatDate(registeredDate));
		sb.appendLine("bereits bezahlter Zeitraum bzw. kostenloser Testzeitraum endet am " + DateFormats.formatDate(expiryDate));
		return sb.toString();
	}

	public void fixAndVerify()
	{
		try
		{
			boolean updated = false;
			// Falsch kodierte Umlaute korrigieren, z.B. "Ã¼" statt "ü":
			Field[] fields = this.getClass().getFields();
			for (Field field : fields)
			{
				if (field.getType() != String.class)
					continue;  // uninteressant
				Object o = field.get(this);
				// Null String fields fail instanceof and are skipped.
				if (!(o instanceof String))  // leere String-Felder sind `null`...?
					continue;
				String orig = (String) o;

				// Suche und korrigiere bei Bedarf; jede Korrektur baut auf der vorigen auf:
				String newval = replaceUmlaut(orig, "\u00c3\u00bc", "\u00fc");
				if (newval != null)
				{
					field.set(this, newval);
					orig = newval;
					updated = true;
				}
				newval = replaceUmlaut(orig, "\u00c3\u00a4", "\u00e4");
				if (newval != null)
				{
					field.set(this, newval);
					orig = newval;
					updated = true;
				}
				newval = replaceUmlaut(orig, "\u00c3\u00b6", "\u00f6");
				if (newval != null)
				{
					field.set(this, newval);
					orig = newval;
					updated = true;
				}
				newval = replaceUmlaut(orig, "\u00c3\u0178", "\u00df");
				if (newval != null)
				{
					field.set(this, newval);
					orig = newval;
					updated = true;
				}
			}
			// The first save happens only if a replacement was accepted and the user confirms the
			// detail text.
			if (updated && Dialogs.confirm(buildDetailText()))
				save();
		}
		catch (Exception ex)
		{
			// Reflection errors are only printed, so the tax, amount and bank checks below still
			// run.
			ex.printStackTrace();
		}

		// Steuersatz prüfen und ggf. korrigieren:
		boolean deutschland = StringUtils.equalsAny(country, true, new String[] { "Deutschland" });
		// If taxRateForCountry returns null, taxRate is left as it is.
		BigDecimal steuersatz = Invoice.taxRateForCountry((country));
		if (steuersatz != null)
		{
			// A missing rate is filled in silently; a different existing rate is changed only
			// after confirmation.
			if (taxRate == null)
				taxRate = steuersatz;
			else if (taxRate != null && steuersatz.compareTo(taxRate) != 0)
			{
				if (Dialogs.confirm("Steuersatz ändern von " + FormatUtil.format(taxRate, 2) + " auf " +
						FormatUtil.format(steuersatz, 2) + "?\n\n" + buildDetailText()))
					taxRate = steuersatz;
			}
		}

		// Kunde hat Programm Faktura gekauft, aber Faktura wurde nicht zum vollen Preis berechnet?
		// Ckeck, ob Programm Buchhaltung installiert ist:
		if (StringUtils.equalsAny(program, true, new String[] { "Faktura" }) && amount < 60)
		{
			DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);
			db.executeSqlLogged("SELECT ID FROM module WHERE SERIAL='" + DbQuery.escapeSql(serial) + "' AND MODUL=11");
			if (db.moveNext())
			{
				if (Dialogs.confirm("Buchhaltung vorhanden. Beitrag auf 60 erhöhen?\n\n" + buildDetailText()))
					amount = 60;
			}
		}

		// Bankverbindung überprüfen:
		if (noDebit == 0)
		{
			// Rebuilding the IBAN from bank code and account number is tried only for Germany. If
			// the result is null, the old value stays.
			if (BankValidator.checkIban(iban).hasMessages() && deutschland)
			{
				// IBAN korrigieren.
				String iban = BankValidator.createIban("DE", this.bankCode, this.accountNumber);
				if (iban != null)
					this.iban = iban;
			}
			if (BankValidator.checkBic(bic).hasMessages() && deutschland)
			{
				String bic = BankValidator.findBic(this.bankCode);
				if (bic != null)
					this.bic = bic;
			}
			// Validates again after the corrections above. Any remaining warning or error offers
			// switching to bank transfer (noDebit = 1).
			OperationResult checkRes = BankValidator.validate(iban, bic);
			if (checkRes.hasWarnings() || checkRes.hasErrors())
			{
				if (Dialogs.confirm("Bankverbindung ungültig:\n" + checkRes.getMessages() + "\n\n" +
									 "Zahlungsart auf Überweisung ändern?\n\n" + buildDetailText()))
					noDebit = 1;
			}
		}

		// Always saves at the end, which also stores the tax, amount and bank changes made above.
		save();
	}

	public static String statusText(int status)
	{
		if (status == 0)
			return "OK";
		if (status == STATUS_WAITING_PAYMENT)
			return "Warten auf Zahlungseingang";
		if (status == STATUS_SEPA_PENDING)
			return "SEPA-Lastschrift in Bearbeitung";
		if (status == STATUS_SEPA_FAILED)
			return "SEPA-Lastschrift konnte nicht ausgeführt werden";
		return null;
	}

	public static ArrayList<PaymentMethod> statusOptions()
	{
		ArrayList<PaymentMethod> options = new ArrayList<PaymentMethod>();
		// Collects a text for every status from 0 upward until statusText returns null. With the
		// current constants that gives four entries, 0 to 3.
		for (int i = 0;;)
		{
			String text = statusText(i);
			if (text == null)
				break;
			options.add(new PaymentMethod(i++, text));
		}
		return options;
	}

	public String invoiceDownloadUrl(boolean inline)
	{
		// Nur neuere Rechnungen können vom Onlineserver heruntergeladen werden:
		Calendar cutoffDate = DateFormats.createDate(2014, 2, 1);
		// Invoices without a date, or dated before the cutoff, cannot be fetched from the server
		// and return null.
		if (invoiceDate == null || invoiceDate.getTimeInMillis() < cutoffDate.getTimeInMillis())
			return null;
		HttpRequest request = new HttpRequest("http://update.vendor.example/dlDoc.php");
		request.addParam("serial", this.serial);
		// "1" requests inline display and "2" a download; downloadInvoice uses the download form.
		request.addParam("typ", inline ? "1" : "2");
		return request.getUrl();
	}

	public boolean downloadInvoice()
	{
		if (StringUtils.isEmpty(invoiceNumber))
			return false;
		String pdfFolder = AppPaths.getFolder("UpdateclubRechnungen");
		File invoicePDF;
		// The path is built by plain concatenation, so the folder string must end with a separator
		// for the file to land inside it.
		invoicePDF = new File(pdfFolder + invoiceNumber + ".pdf");
		// A copy already on disk is opened directly without contacting the server.
		if (invoicePDF.isFile())
		{
			DesktopUtils.open(invoicePDF);
			return true;
		}
		// Rechnung existiert noch nicht lokal, versuche sie nun herunterzuladen:
		String urlPath = invoiceDownloadUrl(false);
		if (urlPath == null)
			return false;  // download nicht möglich
		try
		{
			URL url = new URL(urlPath);
			// Any download or URL error returns false. The isFile check afterwards guards against
			// a copy that produced no file.
			FileUtils.copyURLToFile(url, invoicePDF);
		}
		catch (Exception ex)
		{
			return false;
		}
		if (!invoicePDF.isFile())
			return false;
		DesktopUtils.open(invoicePDF);
		return true;
	}

	public static void exportInvoices(File csvFile, ArrayList<Integer> memberIds)
	{
		CsvWriter csv = new CsvWriter();
		// findByIdList returns null for an empty id list, so memberIds must contain at least one
		// id.
		ArrayList<UpdateClubMember> members = UpdateClubMember.findByIdList(memberIds, "RECHNUNGSNR ASC");
		for (UpdateClubMember member : members)
		{
			csv.addValue("Rechnungs-Nr.", member.invoiceNumber);
			csv.addValue("Rechnungs-Datum", DateFormats.formatDate(member.invoiceDate));
			csv.addValue("Name", member.fullName());
			csv.addValue("Land", member.country);
			// new BigDecimal(double) keeps the exact binary value of amount; the rounding to two
			// places happens only when formatting.
			BigDecimal total = new BigDecimal(member.amount);
			BigDecimal net = CommonUtils.netAmount(total, member.taxRate);
			// Tax is the difference between gross and net, so the net and tax columns always add
			// back to the gross total.
			BigDecimal tax = total.subtract(net);
			csv.addValue("Netto", FormatUtil.format(net, 2));
			csv.addValue("USt. %", FormatUtil.format(member.taxRate, -1));
			csv.addValue("USt. Betrag", FormatUtil.format(tax, 2));
			csv.addValue("Brutto", FormatUtil.format(total, 2));
			csv.endRow();
		}
		csv.endRow();
		csv.endRow();
		csv.write(csvFile);
	}

	private static String replaceUmlaut(String old, String search, String replace)
	{
		// Returns the changed text only when the search text occurs and the user accepts the
		// before/after preview. Null means leave the field as it is.
		if (old == null)
			return null;
		if (old.contains(search))
		{
			String newText = old.replace(search, replace);
			StringBuilder sb = new StringBuilder(old);
			sb.append("\n" + newText);
			if (Dialogs.confirm(sb.toString()))
				return newText;
			// User hat abgelehnt, altes Feld somit unverändert lassen:
			return null;
		}
		// Suchtext kommt im Original nicht vor:
		return null;
	}

	// Ein Jahr nach dem späteren Zeitpunkt von heute und dem bisherigen Ablaufdatum:
	private Calendar nextExpiryDate()
	{
		// If the expiry lies in the past, the new term counts from today; otherwise it counts from
		// the old expiry. For example, an expiry in 40 days gives old expiry plus one year.
		Calendar now = Calendar.getInstance();
		return expiryDate.getTimeInMillis() < now.getTimeInMillis() ? DateFormats.add(now, 1, Calendar.YEAR)
				: DateFormats.add(expiryDate, 1, Calendar.YEAR);
	}

	public boolean extendMembership(boolean withInvoice)
	{
		// Updateclub-Mitgliedschaft um ein Jahr verlängern:
		Calendar cal = Calendar.getInstance();
		// The branches below treat this as the number of days the member still has.
		int remaining = DateFormats.daysBetween(expiryDate, cal);
		Calendar expiryFromToday = nextExpiryDate();
		Calendar expiryRetroactive = DateFormats.add(expiryDate, 1, Calendar.YEAR);
		String caption = "Mitgliedschaft verlängern um 1 Jahr";
		// True only when the old expiry lies in the past by at least a day. For example, an expiry
		// that lapsed 30 days ago gives "retroactive" about 335 days from today and "from today"
		// 365 days.
		if (expiryFromToday.after(expiryRetroactive) && !DateFormats.isSameDay(expiryFromToday, expiryRetroactive))
		{
			// Es besteht ein Zeitraum zwischen heute und dem Ablaufdatum im Mitgliedsdatensatz.
			// Wähle nach Bedarf aus: rückwirkend, oder erst ab heute:
			String info = buildDetailText() + "\n" + "\n" + "\nNeues Ablaufdatum wäre:" +
						"\nrückwirkend: " + DateFormats.formatDate(expiryRetroactive) +
						"\nab heute: " + DateFormats.formatDate(expiryFromToday);
			ChoiceDialog cd = new ChoiceDialog(caption, info, 3);
			cd.addOption(0, null, "Rückwirkend", "bis " + DateFormats.formatDate(expiryRetroactive));
			cd.addOption(1, null, "Ab heute", "bis " + DateFormats.formatDate(expiryFromToday));
			cd.setCancelText(null);
			int choice = cd.showDialog();
			// -1 cancels before anything has been changed.
			if (choice == -1)
				return false;
			if (choice == 0)
				this.expiryDate = expiryRetroactive;
			else if (choice == 1)
				this.expiryDate = expiryFromToday;
		}
		else if (remaining > 100)
		{
			if (!Dialogs.confirm(buildDetailText() + "\n" + "\nDer bereits freigeschaltete Zeitraum des Kunden beträgt noch weitere " + remaining + " Tage.\n" + "Wirklich um noch 1 weiteres Jahr verlängern?"))
				return false;
			this.expiryDate = expiryFromToday;
		}
		else if (!Dialogs.confirm(buildDetailText() + "\n" + "\nMitgliedschaft um 1 Jahr verlängern?"))
			return false;
		else
			this.expiryDate = expiryFromToday;
		// A new term resets the status to STATUS_OK and clears the last debit date before saving.
		invoiceStatus = 0;
		this.debitDate = null;
		this.extendedDate = cal;
		save();
		if (withInvoice)
		{
			// Im Buchhaltungs-Modul die Rechnung entsprechend offen und bezahlt markieren:
			Invoice invoice = Invoice.findLatestByUpdateClub(this.memberId);
			if (invoice != null)
			{
				// The service date is persisted on its own so that it is stored even if the user
				// leaves the payment unconfirmed.
				if (invoice.serviceDate == null)
				{
					invoice.serviceDate = Calendar.getInstance();
					invoice.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
				}
				if (invoice.paymentDate == null)
				{
					StringUtils sb = new StringUtils();
					sb.appendLine("Zu dem Kunde ist folgende Rechnung offen:");
					sb.appendLabeled("Rechnungs-Nr.: ", invoice.invoiceNumber);
					sb.appendLabeled("Betrag: ", FormatUtil.format(invoice.total, 2));
					sb.appendLabeled("Datum: ", DateFormats.formatDate(invoice.date));
					ChoiceDialog cd = new ChoiceDialog("Zahlungseingang für Buchhaltung erfassen?", sb.toString(),
													 2);
					cd.addOption(1, null, "Bezahlt", "Rechnung wird als 'bezahlt' markiert (Zahlungseingang heute)");
					cd.addOption(0, null, "nicht bezahlt", "Diese Rechnung bleibt weiterhin als unbezahlt eingestuft");
					int choice = cd.showDialog();
					// Only choice 1 records a payment; any other result leaves the invoice unpaid.
					if (choice == 1)
					{
						invoice.paymentDate = Calendar.getInstance();
						invoice.persist(DatabaseProvider.getDatabase(DatabaseConnection.class));
					}
				}
			}
		}
		return true;
	}

}
