package Control;

/**
 * Anzeigenamen der Programm-Varianten.
 */
public final class ProgramNames {

    /** @return der Name der Variante (VERSION) eines Programms, z.B. "Version 2" */
    public static String variantName(String program, int version) {
        // The result depends only on version. Example: version 2 gives "Version 2".
        return "Version " + version;
    }
}
