package app.ui.prefs;

import Control.Settings;

/**
 * Einstellungen fuer die Texte der Dokumente: Standard-Textbausteine je Dokumentart, Briefanrede
 * und Textbausteine ein/aus.
 */
public final class DocumentTextSettings {

    /**
     * Merkt den Textbaustein als Standard fuer die Dokumente dieser Art.
     *
     * @param entryId     der Textbaustein (TEXTBAUSTEINE.ID)
     * @param documentKey die Dokumentart, z.B. "Rechnung"
     * @param slot        1 = oben, 2 = unten
     */
    public static void saveDefault(int entryId, String documentKey, int slot) {
        // Key example: entry 7 as the top default for "Rechnung" is stored as
        // Textbaustein1_Rechnung = "7".
        Settings.put("Textbaustein" + slot + "_" + documentKey, String.valueOf(entryId));
    }

    /** @return der Standard-Textbaustein der Dokumentart fuer den Platz (1 oben, 2 unten), 0 = keiner */
    public static int getDefault(String documentKey, int slot) {
        String id = Settings.getValue("Textbaustein" + slot + "_" + documentKey);
        // A stored value that is not a number throws NumberFormatException.
        return id == null ? 0 : Integer.parseInt(id);
    }

    /** Briefanrede in Dokumenten (Einstellung "DokumentBriefanrede", ohne Eintrag: ja) */
    public static boolean isSalutationOn() {
        // Only the exact value "0" switches it off; no entry or any other value counts as on.
        return !"0".equals(Settings.getValue("DokumentBriefanrede"));
    }

    /** Textbausteine in Dokumenten (Einstellung "DokumentTextbausteine", ohne Eintrag: ja) */
    public static boolean isBlocksOn() {
        return !"0".equals(Settings.getValue("DokumentTextbausteine"));
    }
}
