package Tools.date;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Datums- und Zeitformate fuer Anzeige und SQL.
 */
public final class DateFormats {

    /** Zeitstempel als SQL-Text, z.B. 2024-03-01 08:30:00 */
    public static String formatTimestamp(Calendar c) {
        // HH is 24-hour, so 20:30 stays 20:30.
        return format(c, "yyyy-MM-dd HH:mm:ss");
    }

    /** Datum als SQL-Text, z.B. 2024-03-01; null bleibt null */
    public static String toSqlDate(Calendar c) {
        return format(c, "yyyy-MM-dd");
    }

    /** @param s Datum als SQL-Text, z.B. 2024-03-01; null bei leerem oder ungueltigem Text */
    public static Calendar parseSqlDate(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            Calendar c = Calendar.getInstance();
            // The surrounding whitespace is trimmed before parsing.
            c.setTime(getDbDateFormat().parse(s.trim()));
            return c;
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(Calendar c, String pattern) {
        // A new SimpleDateFormat per call, because instances are not thread-safe.
        return c == null ? null : new SimpleDateFormat(pattern).format(c.getTime());
    }

    /**
     * @param s Uhrzeit "HH:mm"
     * @return heute mit dieser Uhrzeit, null bei leerem oder ungueltigem Text
     */
    public static Calendar parseTime(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            Calendar time = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            // Strict parsing rejects values such as "25:00".
            format.setLenient(false);
            time.setTime(format.parse(s.trim()));
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            // Seconds and milliseconds are zeroed so two results of the same time compare equal.
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c;
        } catch (ParseException e) {
            return null;
        }
    }

    /** Uhrzeit "HH:mm"; null ergibt "" */
    public static String formatTime(Calendar c) {
        return c == null ? "" : format(c, "HH:mm");
    }

    /** Datum "dd.MM.yyyy"; null ergibt "" */
    public static String formatDate(Calendar c) {
        return c == null ? "" : format(c, "dd.MM.yyyy");
    }

    /** @return eine Kopie des Datums, um amount Einheiten des Feldes verschoben */
    public static Calendar add(Calendar c, int amount, int field) {
        // The caller's calendar is left unchanged.
        Calendar copy = (Calendar) c.clone();
        copy.add(field, amount);
        return copy;
    }

    /** @return die Tage von from bis to, also to - from; z.B. daysBetween(Ablaufdatum, heute) = verbleibende Tage */
    public static int daysBetween(Calendar to, Calendar from) {
        // Only the local calendar dates count, not the time of day. Example: from the 1st to the
        // 10th of a month gives 9, and reversing the order gives -9.
        return (int) java.time.temporal.ChronoUnit.DAYS.between(
                from.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate(),
                to.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate());
    }

    /** @param month 1-12 */
    public static Calendar createDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear sets the time to midnight.
        c.clear();
        // Calendar months start at 0. Example: month 3 becomes index 2.
        c.set(year, month - 1, day);
        return c;
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        // Returns false if either date is null.
        return a != null && b != null && daysBetween(a, b) == 0;
    }

    /** Datumsformat der Datenbank */
    public static DateFormat getDbDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    /** Datumsformat der Anzeige */
    public static DateFormat getDisplayDateFormat() {
        return new SimpleDateFormat("dd.MM.yyyy");
    }
}
