package Control;

import Tools.ui2.Dialogs;
import Tools.util.DesktopUtils;

import app.common.util.CommonUtils;
import app.startup.SettingsStore;

import java.util.HashMap;

/**
 * Die Einstellungen in der Hauptdatenbank (Tabelle EINSTELLUNGEN, Feld/Wert).
 */
public final class Settings {

    private static final String TABLE = "EINSTELLUNGEN";

    /** die gelesenen Werte */
    private static final HashMap<String, String> values = new HashMap<>();

    /** liest alle Einstellungen (neu) */
    public static void load() {
        // Clearing first drops keys that are no longer in the table, along with cached misses.
        values.clear();
        Main.getDatabase().executeSqlLogged("SELECT feld, wert FROM " + TABLE);
        while (Main.getDatabase().moveNext()) {
            values.put(Main.getDatabase().getString2("feld"), Main.getDatabase().getString2("wert"));
        }
    }

    /**
     * @return der gespeicherte Wert, null wenn es ihn nicht gibt
     */
    public static String getValue(String key) {
        if (!values.containsKey(key)) {
            // A missing key is cached as null, so later calls don't query again until the next
            // load.
            values.put(key, SettingsStore.readSetting(Main.getDatabase(), TABLE, key, true));
        }
        return values.get(key);
    }

    /** speichert einen Wert; null loescht ihn */
    public static void put(String key, String value) {
        // The database is written first, then the cache.
        SettingsStore.saveSetting(Main.getDatabase(), TABLE, key, value, null);
        values.put(key, value);
    }

    /**
     * Fragt bei beschaedigter Datenbankdatei, ob eine Datensicherung eingelesen werden soll, und
     * stellt die gewaehlte wieder her.
     *
     * @return true, wenn die Datenbank wiederhergestellt wurde
     */
    public static boolean askRestore() {
        if (!Dialogs.confirm("Die Datenbankdatei ist beschädigt.\nSoll eine Datensicherung eingelesen werden?")) {
            // Nothing is imported if the user declines.
            return false;
        }
        DesktopUtils.importBackup();
        return CommonUtils.restoreBackup(Main.getDatabase());
    }
}
