package app.invoice;

import Control.database.DbQuery;
import Control.database.QueryResult;
import Control.database.RecordBuilder;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Ein Datensatz einer Tabelle, dessen Spalten in Feldern der Unterklasse stehen.
 */
public abstract class DbRecord {

    /** ID des Datensatzes, 0 = noch nicht gespeichert */
    public int id;

    /** die Tabelle des Datensatzes */
    public abstract String defaultTable();

    /** Spalten und die Felder, in denen ihre Werte stehen, z.B. {"NR", "invoiceNumber"} */
    protected abstract String[][] columns();

    /**
     * Walks from the class up through each superclass because getDeclaredField only sees fields
     * declared in that one class. id is declared in DbRecord, the column fields in subclasses.
     */
    private static Field field(Class type, String name) throws NoSuchFieldException {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // in der Oberklasse weitersuchen
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Liest die Datensaetze der Abfrage (SELECT * oder mindestens ID und die Spalten); "?" in sql
     * stehen fuer die params.
     */
    public static <T> ArrayList<T> loadList(DbQuery db, String sql, Class<T> type, Object... params) {
        ArrayList<T> list = new ArrayList<>();
        db.executePrepared(sql, params);
        try {
            while (db.moveNext()) {
                // The type needs a no-argument constructor. Reflective failures are rethrown as
                // IllegalStateException.
                DbRecord record = (DbRecord) type.getDeclaredConstructor().newInstance();
                // ID is read for every row, so the query must return an ID column even when it
                // names its columns explicitly.
                record.id = db.getInt("ID");
                for (String[] column : record.columns()) {
                    Field f = field(type, column[1]);
                    // Fields of any other type keep their initial value. Booleans are stored as
                    // integers, and any nonzero value reads as true.
                    if (f.getType() == String.class) {
                        f.set(record, db.getString2(column[0]));
                    } else if (f.getType() == int.class) {
                        f.setInt(record, db.getInt(column[0]));
                    } else if (f.getType() == boolean.class) {
                        f.setBoolean(record, db.getInt(column[0]) != 0);
                    } else if (f.getType() == BigDecimal.class) {
                        f.set(record, db.getBigDecimal(column[0]));
                    } else if (f.getType() == Calendar.class) {
                        f.set(record, db.getCalendarFromDate(column[0]));
                    }
                }
                list.add(type.cast(record));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /**
     * Speichert den Datensatz (neu: mit der naechsten freien ID) und setzt seine ID.
     *
     * @return false, wenn die Datenbank einen Fehler meldet
     */
    public boolean persist(DbQuery db) {
        RecordBuilder row = new RecordBuilder(id, defaultTable());
        row.setDatabase(db);
        try {
            for (String[] column : columns()) {
                Object value = field(getClass(), column[1]).get(this);
                // Booleans are written as 1 or 0, matching how loadList reads them back.
                row.setValue(column[0], value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        QueryResult result = row.execute();
        if (result.hasError()) {
            System.err.println(result.getError());
            return false;
        }
        // id is taken only after a successful execute, so a failed save leaves it unchanged, 0 for
        // a new record.
        id = row.recordId;
        return true;
    }
}
