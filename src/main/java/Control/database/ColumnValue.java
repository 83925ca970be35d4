/*
 * Pairs a column name with a value and renders that value as SQL literal text for the insert and
 * update statements RecordBuilder builds.
 */
package Control.database;

import java.util.Calendar;

final class ColumnValue {
    private final Object value;
    private final String name;
    /**
     * Holds a column name and its value for the Sql-Query.
     *
     */
    public ColumnValue(String column, Object value) {
        this.name = column;
        this.value = value;
    }
    public final String getName() {
        return this.name;
    }
    /**
     * Strings go through DbQuery.escapeSql and Calendars through the timestamp formatter, both in
     * single quotes; anything else uses toString, so Integer 5 gives 5 unquoted, and a null value
     * yields Java null.
     */
    public final String getSqlValue() {
        if (this.value == null) {
            return null;
        }
        String returnString;
        if (this.value instanceof String) {
            String rValue = (String) this.value;
            returnString = "'" + DbQuery.escapeSql(rValue) + "'";
        } else if (this.value instanceof Calendar) {
            Calendar rValue = (Calendar) this.value;
            returnString = "'" + Tools.date.DateFormats.formatTimestamp(rValue) + "'";
        } else {
            returnString = this.value.toString();
        }
        return returnString;
    }
}
