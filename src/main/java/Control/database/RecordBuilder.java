package Control.database;

import Control.Main;

import Control.connection.DatabaseConnection;

import Tools.util.StringUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

/**
 * <h1>RecordBuilder</h1>
 * <p>
 * Creates an Insert or Update query for a database table.</p>
 * <p>
 * A record ID greater than 0 creates an update of that record, otherwise an
 * insert.</p>
*/
public class RecordBuilder {
    /**
     * Table name.
     */
    private String tableName;

    /**
     * List of columns and values.
     */
    private final ArrayList<ColumnValue> values = new ArrayList<>();

    /**
     * <b>true</b> after an insert was executed, <b>false</b> after an update.
     * <p>
     * <b>null</b> as long as no query was executed.
     */
    private Boolean insertMode;
    /**
     * If <b>true</b>, there is no ID-column in the target table.
     */
    private boolean noIdColumn = false;
    /**
     * Internal ID.
     */
    public int recordId;
    /**
     * Generator Name, to avoid the auto-calculation of the ID.
     */
    private String generatorName;
    
    /**
     * Connection used for every query of this builder; resolved lazily by getDatabase() unless set
     * with setDatabase().
     */
    private DbQuery database;
    
    /**
     * Only filled for String values longer than 255 characters, keyed by column; created on first
     * such value.
     */
    private HashMap<String, String> largeStrings;

    /**
     * Creates a new Query for inserting or updating a database table.
     * <p>
     * ID column which has the same name with "ID" will be set automatically.
     * @param recordId
     * @param tableName 
     */
    public RecordBuilder(int recordId, String tableName) {
        this.recordId = recordId;
        this.tableName = tableName;
    }
	/**
	* Creates a new Query for inserting or updating a database table.
	* An ID generator must be assigned.
	* <p>
	* Depending on the database design, it is better to assign a generator rather than calculating the ID range yourself.
	* @param recordId
	* @param tableName Database table where to store the record.
	* @param generatorName Name of the ID generator.
	*/
	public RecordBuilder(int recordId, String tableName, String generatorName) {
        this.recordId = recordId;
        this.tableName = tableName;
        this.generatorName = generatorName;
    }

	/**
	* Creates a new Query for inserting or updating a database table without an ID column.
	* <p>
	* @param recordId Not mandatory, set to 0 to create a new record.
	* @param tableName Database table where to store.
	* @param noIdColumn If <b>true</b>, the target table has no ID column.
	*/
	public RecordBuilder(int recordId, String tableName, boolean noIdColumn) {
        this.recordId = recordId;
        this.tableName = tableName;
        this.noIdColumn = noIdColumn;
    }
    
    /**
     * Adds a DATE value.
     *
     * @param column
     * @param value
     */
    public final void setDate(String column, Calendar value) {
        this.setValue(column, Tools.date.DateFormats.toSqlDate(value));
    }

    /**
     * Adds a BOOLEAN value.
     *
     */
    public final void setBoolean(String column, boolean value) {
        if (value) {
            this.setValue(column, 1);
        } else {
            this.setValue(column, 0);
        }
    }

    /**
     * Adds a UUID value.
     *
     */
    public final void setUuid(String column, UUID value) {
        this.setValue(column, String.valueOf(value));
    }

    /**
     * Adds a TIMESTAMP value.
     *
     */
    public final void setTimestamp(String column, Timestamp value) {
        // A null timestamp is passed through so the column is written as SQL null rather than the
        // text "null".
        if ((value == null)) {
            this.setValue(column, value);
        } else {
            this.setValue(column, value.toString());
        }
    }
    
    /**
     * Adds a value.
     *
     */
    public final void setValue(String column, Object value){
    	if (value instanceof String) {
            String str = (String) value;
            // A string of exactly 255 characters is not recorded here; the value is still added to
            // the column list below.
            if (str.length() > 255) {
                if (this.largeStrings == null) {
                    this.largeStrings = new HashMap<>();
                }
                this.largeStrings.put(column, str);
            }
        }
        // Columns keep the order in which they were set, and the same column may be added twice.
        this.values.add(new ColumnValue(column, value));
    }

    /**
     * Adds a decimal value.
     *
     */
    public final void setDecimal(String column, BigDecimal value, boolean allowNull) {
        // Without allowNull a missing decimal is stored as 0.
        if ((value == null) && (!allowNull)) {
            this.setValue(column, BigDecimal.ZERO);
        } else {
            this.setValue(column, value);
        }
    }

    /**
     * Sets a DATE and TIME value.
     *
     */
    public final void setCalendar(String column, Calendar value, boolean allowNull) {
        // The allowNull flag is not consulted; a null calendar always becomes SQL null.
        if ((value == null)) {
            this.setValue(column, value);
        } else {
            // Stored as the Timestamp text form, e.g. "2020-01-02 03:04:05.0", so ColumnValue
            // quotes it as a string.
            this.setValue(column, new Timestamp(value.getTimeInMillis()).toString());
        }
    }

    /**
     * Sets an INTEGER value.
     *
     */
    public final void setInt(String column, int value, boolean allowZero) {
        // Negative values, and zero unless allowZero is set, become SQL null.
        if (value < 0 || (value == 0 && !allowZero)) {
            // Added directly because setValue would only wrap the same null.
            this.values.add(new ColumnValue(column, null));
        } else {
            this.setValue(column, value);
        }
    }

    public final int getId() {
        return fetchId(false);
    }

    /**
     * Writes the record and returns its ID.
     * <p>
     * @param insert If <b>true</b>, executes an insert inside an "EXECUTE BLOCK"
     * that falls back to an update if the ID already exists.
     * @return The internal ID.
     */
    public final int fetchId(boolean insert) {
        this.executeQuery(insert);
        return this.recordId;
    }

    public final QueryResult execute() {
        return executeQuery(false);
    }

    /**
     * Executes the insert or update query.
     *
     * @return The result of the query, or <b>null</b> if the insert/update
     * block was executed.
     */
    private QueryResult executeQuery(boolean updateOrInsert) {
        QueryResult res = new QueryResult();
        String sql = null;
        // Nothing is executed without a table and at least one column value.
        if (StringUtils.isEmpty(tableName) || values.isEmpty()) {
            return res.setError("Fehler bei DB-Abfrage: keine Table oder keine Values angegeben.");
        }
        // Firebird-only path: the insert runs first, and an SQLCODE -803 (duplicate key) makes the
        // block run the update instead. Both statements are built before execution, so recordId
        // must already be known or be obtainable from the generator.
        if (updateOrInsert) {
            StringBuilder query = new StringBuilder();
            query.append("EXECUTE BLOCK AS\n");
            query.append("BEGIN\n");
            query.append(this.buildInsertSql() + "\n");
            query.append("WHEN SQLCODE -803 DO\n"); // Falls Versuch eine Instanz mit existierender Id zu erstellen
            query.append(this.buildUpdateSql() + "\n");
            query.append("END");
            this.getDatabase().executeSqlLogged(query.toString());
            // No result is available from an EXECUTE BLOCK, so callers of this path get null.
            return null;
        } else {
            // The decision between update and insert is made only from recordId, which
            // buildInsertSql may set as a side effect.
            if (this.recordId > 0) {
                sql = this.buildUpdateSql();
                this.insertMode = false;
            } else {
                this.insertMode = true;
                sql = this.buildInsertSql();
            }
            res = this.getDatabase().insertGetKey(sql);
            if (res.hasError()) {
                return res;
            }
            // The generated key is only taken over for tables without an ID column; otherwise
            // recordId was already assigned in buildInsertSql.
            if ((this.recordId <= 0) && this.noIdColumn) {
                this.recordId = res.getKey();
            }
        }
        return res;
    }
    
    /**
     * Executes an insert or update query on the configured database.
     *
     * @return The internal ID (the generated key of a new record), or 0 if there is no table or
     * no values.
     */
    public final int insert() {
        
        String sql = null;
        if ((tableName == null) || (tableName.isEmpty()) || this.values.isEmpty()) {
            System.err.println("Fehler bei DB-Abfrage: keine Table oder keine Values angegeben.");
            return 0;
        }
        
        // Unlike executeQuery, a new record is written without an ID column; its ID is the key
        // the database generates. Without setDatabase the admin database is used.
        if (this.recordId > 0) {
            sql = this.buildUpdateSql();
        } else {
            String columns = "";
            String values = "";
            for (ColumnValue keyAndValue : this.values) {
                columns = StringUtils.join(columns, ", ", keyAndValue.getName(), null);
                // Null values are written as the literal null so the column list and value list
                // keep the same length.
                values = StringUtils.join(values, ", ", keyAndValue.getSqlValue() != null ? keyAndValue.getSqlValue() : "null", null);
            }
            sql = "INSERT INTO " + tableName + " (" + columns + ") VALUES (" + values + ");";
        }
        
        DbQuery db = this.database != null ? this.database : DatabaseProvider.getDatabase(DatabaseConnection.class);
        QueryResult res = db.insertGetKey(sql);
        if (res.hasError()) {
            System.err.println(res.getError());
        } else if (this.recordId <= 0) {
            this.recordId = res.getKey();
        }
        return this.recordId;
    }

    private String buildInsertSql() {
        // Get autoincrement id
        if (!noIdColumn  && recordId <= 0) {
            DbQuery q = this.getDatabase();
            if (this.generatorName != null) {
            	// Reserves the next generator value; an empty result leaves recordId at 0 and the
            	// insert is aborted below.
            	q.executeSqlLogged("SELECT GEN_ID(" + this.generatorName + ", 1) FROM RDB$DATABASE");
                recordId = (q.moveNext()) ? q.getInt("GEN_ID") : 0;
            } else {
                Tools.SqlQueryBuilder select = new Tools.SqlQueryBuilder(this.tableName);
                if (this.getDatabase().dbType == DbType.MYSQL) {
                    select.enableLimit();
                }
                select.setRowLimit(1);
                // Without a generator the new ID is the highest existing ID plus one, e.g. 41
                // becomes 42, and 1 for an empty table or one with only negative (predefined) IDs.
                // Two writers running this at the same time can compute the same ID.
                select.setOrderBy("ID DESC");
                q.executeSqlLogged(select.buildSelectColumns("ID"));
                recordId = (q.moveNext()) ? Math.max(q.getInt("ID"), 0) : 0;
                recordId++;
            }
        }
        if (!noIdColumn  && recordId <= 0) {
            System.err.println("Insert: neue ID konnte nicht ermittelt werden");
            if (this.generatorName == null) {
                System.err.println("Kein Generator angegeben");
            }
            // Returning null lets the caller pass a null statement on; no insert is attempted
            // here.
            return null;
        }
        StringBuilder cols = new StringBuilder();
        StringBuilder vals = new StringBuilder();
        // The ID column comes first, so later columns are separated with a comma only once
        // something has been appended.
        if (! noIdColumn) {
        	cols.append("ID");
        	vals.append(String.valueOf(recordId));
        }
        for (ColumnValue cv : values) {
            if (cols.length() > 0) {
                cols.append(", ");
            }
            cols.append(cv.getName());
            if (vals.length() > 0) {
                vals.append(", ");
            }
            vals.append(cv.getSqlValue());
        }
        String sql = "INSERT INTO " + this.tableName + " ("
                + cols + ") VALUES ("
                + vals + ");";
        return sql;
    }

    private String buildUpdateSql() {
        // An update needs a positive ID for its WHERE clause.
        if (this.recordId <= 0) {
            System.err.println("Update: keine ID ");
            return null;
        }
        String sql = "UPDATE " + this.tableName + " SET ";
        String vals = null;
        for (ColumnValue keyAndValue : this.values) {
            String col = keyAndValue.getName() + "=" + keyAndValue.getSqlValue();
            vals = StringUtils.join(vals, ",", col, null);
        }
        sql += vals;
        sql += " WHERE id=" + this.recordId;
        sql += ";";
        return sql;
    }

    private DbQuery getDatabase() {
        if (this.database == null) {
            this.database = Main.getDatabase();
        }
        return this.database;
    }

    public final void setDatabase(DbQuery db) {
        this.database = db;
    }

    public final boolean isNewRecord() {
        // Only true after executeQuery took the insert branch.
        if (this.insertMode == null) {
            return false;
        } else if (this.insertMode) {
            return true;
        }
        return false;
    }
}
