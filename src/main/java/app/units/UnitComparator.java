package app.units;

import java.util.Comparator;

import model.PaymentMethod;

/**
 * Sortiert Einheiten (Eintraege aus UnitHelper.listUnits) nach ihrem Namen.
 */
final class UnitComparator implements Comparator<PaymentMethod> {

    @Override
    public int compare(PaymentMethod a, PaymentMethod b) {
        // Case is ignored, so "kg" and "KG" compare equal.
        return a.name.compareToIgnoreCase(b.name);
    }
}
