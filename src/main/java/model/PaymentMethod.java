package model;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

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

    /** stellt die Eintraege in die Auswahlbox (ohne ein Auswahl-Ereignis auszuloesen) */
    public static void fillComboBox(List list, JComboBox combo) {
        // The new model selects the first entry of a non-empty list; an empty list leaves no
        // selection.
        combo.setModel(new DefaultComboBoxModel(list.toArray()));
    }

    /** @return die Nummer des gewaehlten Eintrags, -1 ohne Auswahl */
    public static int getSelectedValue(JComboBox combo) {
        Object item = combo.getSelectedItem();
        // Any item that is not a PaymentMethod, e.g. a plain string, also gives -1.
        return item instanceof PaymentMethod ? ((PaymentMethod) item).id : -1;
    }

    @Override
    public String toString() {
        // The combo box shows this text.
        return name;
    }
}
