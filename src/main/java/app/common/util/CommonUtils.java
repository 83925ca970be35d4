package app.common.util;

import Control.Main;
import Control.database.DbQuery;

import Tools.ui2.Dialogs;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.firebirdsql.management.FBBackupManager;

/**
 * Allgemeine Hilfen des Programms.
 */
public final class CommonUtils {

    /**
     * Die Datensicherung, die beim naechsten Start eingelesen wird (neben der Datenbankdatei).
     */
    public static File getPendingBackup() {
        return new File(new File(Main.getConfig().getProperty("db.path")).getAbsoluteFile().getParentFile(), "restore.fbk");
    }

    /**
     * Liest eine vorgemerkte Datensicherung in die Hauptdatenbank ein (die Datei wird dabei
     * ersetzt) und verbindet die Datenbank danach neu. Die Vormerkung ist damit verbraucht.
     *
     * @return true, wenn eine Datensicherung eingelesen wurde
     */
    public static boolean restoreBackup(DbQuery db) {
        File backup = getPendingBackup();
        if (!backup.isFile()) {
            return false;
        }
        FBBackupManager manager = new FBBackupManager();
        manager.setServerName(Main.getConfig().getProperty("db.host"));
        manager.setPortNumber(Integer.parseInt(Main.getConfig().getProperty("db.port")));
        manager.setUser(db.getUser());
        manager.setPassword(db.getPassword());
        manager.setDatabase(new File(Main.getConfig().getProperty("db.path")).getAbsolutePath());
        manager.setBackupPath(backup.getAbsolutePath());
        manager.setRestoreReplace(true);
        boolean restored = false;
        db.close();
        try {
            manager.restoreDatabase();
            restored = true;
        } catch (Exception e) {
            Dialogs.showError("Die Datensicherung konnte nicht eingelesen werden:\n" + e.getMessage());
        }
        backup.delete();
        db.connect(false);
        return restored;
    }

    /** setzt die Protokollstufe (z.B. 800 = INFO) des genannten Loggers */
    public static void applyLogSetting(String logger, int level) {
        Logger.getLogger(logger).setLevel(Level.parse(String.valueOf(level)));
    }
}
