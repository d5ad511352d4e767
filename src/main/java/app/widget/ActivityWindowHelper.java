package app.widget;

import com.norlelix.geoalert.MainActivity;

import dalvik.system.DelegateLastClassLoader;

/**
 * Static helpers that let {@link MainActivity} wake the screen and show
 * over the lock screen, plus a factory for {@link DelegateLastClassLoader}.
 */
public abstract class ActivityWindowHelper {

    /**
     * Calls setTurnScreenOn on the activity, so the screen wakes when this activity is shown.
     */
    public static void turnScreenOn(MainActivity activity) {
        activity.setTurnScreenOn(true);
    }

    public static void showOverLockScreen(MainActivity activity) {
        activity.setShowWhenLocked(true);
    }

    /**
     * The returned loader searches dexPath before parent, so classes in dexPath win over
     * same-named ones in parent.
     */
    public static DelegateLastClassLoader createDelegateClassLoader(
            String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static void noOp() {
        // Does nothing.
    }
}
