package Tools.util;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Eine SEPA-Lastschrift (Einzug bei einem Zahlungspflichtigen), siehe {@link SepaDocument}.
 */
public final class SepaTransaction {

    /** BIC der Bank des Zahlungspflichtigen, darf leer sein */
    public String bic;
    /** IBAN des Zahlungspflichtigen */
    public String iban;
    /** Name des Zahlungspflichtigen (wenn kein Kontoinhaber angegeben ist) */
    public String debtorName;
    /** Kontoinhaber, hat Vorrang vor debtorName */
    public String accountHolder;
    /** eigene Referenz, wird als EndToEndId uebertragen */
    public String reference;
    /** Mandatsreferenz */
    public String mandateReference;
    /** Verwendungszweck, hoechstens 140 Zeichen */
    public String purpose;
    /** Rechnungsnummer */
    public String invoiceNumber;
    /** Betrag in EUR, groesser 0, hoechstens 2 Nachkommastellen */
    public BigDecimal amount;
    /** Datum der Unterschrift unter das Mandat; null = heute */
    public Calendar date;
}
