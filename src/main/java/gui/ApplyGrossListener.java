package gui;

/**
 * Merker des Bestellmoduls: das Programm wurde zum Kaufen gestartet.
 */
public final class ApplyGrossListener {

    /**
     * When true, AppConfig.start gives only the order module a button.
     */
    public static boolean active = false;
}
