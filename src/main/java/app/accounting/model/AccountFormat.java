package app.accounting.model;

import Control.Main;
import Control.database.DbQuery;

import Tools.ui2.Dialogs;

import app.bookkeeping.model.BookingFormat;

import model.PaymentMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Ein Konto des Kontenrahmens.
 */
public final class AccountFormat {

    public static final String TABLE = "B_KONTEN";

    /** Spalten der Kontenlisten */
    public static final String FIELDS = "NR, BEZEICHNUNG, KLASSE";

    /** Status der selbst angelegten Konten; die vom Kontenrahmen vorgegebenen haben 0 */
    public static final int OWN_STATUS = 1;

    /**
     * The index equals the account class number, 0 to 9. Classes 5 and 6 are named "frei".
     */
    private static final String[] CLASS_NAMES = {"Anlage- und Kapitalkonten", "Finanz- und Privatkonten",
        "Abgrenzungskonten", "Wareneingangs- und Bestandskonten", "Betriebliche Aufwendungen", "frei", "frei",
        "Bestände an Erzeugnissen", "Erlöskonten", "Vortrags- und statistische Konten"};

    public int id;
    public int nr;
    public String name = "";
    public int accountClass;
    /**
     * New objects count as own accounts until findById reads the stored status.
     */
    public int status = OWN_STATUS;
    public BigDecimal taxRate;

    /**
     * Die Kontenklassen 0 bis 9 als Auswahl.
     *
     * @param all vorneweg den Eintrag "alle Klassen" (Nr. -1)
     */
    public static List<PaymentMethod> findAll(boolean all) {
        ArrayList<PaymentMethod> classes = new ArrayList<>();
        if (all) {
            // The "all classes" entry comes first and has number -1, so it cannot clash with a
            // real class.
            classes.add(new PaymentMethod(-1, "alle Klassen"));
        }
        for (int i = 0; i < CLASS_NAMES.length; i++) {
            // The number is the class, and the text starts with it, for example "8 Erlöskonten".
            classes.add(new PaymentMethod(i, i + " " + CLASS_NAMES[i]));
        }
        return classes;
    }

    /**
     * @param quiet keinen Hinweis zeigen, wenn es das Konto nicht gibt
     * @return das Konto, null wenn es nicht (mehr) existiert
     */
    public static AccountFormat findById(int id, boolean quiet) {
        DbQuery db = Main.getDatabase();
        db.executePrepared("SELECT * FROM " + TABLE + " WHERE ID = ?", id);
        // No matching row gives null. The error dialog is shown only when quiet is false.
        if (!db.moveNext()) {
            if (!quiet) {
                Dialogs.showError("Das Konto wurde nicht gefunden.");
            }
            return null;
        }
        AccountFormat account = new AccountFormat();
        account.id = db.getInt("ID");
        account.nr = db.getInt("NR");
        account.name = db.getString2("BEZEICHNUNG");
        account.accountClass = db.getInt("KLASSE");
        account.status = db.getInt("STATUS");
        account.taxRate = db.getBigDecimal("STEUERSATZ");
        return account;
    }

    /**
     * Loescht die Konten; vom Kontenrahmen vorgegebene und bereits bebuchte Konten bleiben.
     */
    public static void delete(ArrayList<Integer> ids) {
        for (int id : ids) {
            // Runs one statement per id. Only own accounts (STATUS = OWN_STATUS) with no booking
            // referring to them are removed. Other ids are skipped without notice, and an empty
            // list does nothing.
            Main.getDatabase().executePrepared("DELETE FROM " + TABLE + " WHERE ID = ? AND STATUS = ? AND ID NOT IN (SELECT ID_KONTO FROM "
                    + BookingFormat.TABLE + ")", id, OWN_STATUS);
        }
    }

    @Override
    public String toString() {
        return nr + " " + name;
    }
}
