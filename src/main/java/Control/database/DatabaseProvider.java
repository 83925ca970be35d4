package Control.database;

import java.util.HashMap;

/**
 * <h1>DatabaseProvider</h1>
 * <p>
 * Creates a connection object to query a database.</p>
 * <p>
 * Extend with the database connection data.</p>
 *
 */
public abstract class DatabaseProvider {

    /**
     * Internal storage of the provider instances per class.
     */
    private static HashMap<Class, DatabaseProvider> instances;
    /**
     * Database access object.
     */
    private DbQuery database;

    /**
     * Server computer settings
     *
     * @return
     */
    protected abstract String getHost();

    /**
     * Provides the name of the database.
     *
     * @return
     */
    protected abstract String getDatabaseName();

    /**
     * Database authorization settings
     *
     * @return
     */
    protected abstract String getUser();

    /**
     * Database authorization settings
     *
     * @return
     */
    protected abstract String getPassword();

    /**
     * Database type
     *
     * @return
     */
    protected abstract DbType getType();

    /**
     * Provides a database connection. If the given extension of the abstract
     * class can't be instantiated or the connection fails, null is returned.
     *
     * @param type
     * @return
     */
    public static DbQuery getDatabase(Class type) {
        DatabaseProvider instance = null;
        // The cache is created on first call; providers are then kept per class for the lifetime
        // of the program.
        if (instances == null) {
            instances = new HashMap<>();
        } else {
            instance = instances.get(type);
        }

        try {
            if (instance == null) {
                // Requires a public no-argument constructor; a class that is not a
                // DatabaseProvider is not cached and leads to a null return.
                Object newInstance = type.newInstance();
                if (newInstance instanceof DatabaseProvider) {
                    instance = (DatabaseProvider) newInstance;
                    instances.put(type, instance);
                }
            }
        } catch (InstantiationException | IllegalAccessException ex) {
            System.err.println(ex);
        }
        if (instance == null) {
            System.err.println("DB-Connection-data is null");
            return null;
        }
        if (instance.database == null) {
            DbQuery q = new DbQuery(instance.getType());

            // Only MySQL gets a driver class here; other types connect with the default (Firebird)
            // driver.
            q.setDriverClass(instance.getType() == DbType.MYSQL ? "com.mysql.jdbc.Driver" : null);
            String url = null;
            if (instance.getType() == DbType.MYSQL) {

                StringBuilder sb = new StringBuilder();
                sb.append("jdbc:mysql://");
                sb.append(instance.getHost());
                sb.append(":");
                // The MySQL port is fixed at 3306 regardless of the host settings.
                sb.append(3306);
                sb.append("/");
                sb.append(instance.getDatabaseName());
                url = sb.toString();
            } else {
                url = "jdbc:firebirdsql://" + instance.getHost() + "/" + instance.getDatabaseName() + "?encoding=UTF8";
            }
            q.setUrl(url);
            q.setUser(instance.getUser());
            q.keepAlive = false;
            q.setPassword(instance.getPassword());
            boolean connected;
            // MySQL is only tested, other types are connected directly; in both cases a failure
            // leaves the database unset so the next call retries.
            if (instance.getType().equals(DbType.MYSQL)) {
                connected = q.testConnection();
            } else {
                connected = q.connect(true);
            }
            if (connected) {
                instance.database = q;
            }

            if (instance.database == null) {
                System.err.println("DB-Connection error: DBAccess is null");
            }
        }
        return instance.database;
    }
}
