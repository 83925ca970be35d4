/*
 * Builds a SEPA direct-debit file in pain.008.001.02 XML from creditor fields set directly on the
 * object and from debits passed in one by one. addTransaction validates each debit and stores a
 * normalized copy, so the list holds only debits that passed, while each rejection leaves a
 * warning in the shared result. write checks the creditor data, builds the whole DOM in memory in
 * createXml and writes it in one step. Free texts go through toSepaText and identifiers through
 * toSepaId, which reduce them to the SEPA character set before lengths are checked or cut.
 */
package Tools.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SEPA-Lastschriftdatei (Basislastschrift CORE, Folgelastschriften RCUR) im Format
 * ISO 20022 pain.008.001.02.
 * <p>
 * Ablauf: Glaeubigerdaten setzen, Lastschriften mit {@link #createTransaction()} anlegen,
 * fuellen und mit {@link #addTransaction(SepaTransaction)} uebernehmen, dann
 * {@link #write(File)}. Fehler beim Schreiben und abgelehnte Lastschriften stehen in
 * {@link #getResult()}.
 */
public final class SepaDocument {

    /**
     * Every element is created in this namespace through add, so the root's default namespace
     * covers the whole tree.
     */
    private static final String NAMESPACE = "urn:iso:std:iso:20022:tech:xsd:pain.008.001.02";
    /**
     * Upper limit for one debit: nine integer digits and two decimals.
     */
    private static final BigDecimal MAX_AMOUNT = new BigDecimal("999999999.99");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Name des Glaeubigers (Zahlungsempfaenger) */
    public String creditorName;
    /** BIC des Glaeubigers */
    public String creditorBic;
    /** IBAN des Glaeubigers */
    public String creditorIban;
    /** Glaeubiger-Identifikationsnummer, z.B. DE98ZZZ09999999999 */
    public String creditorId;
    /** Kennung der Datei, hoechstens 35 Zeichen; leer = aus Datum und Uhrzeit gebildet */
    public String messageId;

    /**
     * Holds only the copies made in addTransaction, with compacted IBAN and BIC and the amount at
     * scale 2; createXml and getTotal rely on that.
     */
    private final ArrayList<SepaTransaction> transactions = new ArrayList<>();
    /**
     * Collects messages over the object's whole life: rejections from addTransaction and failures
     * from write are appended and never cleared.
     */
    private final OperationResult result = new OperationResult();

    /** neue leere Lastschrift, noch nicht in die Datei uebernommen */
    public SepaTransaction createTransaction() {
        return new SepaTransaction();
    }

    /**
     * Prueft eine Lastschrift und uebernimmt sie, wenn es keine Fehler gibt. Uebernommen
     * wird eine Kopie: spaetere Aenderungen an t wirken nicht auf die Datei. Eine
     * abgelehnte Lastschrift wird als Hinweis in {@link #getResult()} vermerkt.
     *
     * @return Ergebnis der Pruefung
     */
    public OperationResult addTransaction(SepaTransaction t) {
        // Per-call result for the caller; only a one-line summary of it goes into the shared
        // result, and only on rejection.
        OperationResult check = new OperationResult();
        if (t == null) {
            check.addError("Keine Lastschrift angegeben");
            result.addWarning("Lastschrift nicht übernommen: keine Lastschrift angegeben");
            return check;
        }
        // The IBAN is always checked, the BIC only when it is not blank after removing whitespace,
        // because an empty BIC is allowed and is written as NOTPROVIDED.
        check.addAll(BankValidator.checkIban(t.iban));
        if (!compact(t.bic).isEmpty()) {
            check.addAll(BankValidator.checkBic(t.bic));
        }
        if (t.amount == null || t.amount.signum() <= 0) {
            check.addError("Betrag muss größer als 0 sein");
        } else if (t.amount.stripTrailingZeros().scale() > 2) {
            check.addError("Betrag hat mehr als 2 Nachkommastellen: " + t.amount.toPlainString());
        } else if (t.amount.compareTo(MAX_AMOUNT) > 0) {
            check.addError("Betrag zu groß: " + t.amount.toPlainString());
        }
        // The name is tested after conversion, so a name made only of characters outside the SEPA
        // set counts as missing.
        if (debtorName(t).isEmpty()) {
            check.addError("Name des Zahlungspflichtigen fehlt");
        }
        // ohne eigene Mandatsreferenz gilt die Referenz der Lastschrift (z.B. Rechnungs-Nr.)
        String mandateReference = t.mandateReference == null || t.mandateReference.isEmpty() ? t.reference : t.mandateReference;
        // Length is measured on the converted text, since that is what gets written; umlauts
        // expand, so 34 input characters with one ä become 35.
        String mandate = toSepaText(mandateReference);
        if (mandate.isEmpty()) {
            check.addError("Mandatsreferenz fehlt");
        } else if (mandate.length() > 35) {
            check.addError("Mandatsreferenz länger als 35 Zeichen: " + mandate);
        }
        // An over-long reference or purpose only warns, because createXml cuts them to 35 and 140
        // characters and the debit can still be used.
        if (toSepaText(t.reference).length() > 35) {
            check.addWarning("Referenz wird auf 35 Zeichen gekürzt: " + toSepaText(t.reference));
        }
        if (toSepaText(t.purpose).length() > 140) {
            check.addWarning("Verwendungszweck wird auf 140 Zeichen gekürzt");
        }
        if (check.hasErrors()) {
            // The summary puts all messages of this check on one line joined by semicolons, so the
            // shared result keeps one entry per rejected debit.
            String ref = toSepaText(t.reference);
            result.addWarning("Lastschrift " + (ref.isEmpty() ? "ohne Referenz" : ref) + " nicht übernommen: "
                    + check.getMessages().replace("\n", "; "));
            return check;
        }
        // The copy is built field by field and the Calendar is cloned, so later changes to t
        // cannot reach the stored debit; the resolved mandate reference is stored, so createXml
        // needs no fallback.
        SepaTransaction copy = new SepaTransaction();
        copy.bic = compact(t.bic);
        copy.iban = compact(t.iban);
        copy.debtorName = t.debtorName;
        copy.accountHolder = t.accountHolder;
        copy.reference = t.reference;
        copy.mandateReference = mandateReference;
        copy.purpose = t.purpose;
        copy.invoiceNumber = t.invoiceNumber;
        // Turns e.g. 12.5 into 12.50 so InstdAmt and the control sum always show two decimals.
        copy.amount = t.amount.setScale(2);
        copy.date = t.date == null ? null : (Calendar) t.date.clone();
        transactions.add(copy);
        return check;
    }

    /**
     * Prueft die Glaeubigerdaten und schreibt die Datei (UTF-8). Bei Fehlern wird nichts
     * geschrieben; die Fehler stehen in {@link #getResult()}.
     *
     * @return true, wenn die Datei geschrieben wurde
     */
    public boolean write(File file) {
        // All creditor checks run before any return so every problem is reported together.
        OperationResult check = new OperationResult();
        if (file == null) {
            check.addError("Keine Datei angegeben");
        }
        if (toSepaText(creditorName).isEmpty()) {
            check.addError("Name des Gläubigers fehlt");
        }
        // IBAN and BIC problems are folded into one error each with a prefix, so they can be told
        // apart from debit messages; unlike for debits, the creditor BIC is required.
        OperationResult iban = BankValidator.checkIban(creditorIban);
        if (iban.hasErrors()) {
            check.addError("Gläubiger: " + iban.getMessages());
        }
        OperationResult bic = BankValidator.checkBic(creditorBic);
        if (bic.hasErrors()) {
            check.addError("Gläubiger: " + bic.getMessages());
        }
        // For the creditor identifier only presence is checked; it is written compacted but
        // otherwise as given.
        if (compact(creditorId).isEmpty()) {
            check.addError("Gläubiger-Identifikationsnummer fehlt");
        }
        if (transactions.isEmpty()) {
            check.addError("Keine Lastschriften vorhanden");
        }
        // On any error the file is not touched.
        if (check.hasErrors()) {
            result.addAll(check);
            return false;
        }
        try {
            // The XML is finished in memory before writing, so a build failure writes nothing;
            // Files.write then creates or overwrites the file.
            byte[] xml = createXml();
            Files.write(file.toPath(), xml);
            return true;
        } catch (IOException e) {
            result.addError("SEPA-Datei " + file + " konnte nicht geschrieben werden: " + e.getMessage());
        } catch (ParserConfigurationException | TransformerException e) {
            result.addError("SEPA-Datei konnte nicht erstellt werden: " + e.getMessage());
        }
        return false;
    }

    /** Fehler beim Schreiben und Hinweise auf abgelehnte Lastschriften */
    public OperationResult getResult() {
        return result;
    }

    /** Anzahl der uebernommenen Lastschriften */
    public int getCount() {
        return transactions.size();
    }

    /** Summe der uebernommenen Lastschriften mit 2 Nachkommastellen */
    public BigDecimal getTotal() {
        // Starting at scale 2 makes an empty list give 0.00 rather than 0; since every stored
        // amount has scale 2, the sum keeps scale 2.
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (SepaTransaction t : transactions) {
            total = total.add(t.amount);
        }
        return total;
    }

    /** baut das XML-Dokument auf */
    private byte[] createXml() throws ParserConfigurationException, TransformerException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().newDocument();
        doc.setXmlStandalone(true);

        // One timestamp serves both the fallback message id and CreDtTm, so they match.
        LocalDateTime now = LocalDateTime.now();
        // An empty or fully filtered messageId falls back to SEPA- followed by fourteen digits of
        // date and time.
        String msgId = toSepaId(messageId, 35);
        if (msgId.isEmpty()) {
            msgId = "SEPA-" + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        }
        // Count and sum are written twice, in the group header and in the payment block, because
        // the file holds one single batch.
        String count = String.valueOf(transactions.size());
        String total = getTotal().toPlainString();
        // The creditor name is cut to 70 characters and used for both the initiating party and the
        // creditor.
        String name = cut(toSepaText(creditorName), 70);

        Element root = doc.createElementNS(NAMESPACE, "Document");
        doc.appendChild(root);
        Element initn = add(root, "CstmrDrctDbtInitn");

        Element header = add(initn, "GrpHdr");
        add(header, "MsgId", msgId);
        add(header, "CreDtTm", now.format(DATE_TIME));
        add(header, "NbOfTxs", count);
        add(header, "CtrlSum", total);
        add(add(header, "InitgPty"), "Nm", name);

        Element payment = add(initn, "PmtInf");
        // The message id doubles as the payment information id, as there is exactly one PmtInf.
        add(payment, "PmtInfId", msgId);
        add(payment, "PmtMtd", "DD");
        add(payment, "BtchBookg", "true");
        add(payment, "NbOfTxs", count);
        add(payment, "CtrlSum", total);
        Element type = add(payment, "PmtTpInf");
        add(add(type, "SvcLvl"), "Cd", "SEPA");
        add(add(type, "LclInstrm"), "Cd", "CORE");
        // All debits are sent as CORE recurring debits; nothing here lets a caller choose another
        // sequence type.
        add(type, "SeqTp", "RCUR");
        // The collection date is always two days after today by the system clock, independent of
        // the debits' own dates.
        add(payment, "ReqdColltnDt", LocalDate.now().plusDays(2).format(DATE));
        add(add(payment, "Cdtr"), "Nm", name);
        add(add(add(payment, "CdtrAcct"), "Id"), "IBAN", compact(creditorIban));
        add(add(add(payment, "CdtrAgt"), "FinInstnId"), "BIC", compact(creditorBic));
        add(payment, "ChrgBr", "SLEV");
        // The creditor identifier goes in as a private id whose proprietary scheme name is SEPA.
        Element other = add(add(add(add(payment, "CdtrSchmeId"), "Id"), "PrvtId"), "Othr");
        add(other, "Id", compact(creditorId));
        add(add(other, "SchmeNm"), "Prtry", "SEPA");

        for (SepaTransaction t : transactions) {
            Element tx = add(payment, "DrctDbtTxInf");
            // A missing reference becomes NOTPROVIDED; the mandate id needs no such fallback
            // because addTransaction rejects an empty one.
            String ref = toSepaId(t.reference, 35);
            add(add(tx, "PmtId"), "EndToEndId", ref.isEmpty() ? "NOTPROVIDED" : ref);
            add(tx, "InstdAmt", t.amount.toPlainString()).setAttribute("Ccy", "EUR");
            Element mandate = add(add(tx, "DrctDbtTx"), "MndtRltdInf");
            add(mandate, "MndtId", toSepaId(t.mandateReference, 35));
            // The debit's date is the mandate signature date, or today when it is null.
            add(mandate, "DtOfSgntr", formatDate(t.date));
            Element agent = add(add(tx, "DbtrAgt"), "FinInstnId");
            // t.bic was compacted in the copy and is never null, so isEmpty covers both a missing
            // and a blank BIC.
            if (t.bic.isEmpty()) {
                add(add(agent, "Othr"), "Id", "NOTPROVIDED");
            } else {
                add(agent, "BIC", t.bic);
            }
            add(add(tx, "Dbtr"), "Nm", cut(debtorName(t), 70));
            add(add(add(tx, "DbtrAcct"), "Id"), "IBAN", t.iban);
            // RmtInf is left out entirely when the purpose is empty after conversion.
            String purpose = cut(toSepaText(t.purpose), 140);
            if (!purpose.isEmpty()) {
                add(add(tx, "RmtInf"), "Ustrd", purpose);
            }
        }

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // The transformer's own declaration is suppressed because one is written by hand below;
        // otherwise the output would carry two.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Sets the indentation to two spaces per level.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // eigene Deklaration, damit das Wurzelelement in einer neuen Zeile beginnt
        out.writeBytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes(StandardCharsets.UTF_8));
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    /** haengt ein leeres Element an */
    private static Element add(Element parent, String name) {
        // Children are appended in call order, which is what gives the schema's element order in
        // createXml.
        Element element = parent.getOwnerDocument().createElementNS(NAMESPACE, name);
        parent.appendChild(element);
        return element;
    }

    /** haengt ein Element mit Text an; das Escaping uebernimmt der Transformer */
    private static Element add(Element parent, String name, String text) {
        Element element = add(parent, name);
        element.setTextContent(text);
        return element;
    }

    /** Datum yyyy-MM-dd in der Zeitzone des Kalenders, heute fuer null */
    private static String formatDate(Calendar date) {
        // Null falls back to today's date in the system's zone.
        if (date == null) {
            return LocalDate.now().format(DATE);
        }
        // Calendar.MONTH counts from 0, hence the +1; reading fields through the Calendar keeps
        // its own time zone, and Locale.ROOT keeps ASCII digits.
        return String.format(Locale.ROOT, "%04d-%02d-%02d", date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
    }

    /** Name des Zahlungspflichtigen: Kontoinhaber, sonst Name; im SEPA-Zeichensatz */
    private static String debtorName(SepaTransaction t) {
        // The account holder wins over debtorName; both are converted, so a holder made only of
        // unsupported characters falls back to the name.
        String holder = toSepaText(t.accountHolder);
        return holder.isEmpty() ? toSepaText(t.debtorName) : holder;
    }

    /** Text ohne Leerraum in Grossbuchstaben (IBAN, BIC), "" fuer null */
    private static String compact(String s) {
        // Removes all whitespace and uppercases, so "de12 3456" becomes "DE123456".
        return s == null ? "" : s.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }

    private static String cut(String s, int max) {
        // Trims after cutting so a cut at a space leaves no trailing blank; the result can then be
        // shorter than max.
        return s.length() > max ? s.substring(0, max).trim() : s;
    }

    /**
     * Kennung (MsgId, EndToEndId, MndtId) im SEPA-Zeichensatz, gekuerzt; ohne "/" am
     * Anfang oder Ende und ohne "//".
     */
    private static String toSepaId(String s, int max) {
        String id = toSepaText(s);
        // Repeats until no doubled slash is left, so "A///B" becomes "A/B".
        while (id.contains("//")) {
            id = id.replace("//", "/");
        }
        // Cuts before stripping edge slashes because a cut can leave a slash at the new end; e.g.
        // "//A//B/" becomes "/A/B/" and then "A/B".
        id = cut(id, max);
        while (id.startsWith("/") || id.endsWith("/")) {
            // Trims after each removal, since a space next to a removed slash would otherwise
            // become the new edge; "/ A" becomes "A".
            id = (id.startsWith("/") ? id.substring(1) : id.substring(0, id.length() - 1)).trim();
        }
        return id;
    }

    /**
     * Wandelt einen Text in den SEPA-Zeichensatz (a-z A-Z 0-9 / - ? : ( ) . , ' + Leerzeichen):
     * Umlaute werden umschrieben (ae, oe, ue, ss), Akzente entfernt, andere Zeichen
     * werden zu Leerzeichen; mehrfache Leerzeichen werden zusammengefasst.
     */
    private static String toSepaText(String s) {
        // Null and empty both give "", which callers use as the test for a missing value.
        if (s == null || s.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Letters that NFD cannot split into base letter and mark are replaced by hand first,
            // e.g. ß to ss and ø to o; umlauts are spelled out with e rather than reduced to the
            // bare vowel.
            switch (c) {
                case '\u00e4' -> sb.append("ae");
                case '\u00f6' -> sb.append("oe");
                case '\u00fc' -> sb.append("ue");
                case '\u00c4' -> sb.append("Ae");
                case '\u00d6' -> sb.append("Oe");
                case '\u00dc' -> sb.append("Ue");
                case '\u00df' -> sb.append("ss");
                case '\u1e9e' -> sb.append("SS");
                case '\u00e6' -> sb.append("ae");
                case '\u00c6' -> sb.append("AE");
                case '\u0153' -> sb.append("oe");
                case '\u0152' -> sb.append("OE");
                case '\u00f8' -> sb.append('o');
                case '\u00d8' -> sb.append('O');
                case '\u0142' -> sb.append('l');
                case '\u0141' -> sb.append('L');
                case '\u0111' -> sb.append('d');
                case '\u0110' -> sb.append('D');
                default -> sb.append(c);
            }
        }
        // NFD splits accented letters into base letter and combining mark; dropping the marks
        // turns é into e.
        String plain = Normalizer.normalize(sb, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        StringBuilder out = new StringBuilder(plain.length());
        // Works on code points so a character outside the BMP becomes one space, not two; all
        // allowed characters are ASCII, so the char cast loses nothing.
        plain.codePoints().forEach(cp -> out.append(isSepaChar(cp) ? (char) cp : ' '));
        // Trimming and collapsing blanks turns "Müller & Söhne" into "Mueller Soehne".
        return out.toString().trim().replaceAll(" {2,}", " ");
    }

    /**
     * Allowed are ASCII letters, digits, the listed punctuation and the space.
     */
    private static boolean isSepaChar(int c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || "/-?:().,'+ ".indexOf(c) >= 0;
    }
}
