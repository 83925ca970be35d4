package Control.database;

import Control.Main;

import Tools.date.DateFormats;
import Tools.ui2.Dialogs;
import app.common.util.CommonUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Responsible for executing the SQL-Queries and validating the results from
 * the database.
 */
public final class DbQuery extends DbConnection {

    /**
     * The current model of the underlying database.
     */
    public DbType dbType = DbType.FIREBIRD;

    /**
     * Stores the last time a connection to the database has been checked.
     */
    private long lastCheckTime;

    /**
     * The result of the executed statement
     */
    private ResultSet resultSet;

    /**
     * The sql statement that should be executed.
     */
    private String sqlStatement;


    /**
     * Initializes a new DbQuery with the default database-type.
     */
    public DbQuery() {
    }

    /**
     * Initializes a new DBQuery for a specific database-type.
     *
     * @param dbType The type of the underlying database.
     */
    public DbQuery(DbType dbType) {
        this.dbType = dbType;
    }

    /**
     * Returns the result of the last executed query.
     *
     * @return The current resultset, or <code>null</code> if there is none.
     */
    public ResultSet getResultSet() {
        return resultSet;
    }

    /**
     * Sets the sql-statement that should be executed on execSql().
     *
     * @param sqlStatement The sql-statement to set.
     * @see #execSql()
     */
    public void setSqlStatement(String sqlStatement) {
        this.sqlStatement = sqlStatement;
    }

    /**
     * Checks if there are more rows after the current row in the resultset.
     *
     * @return <code>true</code> if there are more rows, or <code>false</code> if
     * there are no more rows.
     * @see #execSql()
     */
    public boolean moveNext() {
        // moveNext reports false both at the end of the rows and when no query has produced a
        // result set yet; a database error while reading is printed.
        boolean b = false;
        try {
            b = resultSet.next();
        } catch (SQLException e1) {
            System.err.println("SQLException: " + e1);
        } catch (NullPointerException e2) {
            // the resultset may not be set yet
        }
        return b;
    }

    /**
     * Gets the current row at the resultset as a string. The row must
     * be previously selected with moveNext().
     * <code>null</code> values are returned as empty strings.
     * If there is an SQLException, an error message will be printed
     * out on the default error stream and an empty string is returned.
     *
     * @param columnName The name of the column that should be selected.
     * @return A String that contains the column's value for the current row.
     * @see #moveNext()
     */
    public String getString2(String columnName) {
        String s;

        try {
            // A SQL NULL and an empty string both come back as "", so the two cannot be told apart
            // through this method.
            if ((s = resultSet.getString(columnName)) == null) {
                s = "";
            }
            return s;
        } catch (SQLException e1) {
            System.err.println("SQLException: " + e1);
            return "";
        }
    }

    /**
     * Gets the string value from "columnName" and translates it with the parameter
     * "bundleName".
     * If there is an SQLException, an error message will be printed
     * out on the default error stream and an empty string is returned.
     *
     * @param columnName String
     * @param bundleName String
     * @return String
     */
    public String getLocalizedString(String columnName, String bundleName) {
        String s;
        ResourceBundle bundle;
        try {
            // The raw column value is used as the key into the bundle; when the key is missing,
            // the untranslated value is kept as it is.
            if ((s = resultSet.getString(columnName)) == null) {
                s = "";
            } else if (bundleName != null) {
                try {
                    bundle = ResourceBundle.getBundle(bundleName);
                    s = bundle.getString(s);
                } catch (MissingResourceException e) {
                    /* Exceptionhandling ist nicht noetig, da nun die Originalbezeichnung eingesetzt wird. */
                }
            }
            // A leading underscore is stripped after translation, so "_Name" is shown as "Name"
            // whether or not a bundle entry exists for it.
            if (s.startsWith("_")) {
                s = s.substring(1);
            }
            return s;
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return "";
        }
    }

    /**
     * Gets the current Row at specified Column of the result as a string.
     * The row must be previously chosen with moveNext().
     * <code>null</code> values are returned as empty strings.
     * If there is an SQLException, an error message will be printed
     * out on the default error stream and an empty string is returned.
     *
     * @param columnIndex The index of the column that should be selected.
     * @param bundleName  The name of the resource bundle that should be used
     *                    for localization. If this parameter is <code>null</code>
     *                    or shorter than two characters, the returned string will not be localized.
     * @return A string that contains the column's value for the current row.
     * @see #moveNext()
     */
    public String getColumnString(int columnIndex, String bundleName) {
        String s;
        ResourceBundle bundle;
        int columnType;
        try {
            // Null and empty values return at once, before the column metadata is read, so neither
            // reaches the type switch.
            if ((s = resultSet.getString(columnIndex)) == null) {
                return "";
            }
            if (s.length() <= 0) {
                return "";
            }

            columnType = resultSet.getMetaData().getColumnType(columnIndex);

            switch (columnType) {
                case Types.VARCHAR:
                    // A bundle name of a single character counts as no bundle, so for example "x"
                    // leaves the value untranslated.
                    if (bundleName != null && bundleName.length() > 1) {
                        try {
                            bundle = ResourceBundle.getBundle(bundleName);
                            s = bundle.getString(s);
                        } catch (MissingResourceException ex) {
                        } catch (NullPointerException npe) {
                        }
                    }
                    if (s.startsWith("_")) {
                        s = s.substring(1);
                    }
                    return s;
                // If the value does not parse with the database date format, the raw string from
                // the driver is returned unchanged.
                case Types.DATE:
                    try {
                        Date dtToFormat = DateFormats.getDbDateFormat().parse(s);
                        s = DateFormats.getDisplayDateFormat().format(dtToFormat);
                    } catch (Exception e2) {
                    }
                    return s;
                default:
                    return s;
            }
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return "";
        }
    }

    /**
     * Gets the value of the given column as a formatted date string. If the value
     * cannot be parsed as a date, it is returned unchanged.
     *
     * @param columnIndex The index of the column that should be selected.
     * @return The formatted value, or an empty string on an SQLException.
     */
    public String getFormattedDate(int columnIndex) {
        String s;

        try {
            // A NULL column gives a null string here; parsing it throws, that exception is
            // swallowed below, and null is returned rather than "".
            s = resultSet.getString(columnIndex);
            try {
                Date dtToFormat = DateFormats.getDbDateFormat().parse(s);
                s = DateFormats.getDisplayDateFormat().format(dtToFormat);
            } catch (Exception e2) {
                // kein Problem, dann wird das nicht formatierte Datum verwendet.
            }
            return s;
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return "";
        }
    }

    /**
     * Gets the number of columns (per row) in the current row.
     * If there is an SQLException, an error message will be printed
     * out on the default error stream and '0' is returned.
     *
     * @return The number of columns in the resultset row.
     */
    public int getColumnCount() {
        int i;

        try {
            i = resultSet.getMetaData().getColumnCount();
            return i;
        } catch (SQLException e1) {
            System.err.println("SQLException: " + e1);
            return 0;
        } catch (NullPointerException e2) {
            System.err.println("NullPointerException: " + e2);
            return 0;
        }
    }

    /**
     * Gets the name of the selected column.
     * If there is an SQLException, an error message will be printed
     * out on the default error stream and an empty string is returned.
     *
     * @param columnIndex The index of the column, which name should be returned.
     * @return The name of the column.
     * @see #moveNext()
     */
    public String getColumnName(int columnIndex) {
        String s;

        try {
            s = resultSet.getMetaData().getColumnName(columnIndex);
            return s;
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return "";
        }
    }

    /**
     * Gets the int value of the selected columnn. The selected column depends
     * on the current row, which must be previously set by moveNext().<br>
     * A <code>null</code> value is returned as zero (0).<br>
     * If there is an SQLException, an error message will be printed
     * out on the default error stream and '0' is returned.
     *
     * @param columnName The column that should be selected.
     * @return A int value with the column's value for the current row.
     * @see #moveNext()
     */
    public int getInt(String columnName) {
        int i;

        try {
            i = resultSet.getInt(columnName);
            return i;
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return 0;
        }
    }

    /**
     * Gets the int value at a database row. The selected column depends
     * on the current row, which must be previously set by moveNext().<br>
     * A <code>null</code> value is returned as zero (0).<br>
     * If there is an SQLException, an error message will be printed
     * out on the default error stream and '0' is returned.
     *
     * @param columnIndex Der spaltenindex
     * @return Integer
     */
    public int getIntAt(int columnIndex) {
        int i;

        try {
            i = resultSet.getInt(columnIndex);
            return i;
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return 0;
        }
    }

    /**
     * Gets the int value of the selected columnn. The selected column depends
     * on the current row, which must be previously set by moveNext().<br>
     * A <code>null</code> or zero value is returned as -1 (NO error is logged
     * to the default error stream, if a <code>null</code> value occours,
     * because this value is valid for some database columns).<br>
     * If there is an SQLException, an error message will be printed
     * out on the default error stream and '-1' is returned.
     *
     * @param columnName The column that should be selected.
     * @return A int value with the column's value for the current row.
     * @see #moveNext()
     */
    public int getIntOrNull(String columnName) {
        // The -1 start value is only kept when getInt throws; after a successful read the value is
        // whatever the driver returned.
        int i = -1;
        try {
            i = resultSet.getInt(columnName);
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
        }
        // A stored 0 cannot be told apart from SQL NULL, because getInt returns 0 for both; both
        // are mapped to -1 here.
        if (i == 0)
            return -1;
        else return i;
    }

    /**
     * Gets the double value of the selected columnn. The selected column depends
     * on the current row, which must be previously set by moveNext().<br>
     * A <code>null</code> value is returned as zero (0).<br>
     * If there is an SQLException, an error message will be printed
     * out on the default error stream and '0' is returned.
     *
     * @param columnName The column that should be selected.
     * @return A double value with the column's value for the current row.
     * @see #moveNext()
     */
    public double getDouble(String columnName) {
        double d;

        try {
            d = resultSet.getDouble(columnName);
            return d;
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return 0;
        }
    }

    /**
     * Gets the BigDecimal value of the selected columnn. The selected column depends
     * on the current row, which must be previously set by moveNext().<br>
     * If there is an SQLException, an error message will be printed
     * out on the default error stream and zero (0) is returned.
     *
     * @param columnName The column that should be selected.
     * @return A BigDecimal value with the column's value for the current row.
     * @see #moveNext()
     */
    public BigDecimal getBigDecimal(String columnName) {
        BigDecimal d;

        try {
            // Unlike the primitive getters, a SQL NULL comes back as a null BigDecimal, while an
            // SQLException gives zero.
            d = resultSet.getBigDecimal(columnName);
            return d;
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return BigDecimal.ZERO;
        }
    }

    /**
     * Gets the float value of the selected columnn. The selected column depends
     * on the current row, which must be previously set by moveNext().<br>
     * A <code>null</code> value is returned as zero (0).<br>
     * If there is an SQLException, an error message will be printed
     * out on the default error stream and '0' is returned.
     *
     * @param columnName The column that should be selected.
     * @return A float value with the column's value for the current row.
     * @see #moveNext()
     */
    public float getFloat(String columnName) {
        float f;

        try {
            f = resultSet.getFloat(columnName);
            return f;
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return 0;
        }
    }

    /**
     * Gets the boolean value of the selected columnn. The selected column depends
     * on the current row, which must be previously set by moveNext().<br>
     * A <code>null</code> value is returned as zero (false).<br>
     * If there is an SQLException, an error message will be printed
     * out on the default error stream and 'false' is returned.
     *
     * @param columnName The column that should be selected.
     * @return A boolean value with the column's value for the current row.
     * @see #moveNext()
     */
    public boolean getBoolean(String columnName) {
        boolean b;

        try {
            b = resultSet.getBoolean(columnName);
            return b;
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return false;
        }
    }

    /**
     * Sets the sql-statement that should be executed, and executes it.
     *
     * @param s Der auszuführende SQL-Befehl
     * @see #execSql()
     */
    public void setSqlAndExecute(String s) {
        this.sqlStatement = s;
        execSql();
    }

    /**
     * Checks if the connection to the database is still valid. If not it tries to reconnect.
     *
     * @param bForce If <code>true</code> the connection will be checked regardless of
     *               the network mode and the time of the last check.
     * @return <code>true</code> if the connection is valid or if the reconnect attemp was
     * successful. On a failed reconnect attemp this method returns <code>false</code>.
     */
    private boolean ensureConnected(boolean bForce) {
        // With keepAlive set, no validity check, reconnect or user prompt ever happens, and the
        // cached lastCheckTime is not updated.
        if (keepAlive) return true;

        boolean bReturn;
        // In the single-user version, without bForce, the connection is treated as valid and is
        // never checked.
        if (bForce || Main.isNetworkVersion()) {
            bReturn = true;
            long t = Calendar.getInstance().getTimeInMillis();
            // Die Verbindung wird nur dann überprüft, wenn sie seit mindestens 2 Minuten nicht überprüft wurde (=120.000 ms)
            if (bForce || t - this.lastCheckTime > 120000) {
                try {
                    // isValid waits at most 10 seconds for the server to answer.
                    bReturn = getConnection().isValid(10);
                } catch (SQLException e) {
                    bReturn = false;
                }
                if (!bReturn) {
                    // Die Verbindung wurde unterbrochen und muss neu geöffnet werden
                    System.err.println("DB-Connection lost - Reconnecting...");
                    bReturn = this.connect(true);
                }
                this.lastCheckTime = t;
            }
        } else bReturn = true;
        if (!bReturn) {
            // If the user declines, the method returns false and the caller carries on without a
            // working connection.
            if (Dialogs.confirm("Die Datenbank-Verbindung wurde unterbrochen und l\u00e4sst sich nicht wiederherstellen."
                    + "\nM\u00f6gliche Ursachen:\n- Datenbankserver ist nicht mehr erreichbar"
                    + "\n- Trennung durch Sicherheitssoftware / Firewall oder Router"
                    + "\n\nProgramm beenden?")) {
                System.exit(0);
            }
        }
        return bReturn;
    }

    /**
     * Executes the current sql-statment (set by setSqlStatement(String)).
     * The result can be accessed with getString2(String), getInt(String)
     * and other methods after each row, which must be previosly set with
     * moveNext().
     * Statements that do not start with SELECT are split at semicolons outside
     * string literals and executed one after another.
     *
     * @see #getString2(String)
     * @see #getInt(String)
     * @see #setSqlStatement(String)
     * @see #moveNext()
     */
    public void execSql() {

        String sStmt;
        String[] splittedStmt;
        int i = 0;

        if (this.sqlStatement != null) {
            try {
                // The statement keyword is the first word, before any space, newline or tab.
                sStmt = this.sqlStatement.trim().split("\\s")[0];
                sStmt = sStmt.toUpperCase();

                if (sStmt.equals("SELECT")) {
                    this.resultSet = statement.executeQuery(this.sqlStatement);
                } else {
                    // Split at every semicolon outside a string literal (followed by an even
                    // number of quotes); the pieces run separately without a transaction around them.
                    splittedStmt = this.sqlStatement.split(";(?=(?:[^']*'[^']*')*[^']*$)");
                    for (i = 0; i < splittedStmt.length; i++) {
                        statement.executeUpdate(splittedStmt[i]);
                    }
                }
            } catch (SQLException e1) {
                // The message is only compared for Firebird. After a reconnect the statement is
                // re-run on this instance.
                if (this.dbType == DbType.FIREBIRD && e1.getMessage().contains("Error reading data from the connection")) {
                    System.err.println("SQL-Anfrage:\n" + this.sqlStatement + "\nSQLException: " + e1);
                    if (ensureConnected(true))
                        queryResultSet(this.sqlStatement);
                } else {
                    // A failed update also clears the current result set, so earlier rows can no
                    // longer be read afterwards.
                    resultSet = null;
                    System.err.println("SQL-Anfrage:\n" + this.sqlStatement + "\nSQLException: " + e1);
                }
            } catch (NullPointerException e2) {
                // statement is null when no connection has been opened; the URL is printed to help
                // find the cause.
                System.err.println("NPE Url " + getUrl());
            }
        } else {
            System.err.println("Es muss zuerst mit setSqlStmt(String) eine Anweisung uebergeben werden, ");
            System.err.println("bevor execSql() ausgefuehrt werden kann!");
        }

    }


    /**
     * Executes the given SQL statement and logs errors.
     *
     * @param statement The SQL-statement, query, etc.
     */
    public void executeSqlLogged(String statement) {
        this.sqlStatement = statement;
        executeWithErrorLog(statement, true);
    }

    /**
     * Fuehrt eine Anweisung mit Parametern ("?") aus. Liefert sie Zeilen, werden diese wie nach
     * execSql() mit moveNext() gelesen.
     */
    public void executePrepared(String statement, Object... params) {
        this.sqlStatement = statement;
        try {
            PreparedStatement stmt = getConnection().prepareStatement(statement);
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            resultSet = stmt.execute() ? stmt.getResultSet() : null;
        } catch (SQLException e) {
            resultSet = null;
            System.err.println("SQL-Anfrage:\n" + statement + "\nSQLException: " + e);
        }
    }

    /**
     * Prints a command out to the console and executes it afterwards against the database.
     */
    public void printAndExecute(String statement) {
        System.out.println(statement);
        executeSqlLogged(statement);
    }

    /**
     * Executes a INSERT-Query to the database and returns, if available, the generated KEY of the ID-column.
     */
    public QueryResult insertGetKey(String statement) {
        QueryResult r = new QueryResult();
        // The statement is not a bind-parameter statement; its text is sent to the database
        // exactly as given. Closing it also closes its generated-keys result set.
        try (PreparedStatement stmt = getConnection().prepareStatement(statement, Statement.RETURN_GENERATED_KEYS)) {
            stmt.executeUpdate();

            ResultSet generatedKeys = stmt.getGeneratedKeys();
            // generatedKey is only set when the driver returns at least one key; otherwise it
            // keeps the default value of QueryResult.
            if (generatedKeys.next()) {
                r.generatedKey = generatedKeys.getInt(1);
            }
        } catch (SQLException e) {
            r.setError("SQL-Exception @ PreparedStatement:\n" + e);
        }
        return r;
    }

    /**
     * Executes a SQL-Query and returns the number of effected rows on success and -1 on failure.
     */
    public int executeUpdateCount(String statement) {
        int a;
        try {
            // -1 is returned both for a lost connection and for an SQL error, so callers cannot
            // tell the two apart.
            if (!ensureConnected(false) || this.statement == null) return -1;
            else a = this.statement.executeUpdate(statement);
        } catch (SQLException e) {
            System.err.println(e + "\n" + statement);
            a = -1;
        }
        return a;
    }

    /**
     * Executes the given statement. If it returns a resultset, it becomes the current one,
     * otherwise the current resultset is closed.
     *
     * @param bLogErrors boolean
     */
    public void executeWithErrorLog(String statement, boolean bLogErrors) {
        boolean isResultSet;

        try {
            // If the connection is not available, the method returns without logging anything,
            // even when bLogErrors is true.
            if (!ensureConnected(false) || this.statement == null) return;

            isResultSet = this.statement.execute(statement);
            if (isResultSet) {
                this.resultSet = this.statement.getResultSet();
            } else if (resultSet != null) {
                // The closed result set stays in the resultSet field, so later getters on it throw
                // SQLException and return their fallback values.
                resultSet.close();
            }
        } catch (SQLException e1) {
            if (!bLogErrors) return;

            System.err.println("SQL-Fehler:\n" + statement);
            if (!Main.isQuietMode()) {
                e1.printStackTrace();
            }
            System.err.println(e1);
        }
    }

    /**
     * Executes a statement from a SQL-Formatter
     * .
     *
     * @param statement SerialFormatter
     */
    public void executeStatement(SerialFormatter statement) {
        if (!ensureConnected(false) || this.statement == null) {
            statement.status = 0;
            return;
        }
        if (statement.isQuery()) {
            try {
                this.resultSet = this.statement.executeQuery(statement.getSql());

            } catch (SQLException e1) {
                System.out.println("SQLException: " + e1);
                System.err.println("Bei der Ausfuehrung folgender Anweisung ist ein Fehler aufgetreten:");
                e1.printStackTrace();
                System.err.println(statement.getSql());
                System.err.println(e1.getMessage() + "\n" + e1.getSQLState() + "\n" + e1.getErrorCode());

                // A status of 0 marks the formatter as failed; both branches set it the same way.
                statement.status = 0;
            }
        } else {
            try {
                this.statement.executeUpdate(statement.getSql());
            } catch (SQLException e2) {
                System.out.println("SQLException: " + e2);
                System.err.println("Bei der Ausfuehrung folgender Anweisung ist ein Fehler aufgetreten:");
                System.err.println(statement.getSql());
                System.err.println(e2.getMessage() + "\n" + e2.getSQLState() + "\n" + e2.getErrorCode());
                statement.status = 0;
            }
        }
    }

    /**
     * Returns the calendar from timestamp.
     *
     * @param columnName String
     * @return Calendar
     * @see #getTimestamp(String)
     */
    public Calendar getCalendarFromTimestamp(String columnName) {
        try {
            // Timestamp.valueOf needs the JDBC escape form yyyy-mm-dd hh:mm:ss[.f...]; any other
            // text throws IllegalArgumentException, which is not caught here. NULL gives null.
            if (resultSet.getString(columnName) == null) return null;
            Timestamp ts = Timestamp.valueOf(resultSet.getString(columnName));
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(ts.getTime());
            return c;
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Returns the calendar from date.
     *
     * @param columnName String
     * @return Calendar
     * @see #getObject(String)
     */
    public Calendar getCalendarFromDate(String columnName) {
        java.sql.Date d;

        try {
            if ((d = resultSet.getDate(columnName)) == null) {
                return null;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            return c;
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return null;
        }
    }

    /**
     * Returns the Calendar from object.
     *
     * @param columnName String
     * @return Calendar, or <code>null</code> if the value is not a Timestamp.
     * @see #getObject(String)
     */
    public Calendar getCalendarFromObject(String columnName) {
        Object o;
        try {
            o = resultSet.getObject(columnName);
            // Values of other types, DATE for example, give null rather than a conversion.
            if ((o instanceof Timestamp) == false) return null;
            Timestamp ts = (Timestamp) o;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(ts.getTime());
            return c;
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return null;
        }
    }

    /**
     * Returns the timestamp from a column.
     *
     * @param columnName String
     * @return Timestamp
     */
    public Timestamp getTimestamp(String columnName) {
        Timestamp timestamp;
        try {
            timestamp = resultSet.getTimestamp(columnName);
            return timestamp;
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return null;
        }
    }

    /**
     * Gets a time as string in format HH:MM:SS and returns a Calendar built from
     * its hours and minutes.
     * <code>null</code> values are returned as <code>null</code>.
     *
     * @param columnName The name of the column that should be selected.
     * @return a Calendar
     */
    public Calendar getCalendarFromText(String columnName) {
        String s;

        try {
            if ((s = resultSet.getString(columnName)) == null) {
                return null;
            }
            // Only the hours and minutes are used, so "08:30:15" is parsed as "08:30". A value
            // without two colons makes substring throw StringIndexOutOfBoundsException, which is
            // not caught.
            return DateFormats.parseTime(s.substring(0, s.indexOf(":")) + ":" +
                s.substring(s.indexOf(":") + 1, s.lastIndexOf(":")));

        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return null;
        }
    }

    /**
     * Returns the object by columnName.
     *
     * @param columnName String
     * @return Object
     * @see #getObjectAt(int)
     */
    public Object getObject(String columnName) {
        try {
            return resultSet.getObject(columnName);
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return null;
        }
    }

    /**
     * Gets the object at given column.
     *
     * @param columnIndex int
     * @return Object
     */
    public Object getObjectAt(int columnIndex) {
        try {
            return resultSet.getObject(columnIndex);
        } catch (SQLException e) {
            System.err.println("SQLException: " + e);
            return null;
        }
    }

    /**
     * Erzeugt eine Kopie des DbQuery mit einer eigenen Datenbankverbindung.
     */
    public DbQuery copy() {
        // The copy opens its own connection in silent mode, so a failure shows no dialog and the
        // copy stays unconnected.
        DbQuery copy = new DbQuery(dbType);
        copy.setDriverClass(getDriverClass());
        copy.setUrl(getUrl());
        copy.setCredentials(getUser(), getPassword());
        copy.connect(true);
        return copy;
    }

    /**
     * Escapes a string for a safe sql-query.
     *
     * @return The input string with escaped characters at chars where it
     * is necessary to escape them.
     */
    public static String escapeSql(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * Executes a statement on this connection and returns its current resultset.
     */
    public ResultSet queryResultSet(String sqlQuery) {
        executeSqlLogged(sqlQuery);
        return resultSet;
    }

    /**
     * Forwards the given values to {@link CommonUtils#applyLogSetting(String, int)}.
     */
    public static void applyLogSetting(String logger, int level) {
        CommonUtils.applyLogSetting(logger, level);
    }
}
