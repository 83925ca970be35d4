package app.contacts.entries;

import Tools.util.StringUtils;

/**
 * Anschrift eines Empfaengers: Anrede ("Herr", "Frau" oder leer), Vor- und Nachname.
 */
public final class AddressEntry {

    public String salutation;
    public String firstName;
    public String lastName;

    /**
     * Der Name zur Anzeige, z.B. "Hans Meier", "Meier, Hans" oder "Herr Hans Meier".
     *
     * @param withSalutation die Anrede voranstellen
     * @param lastNameFirst  "Nachname, Vorname"
     */
    public String format(boolean withSalutation, boolean lastNameFirst) {
        // The salutation is placed before the whole formatted name, so with lastNameFirst it also
        // precedes the last name, e.g. "Herr Meier, Hans".
        String name = lastNameFirst ? StringUtils.join(lastName, ", ", firstName, "") : StringUtils.join(firstName, " ", lastName, "");
        return withSalutation ? StringUtils.join(salutation, " ", name, "") : name;
    }
}
