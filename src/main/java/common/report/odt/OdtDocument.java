package common.report.odt;

import Control.AppPaths;

import Tools.ui2.Dialogs;
import Tools.util.DesktopUtils;

import app.invoice.Invoice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Ein OpenDocument-Textdokument (ODT), das aus einer Vorlage gefuellt wird.
 * <p>
 * Felder stehen im Text der Vorlage als <code>{Name}</code>, z.B. <code>{Datum}</code> oder
 * <code>{Fällig}</code>; jeder Platzhalter muss in einem Stueck geschrieben sein (nicht teilweise
 * formatiert). Eine Tabelle wird ueber ihren Namen (table:name) gefuellt: ihre letzte Zeile ist die
 * Vorlagenzeile mit den Platzhaltern der Spalten, z.B. <code>{Menge}</code>.
 *
 * <pre>
 * doc.setField("Datum", "01.02.2026");
 * doc.startTable("Bezeichnung");
 * doc.setCell("Bezeichnung", "Text");
 * doc.setCell("Menge", "1");
 * doc.nextRow();
 * doc.endTable();
 * File pdf = doc.export("Rechnung B160001.odt", false, true, null);
 * </pre>
 */
public final class OdtDocument {

    /**
     * Elements are found by namespace URI, not by prefix, so templates that declare other prefixes
     * still work.
     */
    private static final String NS_OFFICE = "urn:oasis:names:tc:opendocument:xmlns:office:1.0";
    private static final String NS_TEXT = "urn:oasis:names:tc:opendocument:xmlns:text:1.0";
    private static final String NS_TABLE = "urn:oasis:names:tc:opendocument:xmlns:table:1.0";

    private static final String MIMETYPE = "mimetype";
    private static final String MIMETYPE_ODT = "application/vnd.oasis.opendocument.text";
    private static final String CONTENT = "content.xml";
    private static final String STYLES = "styles.xml";

    /** ein Platzhalter {Name}: ohne geschweifte Klammern und Zeilenwechsel im Namen */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}\\r\\n]+)\\}");

    /** in Dateinamen unter Windows nicht erlaubte Zeichen */
    private static final Pattern BAD_FILE_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\x00-\\x1f]");

    /** die Eintraege der Datei in ihrer Reihenfolge (content.xml und styles.xml beim Schreiben neu) */
    private final LinkedHashMap<String, byte[]> entries;

    private final Document content;

    /** null, wenn die Vorlage keine styles.xml hat */
    private final Document styles;

    /** eingesetzte Textknoten: ihr Text wird nicht mehr nach Platzhaltern durchsucht */
    private final Set<Node> inserted = Collections.newSetFromMap(new IdentityHashMap<>());

    /** die gerade gefuellte Tabelle, null = keine */
    private Element table;

    /** die Vorlagenzeile der gerade gefuellten Tabelle */
    private Element templateRow;

    /** die Zellen der aktuellen Zeile: Spaltenname -> Wert */
    private final Map<String, String> cells = new HashMap<>();

    /**
     * Liest das Dokument aus den Eintraegen einer ODT-Datei (Name im Zip -> Inhalt); content.xml
     * muss dabei sein.
     *
     * @throws IOException wenn content.xml fehlt oder content.xml bzw. styles.xml kein gueltiges
     *                     XML ist
     */
    public OdtDocument(Map<String, byte[]> entries) throws IOException {
        // The copy keeps the iteration order of the given map, so toBytes writes the entries in
        // the same order.
        this.entries = new LinkedHashMap<>(entries);
        byte[] contentXml = this.entries.get(CONTENT);
        if (contentXml == null) {
            throw new IOException(CONTENT + " fehlt, die Datei ist kein OpenDocument");
        }
        // content.xml is parsed once; all changes go into this DOM and are serialized only in
        // toBytes.
        content = parse(contentXml, CONTENT);
        byte[] stylesXml = this.entries.get(STYLES);
        // Headers and footers live in office:master-styles of styles.xml, so setField replaces
        // there too.
        styles = stylesXml == null ? null : parse(stylesXml, STYLES);
    }

    /**
     * Setzt ein Feld: jedes <code>{name}</code> im Text des Dokuments (auch in Kopf- und Fusszeilen)
     * wird durch den Wert ersetzt. Zeilenwechsel im Wert werden Zeilenumbrueche, Tabulatoren
     * Tabulatoren; null ergibt einen leeren Text. Eingesetzte Werte werden nicht erneut nach
     * Platzhaltern durchsucht.
     * <p>
     * Auch die Vorlagenzeilen noch nicht gefuellter Tabellen werden ersetzt: ein Feld mit dem
     * Namen einer Spalte (z.B. "Betrag") daher erst nach {@link #endTable()} dieser Tabelle setzen.
     */
    public void setField(String name, String value) {
        if (name == null) {
            return;
        }
        String text = value == null ? "" : value;
        // Only this one name gets a value; all other placeholders return null and stay in the text
        // for later setField calls or tables.
        Function<String, String> lookup = key -> key.equals(name) ? text : null;
        // Limited to office:body; bodyOf falls back to the whole document when it is missing.
        replace(content, bodyOf(content, "body"), lookup);
        if (styles != null) {
            replace(styles, bodyOf(styles, "master-styles"), lookup);
        }
    }

    /**
     * Beginnt das Fuellen der Tabelle mit diesem Namen; eine noch offene Tabelle wird vorher mit
     * {@link #endTable()} abgeschlossen. Gibt es die Tabelle nicht (oder hat sie keine Zeile),
     * werden die folgenden Aufrufe bis {@link #endTable()} uebergangen.
     */
    public void startTable(String name) {
        // Closing the open table first means at most one table is ever being filled.
        endTable();
        // getElementsByTagNameNS also finds nested tables, so an inner table can be started by its
        // name.
        for (Element t : elements(content.getDocumentElement(), NS_TABLE, "table")) {
            if (t.getAttributeNS(NS_TABLE, "name").equals(name)) {
                List<Element> rows = rowsOf(t);
                if (!rows.isEmpty()) {
                    table = t;
                    // Rows above the last one, e.g. a header, stay; data rows are inserted before
                    // the template so they appear in call order.
                    templateRow = rows.get(rows.size() - 1);
                    return;
                }
            }
        }
        // Not thrown: with table and templateRow left null, setCell, nextRow and endTable do
        // nothing.
        System.err.println("OdtDocument: Tabelle \"" + name + "\" nicht in der Vorlage");
    }

    /** merkt den Wert einer Spalte (Platzhalter <code>{column}</code>) fuer die aktuelle Zeile */
    public void setCell(String column, String value) {
        if (templateRow != null && column != null) {
            // A second value for the same column in one row replaces the first.
            cells.put(column, value == null ? "" : value);
        }
    }

    /**
     * Haengt eine Kopie der Vorlagenzeile mit den gemerkten Werten an (Platzhalter ohne Wert
     * werden leer) und beginnt eine neue Zeile.
     */
    public void nextRow() {
        if (templateRow == null) {
            return;
        }
        // copy instead of cloneNode(true), so text already inserted by setField stays marked and
        // is not searched again.
        Element row = (Element) copy(templateRow);
        // The template row may carry a repeat count; each filled row must appear once.
        row.removeAttributeNS(NS_TABLE, "number-rows-repeated");
        Map<String, String> values = new HashMap<>(cells);
        // Unlike setField, placeholders without a value become empty, so no {Column} remains in a
        // filled row.
        replace(content, row, key -> values.getOrDefault(key, ""));
        // The template stays last, so the next row lands after this one.
        templateRow.getParentNode().insertBefore(row, templateRow);
        cells.clear();
    }

    /**
     * Schliesst die Tabelle ab: eine begonnene Zeile wird noch angehaengt, die Vorlagenzeile
     * entfernt. Bleibt keine Zeile uebrig, wird die ganze Tabelle entfernt.
     */
    public void endTable() {
        if (templateRow == null) {
            return;
        }
        // A row is added only if setCell was called since the last nextRow; otherwise no empty row
        // is added.
        if (!cells.isEmpty()) {
            nextRow();
        }
        Node parent = templateRow.getParentNode();
        parent.removeChild(templateRow);
        // leere Zeilengruppen (table:table-rows, table:table-row-group ...) mit entfernen
        while (parent != table && parent.getParentNode() != null && rowsOf((Element) parent).isEmpty()) {
            Node up = parent.getParentNode();
            up.removeChild(parent);
            parent = up;
        }
        // The table disappears only when no row is left, i.e. the template was its only row and no
        // data row was added.
        if (rowsOf(table).isEmpty() && table.getParentNode() != null) {
            table.getParentNode().removeChild(table);
        }
        // From here on setCell and nextRow are ignored until the next startTable.
        table = null;
        templateRow = null;
        cells.clear();
    }

    /**
     * Schreibt das Dokument als ODT in den Ordner "Temp" des Programms und wandelt es auf Wunsch
     * mit LibreOffice in PDF um. Bei einem Fehler wird er gemeldet; die gelieferte Datei gibt es
     * dann nicht oder sie ist veraltet (der Aufrufer prueft mit isFile()).
     *
     * @param fileName Name der ODT-Datei, z.B. "Rechnung B160001.odt" (".odt" wird ergaenzt,
     *                 wenn es fehlt)
     * @param open     das Ergebnis anschliessend mit dem zugehoerigen Programm oeffnen
     * @param pdf      in PDF umwandeln und die PDF-Datei liefern (gleicher Name, Endung ".pdf")
     * @param unused   nicht verwendet
     * @return die PDF-Datei bei pdf, sonst die ODT-Datei
     */
    public File export(String fileName, boolean open, boolean pdf, Object unused) {
        // Null or blank gives "Dokument"; characters not allowed in Windows file names become "_",
        // e.g. "Rechnung 1/2" gives "Rechnung 1_2.odt".
        String name = fileName == null || fileName.isBlank() ? "Dokument" : BAD_FILE_CHARS.matcher(fileName.trim()).replaceAll("_");
        if (!DesktopUtils.getExtension(name).equals("odt")) {
            name += ".odt";
        }
        File odt = new File(AppPaths.getFolder("Temp"), name);
        // Cutting four characters assumes the name ends with ".odt": "Rechnung B160001.odt" gives
        // "Rechnung B160001.pdf".
        File pdfFile = new File(odt.getParentFile(), name.substring(0, name.length() - 4) + ".pdf");
        File result = pdf ? pdfFile : odt;

        try {
            // The zip is built in memory first, so an XML error never touches the file on disk.
            byte[] data = toBytes();
            try {
                Files.write(odt.toPath(), data);
            } catch (IOException e) {
                // A partly written file is removed so it cannot be mistaken for a result.
                odt.delete();
                throw e;
            }
        } catch (IOException | TransformerException e) {
            Dialogs.showError("Das Dokument " + odt + " kann nicht geschrieben werden:\n" + e.getMessage());
            return result;
        }

        // The PDF is written into the same folder as the ODT; a null result counts as failure.
        if (pdf && Invoice.pdf(odt, odt.getParentFile()) == null) {
            Dialogs.showError("Die PDF-Datei " + pdfFile + " wurde mit LibreOffice nicht erstellt.");
            return result;
        }
        if (open) {
            DesktopUtils.open(result);
        }
        return result;
    }

    /** das Dokument als ODT: "mimetype" zuerst und unkomprimiert, wie ODF es verlangt */
    private byte[] toBytes() throws IOException, TransformerException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            // A template without a mimetype entry gets the standard ODT type.
            byte[] mimetype = entries.getOrDefault(MIMETYPE, MIMETYPE_ODT.getBytes(StandardCharsets.US_ASCII));
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            ZipEntry entry = new ZipEntry(MIMETYPE);
            // A STORED entry needs size, compressed size and CRC before putNextEntry, or
            // ZipOutputStream rejects it.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            entry.setCompressedSize(mimetype.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            zip.closeEntry();

            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                String name = e.getKey();
                byte[] data = e.getValue();
                // Already written as the first entry.
                if (name.equals(MIMETYPE)) {
                    continue;
                } else if (name.equals(CONTENT)) {
                    // Rewritten from the DOM; all other entries, e.g. images and the manifest, are
                    // copied byte for byte.
                    data = serialize(content);
                } else if (name.equals(STYLES) && styles != null) {
                    data = serialize(styles);
                }
                // A new ZipEntry uses the default method, so these entries are compressed.
                zip.putNextEntry(new ZipEntry(name));
                zip.write(data);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static Document parse(byte[] xml, String name) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // Entity references are kept as nodes, and secure processing limits the parse.
            factory.setExpandEntityReferences(false);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            try {
                // keine externen Dateien nachladen
                factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            } catch (IllegalArgumentException e) {
                // von diesem Parser nicht unterstuetzt
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            // Malformed XML arrives as SAXException and becomes an IOException naming the entry.
            return builder.parse(new ByteArrayInputStream(xml));
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException(name + " ist fehlerhaft: " + e.getMessage(), e);
        }
    }

    private static byte[] serialize(Document document) throws TransformerException {
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // No indentation: whitespace added between elements in mixed content would show up as text
        // in the document.
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return out.toByteArray();
    }

    /** das Element office:&lt;name&gt; des Dokuments, ohne dieses das ganze Dokument */
    private static Element bodyOf(Document document, String name) {
        NodeList list = document.getElementsByTagNameNS(NS_OFFICE, name);
        return list.getLength() > 0 ? (Element) list.item(0) : document.getDocumentElement();
    }

    /**
     * Ersetzt die Platzhalter in allen Textknoten unter root, die nicht selbst eingesetzt wurden.
     *
     * @param lookup Platzhaltername -> Wert, null = den Platzhalter stehen lassen
     */
    private void replace(Document document, Node root, Function<String, String> lookup) {
        List<Node> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (Node text : texts) {
            String data = text.getNodeValue();
            Matcher m = PLACEHOLDER.matcher(data);
            List<Node> parts = new ArrayList<>();
            int last = 0;
            boolean changed = false;
            while (m.find()) {
                // An unknown name leaves last unchanged, so its placeholder is copied with the
                // next plain segment: "{A} {B}" with only B set keeps "{A} " as text.
                String value = lookup.apply(m.group(1));
                if (value == null) {
                    continue;
                }
                // Plain template text is not marked inserted, so placeholders left in it can still
                // be replaced later; only value text is protected.
                if (m.start() > last) {
                    parts.add(document.createTextNode(data.substring(last, m.start())));
                }
                appendValue(document, value, parts);
                last = m.end();
                changed = true;
            }
            // Nodes without a replaced placeholder stay untouched.
            if (!changed) {
                continue;
            }
            if (last < data.length()) {
                parts.add(document.createTextNode(data.substring(last)));
            }
            Node parent = text.getParentNode();
            // The parts go in before the old node in order, then the old node is removed.
            for (Node part : parts) {
                parent.insertBefore(part, text);
            }
            parent.removeChild(text);
        }
    }

    /** sammelt die Textknoten mit einer "{", die nicht eingesetzt wurden */
    private void collectTexts(Node node, List<Node> texts) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Only nodes containing "{" can hold a placeholder; one split across several nodes
                // by formatting never matches.
                if (!inserted.contains(child) && child.getNodeValue().indexOf('{') >= 0) {
                    texts.add(child);
                }
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                // Comments and processing instructions are skipped.
                collectTexts(child, texts);
            }
        }
    }

    /**
     * Wandelt einen Wert in Knoten: Zeilenwechsel werden text:line-break, Tabulatoren text:tab,
     * mehrere Leerzeichen text:s (sonst fasst ODF sie zusammen); in XML verbotene Zeichen entfallen.
     */
    private void appendValue(Document document, String value, List<Node> parts) {
        // CRLF and lone CR both become LF, so "a\r\nb" gives one line break, not two.
        String v = value.replace("\r\n", "\n").replace('\r', '\n');
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < v.length()) {
            char ch = v.charAt(i);
            if (ch == '\n' || ch == '\t') {
                flush(document, sb, parts);
                parts.add(document.createElementNS(NS_TEXT, prefix(document) + (ch == '\n' ? "line-break" : "tab")));
                i++;
            } else if (ch == ' ' && i + 1 < v.length() && v.charAt(i + 1) == ' ') {
                int end = i;
                while (end < v.length() && v.charAt(end) == ' ') {
                    end++;
                }
                // The first space stays as text, the rest become text:s; e.g. four spaces give " "
                // plus text:s with text:c="3".
                sb.append(' ');
                flush(document, sb, parts);
                Element space = document.createElementNS(NS_TEXT, prefix(document) + "s");
                // text:c defaults to 1, so it is written only for two or more spaces.
                if (end - i - 1 > 1) {
                    space.setAttributeNS(NS_TEXT, prefix(document) + "c", Integer.toString(end - i - 1));
                }
                parts.add(space);
                i = end;
            } else {
                // Control characters other than tab and line feed, and U+FFFE and U+FFFF, are not
                // allowed in XML 1.0 and are dropped.
                if (ch >= 0x20 && ch != 0xfffe && ch != 0xffff) {
                    sb.append(ch);
                }
                i++;
            }
        }
        flush(document, sb, parts);
    }

    /** haengt den gesammelten Text als eingesetzten Textknoten an */
    private void flush(Document document, StringBuilder sb, List<Node> parts) {
        if (sb.length() > 0) {
            Node text = document.createTextNode(sb.toString());
            // The mark keeps a "{...}" inside a value from being replaced by a later setField or
            // nextRow.
            inserted.add(text);
            parts.add(text);
            sb.setLength(0);
        }
    }

    /** das Praefix des Text-Namensraums im Dokument mit ":", meist "text:" */
    private static String prefix(Document document) {
        // Looked up on the root element; "text" is used if no prefix is declared there.
        String prefix = document.getDocumentElement().lookupPrefix(NS_TEXT);
        return (prefix == null ? "text" : prefix) + ":";
    }

    /** tiefe Kopie; Kopien eingesetzter Textknoten gelten ebenfalls als eingesetzt */
    private Node copy(Node node) {
        // Cloning node by node lets the identity set learn about the copies; a deep clone would
        // lose the marks.
        Node copy = node.cloneNode(false);
        if (inserted.contains(node)) {
            inserted.add(copy);
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            copy.appendChild(copy(child));
        }
        return copy;
    }

    /** die Zeilen der Tabelle, ohne die Zeilen darin verschachtelter Tabellen */
    private static List<Element> rowsOf(Element table) {
        List<Element> rows = new ArrayList<>();
        collectRows(table, rows);
        return rows;
    }

    private static void collectRows(Node node, List<Element> rows) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Elements outside the table namespace are skipped together with their children.
            if (child.getNodeType() != Node.ELEMENT_NODE || !NS_TABLE.equals(child.getNamespaceURI())) {
                continue;
            }
            String name = child.getLocalName();
            if (name.equals("table-row")) {
                rows.add((Element) child);
            } else if (!name.equals("table") && !name.equals("table-cell") && !name.equals("covered-table-cell")) {
                collectRows(child, rows);
            }
        }
    }

    /** alle Elemente mit diesem Namen unter root */
    private static List<Element> elements(Element root, String namespace, String localName) {
        // The NodeList is live; copying it keeps the result stable while rows and tables are
        // removed.
        NodeList list = root.getElementsByTagNameNS(namespace, localName);
        List<Element> result = new ArrayList<>(list.getLength());
        for (int i = 0; i < list.getLength(); i++) {
            result.add((Element) list.item(i));
        }
        return result;
    }
}
