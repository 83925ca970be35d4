package app.charts.style;

/**
 * Beschriftung der Diagramme.
 */
public final class ChartLabels {

    /** Beschriftung der Werte-Achse des Kontoverlaufs */
    public static String getAxisLabel() {
        // Fixed text; the axis always names EUR.
        return "Kontostand (EUR)";
    }
}
