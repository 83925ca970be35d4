package app.startup;

import Control.Settings;

import Tools.util.FormatUtil;

/**
 * zaehlt die Aufrufe der Demoversion
 */
public final class DemoCounter {

    /**
     * -1 means not yet loaded. After the first read the value is not read from the database again.
     */
    private static int cachedCount = -1;

    /**
     * Anzahl der verbleibenden möglichen Aufrufe der Demoversion (maximal 15)
     * @return
     */
    public static int getRemainingDemos() {
        // The limit is 15 runs, e.g. 3 used gives 12 left. A count above 15 gives a negative
        // number.
        return 15 - readDemoCount();
    }

    /** erhoeht den Zaehler der Aufrufe und startet das Programm */
    public static void incrementDemoCount() {
        // Adds one to the stored count, then closes the launcher, which starts the program.
        int demoCount = readDemoCount();
        //erhoehe aufrufe
        demoCount++;
        //speichere wert
        Settings.put("demoCount", String.valueOf(demoCount));
        DemoLauncherFrame.close();

    }//end method

    /**
     * ist eine anwendung mit der demo version moeglich
     * @return
     */
    public static boolean hasDemosLeft() {


        // True only while fewer than 15 runs have been counted.
        if (15 - readDemoCount() > 0) {
            return true;
        } else {
            return false;
        }

    }

    /** liest die bisherige Anzahl der Aufrufe, einmal geladen wird sie zwischengespeichert
     * @return */
    private static int readDemoCount() {
        if (cachedCount < 0) {
            //demouse is a string
            final String demoCount = Settings.getValue("demoCount");
            //as an int
            cachedCount = FormatUtil.toInt(demoCount);
        }

        return cachedCount;
    }//end method
}//end class
