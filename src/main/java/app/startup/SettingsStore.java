/*
 * Reads and writes single values in a key-value table whose name the caller passes, with columns
 * feld, wert and beschreibung. readSetting runs a SELECT for one key on the given connection and
 * returns the first row's wert, or null when no row matches. saveSetting calls readSetting to
 * choose between a DELETE for an existing key with null content, an UPDATE for an existing key,
 * and inserting a new row through RecordBuilder.
 */
package app.startup;

import Control.database.DbQuery;
import Control.database.RecordBuilder;

/**
 * liest und speichert Werte in einer Einstellungstabelle
 */
public final class SettingsStore {

    /**
     * liest einen wert der tabelle
     * @param fld
     * @param ignoreCase
     * @return liefert den wert
     */
    public static String readSetting(DbQuery connection, String tableName,
            String fld, boolean ignoreCase) {
        String wert;
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT wert FROM ").append(tableName).append(" WHERE feld='").
                append(DbQuery.escapeSql(fld)).append("'");

        String sql = sb.toString();
        connection.setSqlStatement(sql);
        connection.execSql();
        // A missing row gives null, which saveSetting reads as a key not yet stored.
        if (!connection.moveNext()) {
            return null;
        }

        wert = connection.getString2("wert");
        return (wert);
    }//end method



    /**
     * speichert einen wert (vorhandene werte werden aktualisiert bzw. bei null geloescht)
     * @param fld
     * @param content
     */
     public static void saveSetting(DbQuery connection, String tableName, String fld,
             String content, String bemerkung) {
        String sql;
        //ist bereits gespeichert
        boolean exists = readSetting(connection, tableName, fld, true) != null;


        // Null content deletes an existing key, while for a new key the row is still inserted with
        // content null.
        if (exists) {
            //wurde geloescht
            if (content == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("DELETE FROM ").append(tableName).append(" WHERE FELD='").append(DbQuery.escapeSql(fld)).append("'");
                sql = sb.toString();
                connection.queryResultSet(sql);
                return;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(tableName).append(" SET wert = ");
            sb.append("'").append(DbQuery.escapeSql(content)).append("', ");
            sb.append("beschreibung").append(" = ");
            // String.valueOf turns a null remark into the four-letter text null, so an update then
            // writes that text into beschreibung.
            sb.append("'").append(DbQuery.escapeSql(String.valueOf(bemerkung))).append("'");
            sb.append(" WHERE feld='").append(DbQuery.escapeSql(fld)).append("'");
            sql = sb.toString();
            //aktualisiere
            connection.executeSqlLogged(sql);

        } else {
            //erzeuge datensatz
            RecordBuilder settingRow = new RecordBuilder(0, tableName, true);
            settingRow.setDatabase(connection);
            // Column values are set one by one on the builder, which was created with 0 and the
            // given table, and are written only when execute runs.
            settingRow.setValue("feld", fld);
            settingRow.setValue("wert", content);
            settingRow.setValue("beschreibung", bemerkung);
            settingRow.execute();
        }
    }//end method
}
