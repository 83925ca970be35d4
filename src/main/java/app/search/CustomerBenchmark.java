package app.search;

import Control.Main;
import Control.database.DbQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Laedt Kundendaten wiederholt aus der Datenbank und misst die dafuer benoetigte Zeit
 */
public final class CustomerBenchmark {

    //fuer performance test
    private static long startTime;


    /**
     * Table name shared by the benchmark queries and by the search frame's data model, so changing
     * it moves both to the other table.
     */
    public static String tableName = "test";

    /**
     * Both callers get the shared database object from Main, not a new connection per call.
     */
    public static DbQuery getConnection() {
        return Main.getDatabase();
    }

    /**
     * Runs the given SQL and makes one empty CustomerBenchmark per result row. The columns are
     * read only so that fetching them counts in the measured time. Returns an empty list when no
     * row matches.
     */
    private static ArrayList loadCustomers(String sql) {

        DbQuery queryAdress = getConnection();
        queryAdress.executeSqlLogged(sql);
        ArrayList unsortedData = new ArrayList();
        while (queryAdress.moveNext()) {

            //erzeuge ein neues objekt
            CustomerBenchmark customer = new CustomerBenchmark();
            //fuege es der liste hinzu
            unsortedData.add(customer);

            //die spalten werden nur gelesen, die werte werden nicht gespeichert
            queryAdress.getInt("ID");
            queryAdress.getString2("VORNAME");
            queryAdress.getString2("NAME");
            queryAdress.getString2("STRASSE");
            queryAdress.getString2("PLZ");
            queryAdress.getString2("ORT");
            queryAdress.getString2("TEL");
        }

        return unsortedData;
    }

    /**
     * startet einen timer, der die zeit ab diesem Zeitpunkt zaehlt
     */
    public static void startTimer() {
        // Wall-clock milliseconds are kept in one static field, so starting a timer again
        // overwrites any measurement still running.
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * gibt die verstrichene Zeit seit dem starten des Timers aus
     */
    public static void reportElapsed() {
        long now = Calendar.getInstance().getTimeInMillis();
        // Elapsed time in milliseconds, e.g. a start of 1000 and a now of 1450 prints "time: 450
        // ms". It is only meaningful after startTimer.
        long diff = now - startTime;
        System.err.println("time: " + diff + " ms");
    }

    /**
     * gestoppt wird die zeit. dann werden 100 mal daten geladen
     * wie lange dauert das gesamt?
     */
    public static void runBenchmark() {
        Random random = new Random();
        // A fixed seed gives the same sequence of IDs on every run, so timings from different runs
        // compare the same queries.
        random.setSeed(99541643L);
        String query;
        startTimer();
        // There are 100 single-row lookups. Each ID is in the range 0 to 12669, and an ID with no
        // row just yields an empty list.
        for(int i=0;i<100;i++) {
            int id = random.nextInt(12670);
            query = "SELECT * FROM " + tableName+
                    " WHERE ID="+id;
            loadCustomers(query);
        }
        // The printed time covers all 100 queries together, not each one alone.
        reportElapsed();

    }
}
