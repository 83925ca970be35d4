package Control.database;

import Control.Main;
import Control.Settings;
import Control.AppPaths;

import Tools.ui2.Dialogs;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import org.firebirdsql.jdbc.FBDriver;

/**
 * Provides the access to the database.
 *
 */
public class DbConnection {

    /**
     * If <code>true</code>, the connection check before executing statements is skipped.
     */
    protected boolean keepAlive = false;

    /**
     * The java-class implementing the database driver.
     */
    private String driverClass;

    /**
     * The url to the database.
     */
    private String url;

    /**
     * The database user.
     */
    private String user;

    /**
     * The password for the database user.
     */
    private String password;

    /**
     * The Connection to the database.
     *
     * @see java.sql.Connection
     */
    private Connection connection;

    /**
     * A Statement that is bound to the Connection.
     *
     * @see #connection
     * @see java.sql.Statement
     * @see java.sql.Connection
     */
    protected Statement statement;

    /**
     * The absolute path to the database file.
     */
    private String dbFilePath;

    /**
     * Saves the last Error. It is used to prevent that the same Error is printed multiple times to the Console.
     */
    private static String lastError;


    /**
     * All currently open connections, used by <code>closeAll()</code>.
     */
    private static final ArrayList<DbConnection> openConnections = new ArrayList<>();

    /**
     * Opens the connection to the database and returns <code>true</code> on success.
     * If there is an error an error messsage will be displayed to the user, except <code>silent</code> is set to <code>true</code>.
     *
     * @param silent If <code>silent</code> is set to <code>false</code>, the program will quit on a fatal error with the DB-Connection.
     *               If it's <code>true</code>, the user won't know that something is wrong. The <code>silent</code> parameter should be set to
     *               <code>false</code> whenever possible, unless you already check if the connection is working by using the <code>testConnection</code> method.
     */
    public final boolean connect(boolean silent) {
        // The driver class is only filled in by connect; testConnection uses the field as it is.
        if (driverClass == null)
            driverClass = "org.firebirdsql.jdbc.FBDriver"; // Default-Treiber
        String s = "Die Verbindung zur Datenbank kann nicht hergestellt werden";
        String err;
        boolean abort;
        // Up to 3 attempts are made; an unrecognized error goes straight to the next attempt
        // without showing a dialog.
        int aborttry=3;
        do {
            aborttry=aborttry-1;
            // Verbindung wird neu geöffnet!
            err = openConnection();

            // lastError is only overwritten with each new error and is never cleared on success,
            // so an error that comes back later is not printed again if it matches the last one.
            if (err == null) return true; // Verbindung geglückt -> Ende!
            if (!err.equals (DbConnection.lastError)) System.err.println(err);
            DbConnection.lastError = err;

            // The program only stays open after a dialog when the file is corrupt and the user
            // accepts the restore; every other recognized error exits.
            abort = true; // Wenn false bleibt das Programm offen und es kann sofort neu versucht werden (das Fenster sollte aber offen bleiben).
            boolean corrupt = false;
            StringBuffer sb = new StringBuffer(s + "\n\nProblem:\n");

            if (err.contains("64-bit")) {
                sb.append("Sie verwenden eine 64-bit-Java-Version.\nBei der vorhandenen Programm-Installation handelt es sich jedoch um die 32-bit Version.\n"
                    + "Bitte installieren Sie ein volles Update von www.vendor.example/Updates oder\ninstallieren Sie das Programm in einer AKTUELLEN Version neu.\n"
                    + "(Eventuell vorhandene Daten bleiben dabei erhalten)");
            } else if (err.contains("already opened")) {
                sb.append("Es wird bereits auf die Datenbank zugegriffen.\nIn der Einzelplatzversion können nicht mehrere Programm-Instasnzen gleichzeitig auf die Datenbank zugreifen.");
            }  else if (err.contains("\"psf\"")) {
                sb.append("Diese Version kann auf MacOS unter Parallels nicht gestartet werden.");
            } else if (err.contains("Jaybird") || err.contains("EmbeddedGDSImpl")) {
                sb.append("Die Programmbibliothek, die die Verbindung zur Datenbank ermöglicht, konnte nicht geladen werdn.\n"
                    + "Vermutliche liegt ein 32/64-bit-Konflikt vor.\n"
                    + "Bitte installieren Sie ein volles Update von www.vendor.example/Updates oder\ninstallieren Sie das Programm in einer AKTUELLEN Version neu.\n"
                    + "(Eventuell vorhandene Daten bleiben dabei erhalten)");
            } else if (err.contains("cannot attach to password database")) {
                sb.append("Die Firebird-Installation ist fehlerhaft.\nStellen Sie sicher, dass Firebird nicht in einem virtuellen Ordner installiert wurde\n(z.B. C:\\Programme unter Vista/Win7)");
            } else if (err.contains("unsupported on-disk structure")) {
                sb.append("Die Datenbank-Datei kann mit der aktuell verwendeten Firebird-Version nicht gelesen werden.\nStellen Sie sicher, dass Sie eine aktuelle Firebird-Version verwenden\nund kein (veralteter) Interbase-Datenbankserver auf dem System aktiv ist.");
            } else if (err.contains("Unable to complete network request")) {
                if (err.contains("localhost")) {
                    sb.append("Vermutlich ist der Firebird-Server nicht gestartet worden.");
                } else {
                    sb.append("Der Firebird-Server wurde nicht im Netzwerk gefunden.\nStellen Sie sicher, dass Firebird auf dem Server läuft und\nnicht von einer Firewall geblockt wird.\n");
                }
            } else if (err.contains("Datenbankdatei")) {
                sb.append(err);
                if (dbFilePath != null)
                    sb.append("\nDatenbankdatei: " + dbFilePath);
            } else if (err.contains("database file appears corrupt")) {
                sb.append("Die Datenbankdatei ist beschädigt.");
                corrupt = true;
            } else if (err.contains("timeout")) {
                sb.append("Der Firebird-Server antwortet nicht auf die Anfrage.");
            } else if (err.contains("is not a valid database")) {
                sb.append("Die Datenbankdatei ist nicht in einem gültigen Format");
                corrupt = true;
            } else
                continue;

            if (silent) continue;
            StringBuilder sbErr = new StringBuilder();
            sbErr.append(sb);
            sbErr.append("\n\nGenaue Fehlermeldung:\n" + err);
            Dialogs.showError(sbErr.toString());
            boolean askRestore = true;
            if (corrupt) {
                askRestore = Settings.askRestore();
                if (askRestore) abort = false;
            }
            if (abort) System.exit(0);
            // After the first dialog the remaining attempts run silently, so the user sees at most
            // one detailed dialog.
            silent = true;
        } while (aborttry > 0);
        // A caller that passed silent=true gets false here. Otherwise the summary dialog is shown,
        // and err holds the message of the last attempt.
        if (silent) return false;
        StringBuilder sbErr = new StringBuilder(s);
        sbErr.append("\nURL: " + url + "\n");

        if (err.contains("I/O")) { // Datei kann nicht geöffnet werden
            sbErr.append("\nProblem: Datei kann nicht geöffnet werden");
            sbErr.append("\nMögliche Ursachen:\n");
            if (Main.isNetworkVersion()) {
                sbErr.append("- die Angaben in der Datei Netzwerkversion.ini sind fehlerhaft");
            } else {
                sbErr.append("\n- das Programm läuft bereits");
            }
            sbErr.append("\n- Datenbankdatei befindet sich auf einem Netzlaufwerk bzw. einer Netzwerkfreigabe");
            sbErr.append("\n- Datenbankdatei ist nicht in einem gültigen Format");
        }
        sbErr.append("\n\nFehlermeldung:\n" + err);
        Dialogs.showError(sbErr.toString());

        if (Main.isNetworkVersion()) {
            AppPaths.handleConnectionFailure();
        }
        return false;
    }

    /**
     * Initializes the connection. Errors are returned as a string containing the error message.
     */
    private String openConnection() {
        String s;
        // In the network version, dbFilePath is not checked, because the file lives on the server
        // side.
        if (dbFilePath != null && !Main.isNetworkVersion()) {
            File file;
            file = new File(dbFilePath);
            if (!file.isFile()) return "Datenbankdatei existiert nicht";
            if (!file.canWrite()) return "Kein Schreibzugriff auf Datenbankdatei möglich";
        }
        if (url == null || url.isEmpty()) return "Url ist leer";
        try {
            // Verbindung zur Datenbank aufbauen
            new FBDriver();
            Class.forName(this.driverClass);

            // An earlier connection is overwritten without being closed, and it stays in
            // openConnections.
            this.connection = DriverManager.getConnection(url, user, password);

            // Ein Statement erzeugen (ist quasi ein Container, in den wir verschiedene Anfragen speichern können)
            this.statement = this.connection.createStatement();
            openConnections.add(this);
            return null;
        } catch (Exception e1) {
            s = e1.getMessage();
        } catch (Error e2) {
            s = e2.getMessage();
        }
        // A null message from the exception reads as success in connect, which only treats a
        // non-null string as an error.
        return s;
    }

    /**
     * Closes the connection to the database.
     */
    public final void close() {
        if (this.connection == null) return;

        try {
            this.connection.close();
            // The entry is only removed when close succeeds; after an exception the connection
            // stays in the list.
            openConnections.remove(this);
        } catch (SQLException e) {
            System.out.println("SQLException: " + e);
        }
    }

    /**
     * Closes all connections that are currently open.
     */
    public static void closeAll() {
        DbConnection db;
        // The loop works on a copy because close() removes entries from openConnections while it
        // runs.
        ArrayList<DbConnection> connections = new ArrayList<>();
        connections.addAll(openConnections);
        for (Iterator<DbConnection> it = connections.iterator(); it.hasNext(); ) {
            db = it.next();
            db.close();
        }
    }

    /**
     * Gets the path of the Java-Class that implements the database driver.
     *
     * @return The class name with all package names, but the .class
     * extension is not part of the String.
     */
    public final String getDriverClass() {
        return driverClass;
    }

    /**
     * Sets the fully qualified name of the driver class for this connection.
     * The <code>.class</code> extension must not be part of the String.
     */
    public final void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    /**
     * Sets the address of the database if it is located on a
     * server.
     */
    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets the protocol and the network address of the database,
     * if already set.
     *
     * @return A string that contains the protocol + network address,
     * or <code>null</code> if the url is not set (which would
     * cause a failure on the connection attemp).
     */
    public final String getUrl() {
        return url;
    }

    /**
     * Gets the name of the user that should used for the connection
     * to the database.
     *
     * @return A string that contains the user name.
     */
    public final String getUser() {
        return user;
    }

    /**
     * Sets the user that should used for opening the connection to
     * the database.
     */
    public final void setUser(String user) {
        this.user = user;
    }

    /**
     * Gets the password for the user that should be used
     * for the connection to the database.
     *
     * @return A string that contains the password.
     */
    public final String getPassword() {
        return password;
    }

    /**
     * Sets the password for the user.
     */
    public final void setPassword(String password) {
        this.password = password;
    }

    /**
     * Sets the username and the password in one single method call.
     *
     * @see #setUser(String)
     * @see #setPassword(String)
     */
    public final void setCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Gets the database connection.
     *
     * @return A Connection object to access the database.
     */
    public final Connection getConnection() {
        return connection;
    }

    /**
     * Sets the absolut path to the database.
     */
    public final void setDbFilePath(String dbFile) {
        this.dbFilePath = dbFile;
    }

    /**
     * Tests if the connection to the database is working.
     *
     * @return <code>true</code> if the test was successful.
     * If there is a problem with the database connection, this method returns <code>false</code>.
     */
    public final boolean testConnection() {
        try {
            Class.forName(this.driverClass).newInstance();
            System.err.println(url);
            connection = DriverManager.getConnection(url, user, password);
            statement = connection.createStatement();
            openConnections.add(this);
            return true;
        } catch (Exception e) {
            System.err.println(e);
        }
        return false;
    }
}
