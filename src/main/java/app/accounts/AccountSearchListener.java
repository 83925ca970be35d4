package app.accounts;

import app.accounting.model.AccountFormat;

/**
 * Erfaehrt, welches Konto in der Kontosuche gewaehlt wurde.
 */
public interface AccountSearchListener {

    /** @param account das gewaehlte Konto, null wenn die Auswahl aufgehoben wurde */
    void accountSelected(AccountFormat account);
}
