/*
 * Launcher activity whose only work is in onCreate: it asks ActivityWindowHelper to show it over
 * the lock screen and to turn the screen on, which MainActivityTest checks.
 */
package com.norlelix.geoalert;

import app.widget.ActivityWindowHelper;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: shows over the lock screen and wakes the screen.
 */
public final class MainActivity extends Activity {

    @Override
    public final void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        ActivityWindowHelper.showOverLockScreen(this);
        ActivityWindowHelper.turnScreenOn(this);
    }
}
