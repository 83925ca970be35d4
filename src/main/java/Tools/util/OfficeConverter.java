package Tools.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Startet ein Office-Programm (LibreOffice "soffice") mit Argumenten, z.B. zur Umwandlung eines
 * Dokuments in PDF, und wartet auf sein Ende.
 *
 * <pre>
 * OfficeConverter c = new OfficeConverter(program);
 * c.addArgument("--headless");
 * c.addArgument("--convert-to");
 * c.addArgument("pdf");
 * c.addFileArgument(odt);
 * c.addArgument("--outdir");
 * c.addFileArgument(folder);
 * c.run();
 * </pre>
 */
public final class OfficeConverter {

    /** so lange wird hoechstens auf das Ende des Programms gewartet */
    private static final long TIMEOUT_SECONDS = 120;

    /** so viel von der Ausgabe des Programms wird fuer Fehlermeldungen behalten */
    private static final int MAX_OUTPUT = 8000;

    private final File program;
    private final List<String> arguments = new ArrayList<>();
    private int exitCode = -1;

    /**
     * @param program das Programm, z.B. /usr/bin/soffice oder ...\program\soffice.exe
     */
    public OfficeConverter(File program) {
        this.program = program;
    }

    /**
     * Haengt ein Argument an; es wird unveraendert als ein Argument uebergeben, auch wenn es
     * Leerzeichen enthaelt (also "--convert-to" und "pdf" einzeln anhaengen). null wird
     * uebergangen.
     */
    public void addArgument(String argument) {
        if (argument != null) {
            arguments.add(argument);
        }
    }

    /** haengt den absoluten Pfad der Datei oder des Ordners als ein Argument an */
    public void addFileArgument(File file) {
        if (file != null) {
            arguments.add(file.getAbsolutePath());
        }
    }

    /**
     * Startet das Programm und wartet auf sein Ende, hoechstens 120 Sekunden; danach wird es
     * beendet. Die Ausgabe des Programms wird gelesen, damit es nicht haengen bleibt, und nur bei
     * einem Fehler auf stderr ausgegeben. Das Ergebnis liefert {@link #getExitCode()}.
     */
    public void run() {
        // Reset first so that every early return leaves -1.
        exitCode = -1;
        if (program == null) {
            System.err.println("OfficeConverter: kein Programm angegeben");
            return;
        }
        List<String> command = new ArrayList<>();
        command.add(program.getAbsolutePath());
        command.addAll(arguments);

        Process process;
        try {
            // stderr is merged into stdout, so one reader thread drains both.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException | RuntimeException e) {
            System.err.println("OfficeConverter: " + program + " kann nicht gestartet werden: " + e.getMessage());
            return;
        }
        try {
            // Closing stdin makes a program that waits for input see end of input.
            process.getOutputStream().close();
        } catch (IOException e) {
            // das Programm liest keine Eingabe
        }

        // StringBuffer, because the reader thread appends while this thread reads it later.
        StringBuffer output = new StringBuffer();
        Thread reader = new Thread(() -> drain(process.getInputStream(), output), "OfficeConverter-Ausgabe");
        // Daemon, so a reader that never ends cannot keep the JVM alive.
        reader.setDaemon(true);
        reader.start();

        try {
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                System.err.println("OfficeConverter: " + program.getName() + " ist nach " + TIMEOUT_SECONDS
                        + " s nicht fertig und wird beendet: " + command);
                // exitCode stays -1 after a timeout.
                kill(process);
                return;
            }
            // die restliche Ausgabe lesen; ein noch laufender Unterprozess darf hier nicht aufhalten
            reader.join(5000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
            kill(process);
            return;
        }
        // If the join timed out, the output may be incomplete.
        exitCode = process.exitValue();
        if (exitCode != 0) {
            // The output is capped at MAX_OUTPUT characters.
            System.err.println("OfficeConverter: " + command + " endete mit Code " + exitCode + "\n" + output);
        }
    }

    /**
     * @return der Rueckgabewert des Programms nach {@link #run()}, -1 wenn es nicht gestartet
     *         werden konnte, zu lange brauchte oder noch nicht gelaufen ist
     */
    public int getExitCode() {
        return exitCode;
    }

    /** liest die Ausgabe bis zum Ende und behaelt ihren Anfang */
    private static void drain(InputStream in, StringBuffer output) {
        char[] buffer = new char[4096];
        // Decoded with the platform default charset.
        try (Reader r = new InputStreamReader(in, Charset.defaultCharset())) {
            int n;
            while ((n = r.read(buffer)) >= 0) {
                // Reading continues past the limit so the pipe never fills and blocks the program.
                // Example: with 7000 kept and a chunk of 4096, only 1000 are appended.
                int keep = Math.min(n, MAX_OUTPUT - output.length());
                if (keep > 0) {
                    output.append(buffer, 0, keep);
                }
            }
        } catch (IOException e) {
            // Prozess beendet oder Strom geschlossen
        }
    }

    /** beendet das Programm samt den von ihm gestarteten Prozessen */
    private static void kill(Process process) {
        // Descendants are killed first, while the parent still runs and they can still be found as
        // its descendants.
        process.descendants().forEach(ProcessHandle::destroyForcibly);
        process.destroyForcibly();
    }
}
