package Control;

import Tools.gui.modules.ModulePanel;

import core.AppConfig;

import model.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Demo-Arten: jedes Modul des Hauptfensters kann als erstes geoeffnet werden.
 */
public final class DemoControl {

    /**
     * @return die Module als Demo-Arten (Nummer = Position in der Modulliste)
     */
    public static ArrayList<PaymentMethod> getDemoTypes() {
        ArrayList<PaymentMethod> types = new ArrayList<>();
        List<ModulePanel> modules = AppConfig.getModules();
        for (int i = 0; i < modules.size(); i++) {
            types.add(new PaymentMethod(i, modules.get(i).toString()));
        }
        return types;
    }

    /** das Hauptfenster startet mit dem Modul dieser Demo-Art */
    public static void startDemo(int id) {
        Main.getConfig().startClass = AppConfig.getModules().get(id).getClass();
    }

    /** uebernimmt eine eingelesene Datensicherung: ihre Einstellungen werden gelesen */
    public static void applyBackup() {
        Settings.load();
    }
}
