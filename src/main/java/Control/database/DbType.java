package Control.database;

/**
 * Enumerator that distinguishes the available types of databases.
 */
public enum DbType {
    /**
     * The database is a Firebird database.
     */
    FIREBIRD,

    /**
     * The database is a MySQL database.
     */
    MYSQL
}
