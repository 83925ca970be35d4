package Control;

import Tools.gui.modules.ModulePanel;
import Tools.ui2.Dialogs;
import Tools.util.FormatUtil;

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
        // Each demo type's number is its index in the module list, so startDemo can look it up
        // with get(id). The list order must be the same for both calls.
        ArrayList<PaymentMethod> types = new ArrayList<>();
        List<ModulePanel> modules = AppConfig.getModules();
        for (int i = 0; i < modules.size(); i++) {
            types.add(new PaymentMethod(i, modules.get(i).toString()));
        }
        return types;
    }

    /** das Hauptfenster startet mit dem Modul dieser Demo-Art */
    public static void startDemo(int id) {
        // Setting only the start class is enough; the main window reads it when it opens.
        Main.getConfig().startClass = AppConfig.getModules().get(id).getClass();
    }

    /**
     * uebernimmt eine eingelesene Datensicherung: ihre Einstellungen werden gelesen. Der Zaehler
     * der Demo-Aufrufe behaelt den hoeheren Stand (vor dem Einlesen oder aus der Sicherung), und
     * dieser Start zaehlt als Aufruf; ist keiner mehr uebrig, endet das Programm mit einer Meldung.
     */
    public static void applyBackup() {
        // die Werte vor dem Einlesen stehen noch im Speicher
        int count = FormatUtil.toInt(Settings.getValue("demoCount"));
        // load clears the cache and reads the restored table, so the earlier count must be read
        // before this call.
        Settings.load();
        // Example: 7 before the import and 3 in the backup gives 7, and 8 is stored. At 15 or more
        // the value stays unchanged and the program ends.
        count = Math.max(count, FormatUtil.toInt(Settings.getValue("demoCount")));
        Settings.put("demoCount", String.valueOf(count >= 15 ? count : count + 1));
        if (count >= 15) {
            Dialogs.showError("Die Datensicherung wurde eingelesen.\nDie Demoversion kann nicht mehr gestartet werden: es sind keine Aufrufe mehr übrig.");
            Main.exit();
        }
    }
}
