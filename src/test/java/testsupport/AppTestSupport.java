package testsupport;

import Control.Main;
import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;
import Control.database.DbQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.firebirdsql.management.FBManager;

/**
 * Hilfen der Tests: frische Hauptdatenbank, Start des Programms, Fenster und Knoepfe finden.
 */
public final class AppTestSupport {

    public static final String USER = "SYSDBA";
    public static final String PASSWORD = "masterkey";

    /**
     * Legt data/test-NAME.fdb neu aus dem Schema an und stellt das Programm darauf ein.
     */
    public static String freshDatabase(String name) throws Exception {
        // The absolute path goes into the JDBC URL and into db.path, so it does not depend on the
        // program's working directory.
        String path = new File("data/test-" + name + ".fdb").getAbsolutePath();
        // Any older file is removed first, so the database really is recreated from the schema.
        new File(path).delete();
        FBManager manager = new FBManager();
        manager.setServer("localhost");
        manager.setPort(3050);
        manager.setDefaultCharacterSet("UTF8");
        manager.start();
        manager.createDatabase(path, USER, PASSWORD);
        manager.stop();
        String schema = new String(Files.readAllBytes(Paths.get("src/main/resources/schema-firebird.sql")), StandardCharsets.UTF_8);
        try (Connection c = DriverManager.getConnection(url(path), USER, PASSWORD); Statement st = c.createStatement()) {
            // Block comments are removed first, even across lines. The text is then split at a
            // semicolon that ends a line, e.g. "CREATE TABLE a (x INT);\n\nCREATE TABLE b (y
            // INT);\n" gives two statements. Semicolons inside a line are not split points, and
            // "--" comments stay in.
            for (String sql : schema.replaceAll("(?s)/\\*.*?\\*/", "").split(";\\s*\\n")) {
                // Blank pieces between or after statements are skipped rather than sent to the
                // server.
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }
        System.setProperty("db.path", path);
        return path;
    }

    public static String url(String path) {
        return "jdbc:firebirdsql://localhost:3050/" + path + "?encoding=UTF8";
    }

    /** fuehrt eine Anweisung direkt auf der Datenbank aus */
    public static void execute(String path, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(url(path), USER, PASSWORD); Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }

    /** fuehrt Anweisungen auf der Verwaltungs-Datenbank (MariaDB) aus */
    public static void admin(String... sql) throws Exception {
        // All statements run in order on one connection. The first one that fails throws, and the
        // rest are not run.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/office_admin", "office", "office");
             Statement st = c.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
    }

    /**
     * Liest die Spalte V der ersten Zeile ueber die Verbindung des Programms zur
     * Verwaltungs-Datenbank (auf dem Event-Thread, wie das Programm selbst), null ohne Zeile.
     */
    public static String adminValue(String sql) throws Exception {
        // This runs on the event thread, like the program. The query must name its result column
        // V.
        return onEdt(() -> {
            DbQuery db = DatabaseProvider.getDatabase(DatabaseConnection.class);
            db.executeSqlLogged(sql);
            return db.moveNext() ? db.getString2("V") : null;
        });
    }

    /** wartet (hoechstens 20 s), bis adminValue diesen Wert ergibt */
    public static String awaitAdmin(String sql, String expected) throws InterruptedException {
        // An exception counts as "not yet", so a query that fails keeps being retried until the 20
        // s are up.
        return waitFor(() -> {
            try {
                return expected.equals(adminValue(sql)) ? expected : null;
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** Betreff und Anhaenge der Mails im Postfach (Platzhalter-Mailserver), je Mail eine Zeile */
    public static List<String> mails(String address) throws Exception {
        jakarta.mail.Store store = jakarta.mail.Session.getInstance(new java.util.Properties()).getStore("imap");
        // The mailbox login uses the address as both user and password.
        store.connect("localhost", 3143, address, address);
        jakarta.mail.Folder inbox = store.getFolder("INBOX");
        inbox.open(jakarta.mail.Folder.READ_ONLY);
        List<String> result = new ArrayList<>();
        for (jakarta.mail.Message m : inbox.getMessages()) {
            StringBuilder line = new StringBuilder(m.getSubject());
            // Every mail must be multipart; a plain text mail makes this cast fail.
            jakarta.mail.Multipart parts = (jakarta.mail.Multipart) m.getContent();
            for (int i = 0; i < parts.getCount(); i++) {
                if (parts.getBodyPart(i).getFileName() != null) {
                    line.append(" + ").append(parts.getBodyPart(i).getFileName());
                } else {
                    // Carriage returns are removed, so body text compares with "\n" line ends
                    // only.
                    line.append(" | ").append(String.valueOf(parts.getBodyPart(i).getContent()).replace("\r", ""));
                }
            }
            result.add(line.toString());
        }
        store.close();
        return result;
    }

    /** das Programm endet danach nicht mehr, System.exit wirft "exit N" (bis setSecurityManager(null)) */
    public static void catchExit() {
        // Every other permission is allowed, so only System.exit is stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    /** startet das Programm wie von der Kommandozeile */
    public static void start(String... args) throws Exception {
        Main.main(args);
    }

    /**
     * startet das Programm und wartet auf das Startfenster: es liest die Einstellungen auf dem
     * Event-Thread, erst danach kann ein Test die Verbindung des Programms nutzen
     */
    public static app.startup.DemoLauncherFrame startToLauncher(String... args) throws Exception {
        start(args);
        return waitFor(() -> visibleWindow(app.startup.DemoLauncherFrame.class));
    }

    /**
     * Startet das Programm auf der Datenbank wie ein Benutzer der Demoversion ("Demo-Version
     * starten" und das Modul: ein gezaehlter Aufruf) und zeigt das Modul mit diesem Titel.
     */
    public static JFrame openModule(String title) throws Exception {
        Window launcher = startToLauncher();
        AbstractButton demo = waitFor(() -> button(launcher, "Demo-Version starten"));
        // Both clicks run on the event thread. The module button of the launcher opens the main
        // window, whose own module button then shows the module.
        onEdt(() -> { demo.doClick(); return null; });
        onEdt(() -> { button(launcher, title).doClick(); return null; });
        JFrame main = mainWindow();
        onEdt(() -> { button(main, title).doClick(); return null; });
        return main;
    }

    /** wartet, bis das Hauptfenster zu sehen ist */
    public static JFrame mainWindow() throws InterruptedException {
        return waitFor(() -> core.AppConfig.getMainWindow() != null && core.AppConfig.getMainWindow().isShowing() ? core.AppConfig.getMainWindow() : null);
    }

    /**
     * Runs the task on the event thread and waits for it. An exception thrown there is thrown
     * again in the caller. It must not be called from the event thread itself, because
     * invokeAndWait refuses that.
     */
    public static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** wartet (hoechstens 20 s), bis der Wert nicht null ist */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // 200 tries × 100 ms gives the 20 s. The supplier runs on the calling thread, not the
        // event thread.
        for (int i = 0; i < 200; i++) {
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(100);
        }
        // An AssertionError makes the test fail rather than end with an error.
        throw new AssertionError("Zeitueberschreitung");
    }

    /** wartet (hoechstens 20 s), bis die Abfrage auf dem Event-Thread nicht null ergibt */
    public static <T> T waitOnEdt(Callable<T> query) throws InterruptedException {
        return waitFor(() -> {
            try {
                return onEdt(query);
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** das sichtbare Fenster dieser Klasse, sonst null */
    public static <T extends Window> T visibleWindow(Class<T> type) {
        // When more than one window fits, the first in Window.getWindows order wins.
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** die Komponente dieser Klasse im sichtbaren Dialog, sonst null */
    public static <T extends Component> T dialogWith(Class<T> type) {
        for (Window w : Window.getWindows()) {
            // Only dialogs that are showing count. Of several such dialogs, the first in window
            // order is used.
            if (w instanceof JDialog && w.isShowing() && find((JDialog) w, type) != null) {
                return find((JDialog) w, type);
            }
        }
        return null;
    }

    /** schliesst den naechsten noch offenen Meldungsdialog mit dieser Antwort und gibt seinen Text zurueck */
    public static String answerDialog(int option) throws Exception {
        return answer(null, option);
    }

    /** beantwortet den naechsten noch offenen Eingabedialog mit diesem Text */
    public static void answerInput(String text) throws Exception {
        answer(text, JOptionPane.OK_OPTION);
    }

    private static String answer(String input, int option) throws Exception {
        JOptionPane pane = waitFor(() -> {
            JOptionPane p = dialogWith(JOptionPane.class);
            // Panes already given an answer but still showing are skipped, so the same message is
            // never answered twice.
            return p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE ? p : null;
        });
        onEdt(() -> {
            // The input is set before the value, because setting the value closes the dialog.
            if (input != null) {
                pane.setInputValue(input);
            }
            pane.setValue(option);
            return null;
        });
        return String.valueOf(pane.getMessage());
    }

    /** die erste Komponente dieser Klasse im Fenster, sonst null */
    public static <T extends Component> T find(Container c, Class<T> type) {
        // Depth first in component order: a direct match at this level comes before anything
        // nested in an earlier child.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** die erste Beschriftung, deren Text part enthaelt, sonst null */
    public static JLabel label(Container c, String part) {
        for (Component child : c.getComponents()) {
            // This matches a part of the text, so "keine" finds any label containing it.
            // String.valueOf turns a null text into "null" instead of failing.
            if (child instanceof JLabel && String.valueOf(((JLabel) child).getText()).contains(part)) {
                return (JLabel) child;
            }
            if (child instanceof Container && label((Container) child, part) != null) {
                return label((Container) child, part);
            }
        }
        return null;
    }

    /** das Eingabefeld hinter der Beschriftung */
    public static JTextField fieldAfter(Container c, String label) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            // Unlike label and button, the text must match exactly.
            if (child instanceof JLabel && label.equals(((JLabel) child).getText())) {
                // The field must be the next component in the same container. Otherwise the cast
                // fails, or there is no next index when the label comes last.
                return (JTextField) c.getComponent(i + 1);
            }
            if (child instanceof Container) {
                JTextField found = fieldAfter((Container) child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** der Knopf mit diesem Text, sonst null */
    public static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            // Matching is by part of the text, so the first button whose text contains it is
            // returned.
            if (child instanceof AbstractButton && String.valueOf(((AbstractButton) child).getText()).contains(text)) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton found = button((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
