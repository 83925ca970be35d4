package Tools.util;

import java.math.BigDecimal;

/**
 * Eine Zeile der Steuerberechnung: Netto, Steuer und Brutto zu einem Steuersatz (in %).
 */
public final class TaxLine {

    /**
     * All values start at zero rather than null, so lines can be summed without null checks.
     */
    public BigDecimal net = BigDecimal.ZERO;
    public BigDecimal gross = BigDecimal.ZERO;
    public BigDecimal rate = BigDecimal.ZERO;
    public BigDecimal tax = BigDecimal.ZERO;
}
