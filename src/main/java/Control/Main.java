package Control;

import java.util.Calendar;

import Tools.date.DateFormats;
import Control.database.DbConnection;
import Control.database.DbQuery;

import app.startup.DemoLauncherFrame;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Startet das Programm: liest die Einstellungsdatei, verbindet die Hauptdatenbank, laedt die
 * Einstellungen und zeigt das Startfenster.
 */
public final class Main {

    /**
     * Konfiguration dieser Programmversion und die Werte der Einstellungsdatei.
     */
    public static final class Config {

        /** Modul, das beim Start des Hauptfensters gezeigt wird (null = das erste) */
        public Class startClass;

        /** Titel des Reiters, der in diesem Modul gewaehlt wird */
        public String startTab;

        /**
         * Filled once in main from /settings.properties on the classpath.
         */
        private final Properties properties = new Properties();

        /**
         * Wert der Einstellungsdatei; eine System-Property gleichen Namens hat Vorrang.
         */
        public String getProperty(String key) {
            // Returns null if the key is in neither the system properties nor the file.
            return System.getProperty(key, properties.getProperty(key));
        }

        public String getTitle() {
            return getProperty("title");
        }

        /** Dies ist eine Demoversion. */
        public boolean isTrial() {
            return true;
        }
    }

    /**
     * Oberflaeche: Programmsymbol.
     */
    public static final class Gui {

        private ImageIcon appIcon;

        public ImageIcon getAppIcon() {
            if (appIcon == null) {
                // Loaded on first use and then kept.
                appIcon = new ImageIcon(Main.class.getResource("/ico/app.png"));
            }
            return appIcon;
        }
    }

    /**
     * Darstellung: Farbe des Feldes mit dem Fokus.
     */
    public static final class Style {

        public Color getHighlightColor() {
            return new Color(255, 255, 204);
        }
    }

    private static final Config config = new Config();
    private static final Style style = new Style();
    private static final Gui gui = new Gui();
    private static CommandLine args;
    private static DbQuery database;

    public static void main(String[] arguments) throws IOException, ParseException {
        // The only known option is "Test".
        args = new DefaultParser().parse(new Options().addOption("Test", "Testbetrieb"), arguments);
        try (Reader in = new InputStreamReader(Main.class.getResourceAsStream("/settings.properties"), StandardCharsets.UTF_8)) {
            config.properties.load(in);
        }
        // The connection URL carries the absolute file path, so a relative db.path is resolved
        // against the working directory.
        String dbPath = new File(config.getProperty("db.path")).getAbsolutePath();
        database = new DbQuery();
        database.setUrl("jdbc:firebirdsql://" + config.getProperty("db.host") + ":" + config.getProperty("db.port")
                + "/" + dbPath + "?encoding=UTF8");
        database.setCredentials(config.getProperty("db.user"), config.getProperty("db.password"));
        database.setDbFilePath(dbPath);
        // The database must be connected before Settings.load, because the settings are read from
        // it.
        if (!database.connect(false)) {
            // ohne Hauptdatenbank endet das Programm nach der Meldung
            exit();
        }
        Settings.load();
        // Swing windows are created on the event dispatch thread.
        SwingUtilities.invokeLater(() -> DemoLauncherFrame.showStartup(true));
    }

    public static Config getConfig() {
        return config;
    }

    public static Style getStyle() {
        return style;
    }

    public static Gui getGui() {
        return gui;
    }

    public static CommandLine getArgs() {
        return args;
    }

    /** die Verbindung zur Hauptdatenbank */
    public static DbQuery getDatabase() {
        return database;
    }

    /** Einzelplatzversion: die Datenbankdatei liegt auf diesem Rechner. */
    public static boolean isStandalone() {
        return true;
    }

    public static boolean isNetworkVersion() {
        return !isStandalone();
    }

    public static boolean isQuietMode() {
        return false;
    }

    /** der Benutzer darf die Verwaltung ganz bedienen; ohne Anmeldung ist das der einzige Benutzer */
    public static boolean isAdmin() {
        return true;
    }

    /** eingeschraenkte Sitzung (ohne Exporte); diese Ausgabe hat keine Einschraenkung */
    public static boolean isRestricted() {
        return false;
    }

    /** Release-Version: ohne Schalter zur Fehlersuche */
    public static boolean isReleaseBuild() {
        return true;
    }

    /** @return das Datum der Freischaltung dieser Installation (yyyy-MM-dd), null in der Demoversion */
    public static Calendar getLicenseDate() {
        // Returns null when no licenseDate is stored or it cannot be parsed.
        return DateFormats.parseSqlDate(Settings.getValue("licenseDate"));
    }

    /** liest den Stand dieser Installation (Einstellungen) nach einer Aenderung beim Hersteller neu */
    public static void refreshStatus() {
        Settings.load();
    }

    /** schliesst alle Datenbankverbindungen und beendet das Programm */
    public static void exit() {
        // Connections are closed first, because System.exit does not return.
        DbConnection.closeAll();
        System.exit(0);
    }
}
