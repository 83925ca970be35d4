package common.report.template;

import common.report.odt.OdtDocument;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Laedt Vorlagen im OpenDocument-Format (ODT) zum Fuellen.
 */
public final class OdtTemplates {

    /**
     * Liest eine ODT-Vorlage ein; jeder Aufruf liefert ein neues, unabhaengiges Dokument.
     *
     * @return das Dokument, null wenn die Datei fehlt oder nicht gelesen werden kann (der Grund
     *         steht dann auf stderr)
     */
    public static OdtDocument load(File template) {
        if (template == null) {
            System.err.println("OdtTemplates: keine Vorlage angegeben");
            return null;
        }
        if (!template.isFile()) {
            System.err.println("OdtTemplates: Vorlage nicht gefunden: " + template.getAbsolutePath());
            return null;
        }
        LinkedHashMap<String, byte[]> entries = new LinkedHashMap<>();
        // Every entry is read fully into memory, in zip order; the documents share nothing with
        // the file afterwards.
        try (ZipFile zip = new ZipFile(template)) {
            Enumeration<? extends ZipEntry> list = zip.entries();
            while (list.hasMoreElements()) {
                ZipEntry entry = list.nextElement();
                try (InputStream in = zip.getInputStream(entry)) {
                    entries.put(entry.getName(), in.readAllBytes());
                }
            }
            return new OdtDocument(entries);
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("OdtTemplates: Vorlage " + template.getAbsolutePath() + " kann nicht gelesen werden: " + e.getMessage());
            return null;
        }
    }
}
