package debug;

import Control.Main;

/**
 * Fehlersuche: nur ausserhalb einer Release-Version eingeschaltet.
 */
public final class DebugSettings {

    /**
     * True in every build that is not a release build.
     */
    public static boolean isEnabled() {
        return !Main.isReleaseBuild();
    }
}
