package Tools.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Datumsfeld mit Kalender (ohne Uhrzeit).
 */
public final class DatePicker extends JPanel {

    private final JXDatePicker picker = new JXDatePicker();
    private ActionListener actionListener;

    public DatePicker() {
        super(new BorderLayout());
        // Input and display as day.month.year, for example 03.11.2024.
        picker.setFormats("dd.MM.yyyy");
        // Events pass through this field so the single listener can be set or replaced later; with
        // none set they are dropped.
        picker.addActionListener(e -> {
            if (actionListener != null) {
                actionListener.actionPerformed(e);
            }
        });
        add(picker, BorderLayout.CENTER);
    }

    /** @return das gewaehlte Datum (0 Uhr), null wenn keines gewaehlt ist */
    public Calendar getDate() {
        Date date = picker.getDate();
        if (date == null) {
            return null;
        }
        // Each call returns a new Calendar in the default time zone.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /** uebernimmt den Tag des Kalenders (als Kopie, ohne Uhrzeit); null leert das Feld */
    public void setCalendar(Calendar c) {
        if (c == null) {
            picker.setDate(null);
            return;
        }
        // Cloned so the caller's Calendar is not changed. For example, 14:30 on the 3rd becomes
        // 00:00 on the 3rd.
        Calendar day = (Calendar) c.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        picker.setDate(day.getTime());
    }

    /** der Listener wird bei jeder Wahl im Feld benachrichtigt */
    public void setActionListener(ActionListener l) {
        actionListener = l;
    }
}
