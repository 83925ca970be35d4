package Tools.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Steuern einer Rechnung: die Positionen werden je Steuersatz zusammengefasst.
 */
public final class InvoiceTaxes {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private final boolean netPrices;
    private final ArrayList<TaxLine> lines = new ArrayList<>();

    /** @param netPrices true: die Positionen nennen den Nettobetrag, false: den Bruttobetrag */
    public InvoiceTaxes(boolean netPrices) {
        this.netPrices = netPrices;
    }

    public TaxLine createLine() {
        return new TaxLine();
    }

    /** fuegt die Position der Zeile ihres Steuersatzes hinzu und rechnet Netto/Steuer/Brutto */
    public void addLine(TaxLine position) {
        BigDecimal rate = position.rate == null ? BigDecimal.ZERO : position.rate;
        TaxLine line = null;
        for (TaxLine l : lines) {
            // compareTo makes 19 and 19.00 share one line, which equals would keep apart.
            if (l.rate.compareTo(rate) == 0) {
                line = l;
            }
        }
        if (line == null) {
            line = new TaxLine();
            line.rate = rate;
            lines.add(line);
        }
        // Only the net or only the gross amount of the position is used, depending on netPrices.
        if (netPrices) {
            line.net = line.net.add(position.net);
        } else {
            line.gross = line.gross.add(position.gross);
        }
        BigDecimal factor = HUNDRED.add(rate);
        if (netPrices) {
            // Tax is recomputed from the summed net, so rounding happens once per rate. Example:
            // net 100.00 at 19 gives tax 19.00 and gross 119.00.
            line.tax = line.net.multiply(rate).divide(HUNDRED, 2, RoundingMode.HALF_UP);
            line.gross = line.net.add(line.tax);
        } else {
            // Example: gross 119.00 at 19 gives net 119.00 * 100 / 119 = 100.00 and tax 19.00.
            line.net = line.gross.multiply(HUNDRED).divide(factor, 2, RoundingMode.HALF_UP);
            line.tax = line.gross.subtract(line.net);
        }
    }

    /** die Zeilen je Steuersatz */
    public ArrayList<TaxLine> lines() {
        // Returns the live list, not a copy.
        return lines;
    }

    /** die Summen aller Zeilen (rate bleibt 0) */
    public TaxLine totals() {
        TaxLine total = new TaxLine();
        for (TaxLine l : lines) {
            total.net = total.net.add(l.net);
            total.tax = total.tax.add(l.tax);
            total.gross = total.gross.add(l.gross);
        }
        return total;
    }
}
