package Control.database;

import Control.Main;
import Control.Settings;

public final class SyncDatabase {

    private static DbQuery database = null;
    private static String host = null, databasename = null, user = null, password = null;
    private static boolean connected = false;

    public static DbQuery open() {
        // The sync credentials are read from the settings, with or without the test option
        SyncDatabase.databasename = Settings.getValue("sync_db");
        SyncDatabase.user = Settings.getValue("sync_user");
        SyncDatabase.password = Settings.getValue("sync_pw");
        // The sync server comes from the settings file; the default is used when it names none.
        host = Main.getConfig().getProperty("sync.host");
        if ((host == null) || (host.isEmpty())) {
            host = "syncserver.example:3306";
        }
        database = new DbQuery(DbType.MYSQL);
        database.setDriverClass("org.gjt.mm.mysql.Driver");
        database.setUrl("jdbc:mysql://" + host + "/" + SyncDatabase.databasename + "?verifyServerCertificate=true&useSSL=true&requireSSL=true");
        database.setCredentials(user, password);
        // A new connection is created on every call; a failed connect still returns the object.
        connected = database.connect(false);
        return database;
    }
}
