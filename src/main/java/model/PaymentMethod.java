package model;

/**
 * Ein Eintrag mit Nummer und Anzeigename.
 */
public final class PaymentMethod {

    public final int id;
    public final String name;

    public PaymentMethod(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
