/*
 * Supplies connection data for a MySQL database from the settings file. Each getter reads one
 * "admin.*" key through Main.getConfig().getProperty, where a system property of the same name
 * wins, and the database type is fixed to MYSQL.
 */
package Control.connection;

import Control.Main;
import Control.database.DatabaseProvider;
import Control.database.DbType;

/**
 * Verbindungsdaten der Verwaltungs- und Shop-Datenbank (MySQL/MariaDB) aus der Einstellungsdatei.
 */
public final class DatabaseConnection extends DatabaseProvider {

    public DatabaseConnection() {
    }

    @Override
    protected String getHost() {
        // Returns null if neither the settings file nor a system property defines admin.host.
        return Main.getConfig().getProperty("admin.host");
    }

    @Override
    protected String getDatabaseName() {
        return Main.getConfig().getProperty("admin.database");
    }

    @Override
    protected String getUser() {
        return Main.getConfig().getProperty("admin.user");
    }

    @Override
    protected String getPassword() {
        return Main.getConfig().getProperty("admin.password");
    }

    @Override
    protected DbType getType() {
        return DbType.MYSQL;
    }
}
