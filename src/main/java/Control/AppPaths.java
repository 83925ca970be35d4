package Control;

/**
 * Pfade des Programms.
 */
public final class AppPaths {

    /**
     * Netzwerkversion: ohne Verbindung zum Datenbankserver kann das Programm nicht arbeiten; nach
     * der Fehlermeldung wird es beendet.
     */
    public static void handleConnectionFailure() {
        Main.exit();
    }
}
