/*
 * Robolectric tests of MainActivity's window flags and of ActivityWindowHelper's class loader
 * factory.
 */
package com.norlelix.geoalert;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.widget.ActivityWindowHelper;

import dalvik.system.DelegateLastClassLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void showsOverTheLockScreenAndTurnsTheScreenOn() {
        // setup() runs the lifecycle through resume, so onCreate has already set the flags.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(activity).getShowWhenLocked());
        assertTrue(shadowOf(activity).getTurnScreenOn());
    }

    @Test
    public void delegateClassLoaderHasTheGivenParent() {
        ClassLoader parent = getClass().getClassLoader();
        // Only the parent link is asserted; nothing is loaded through the loader.
        DelegateLastClassLoader loader = ActivityWindowHelper.createDelegateClassLoader("/data/app/plugin.dex", parent);
        assertSame(parent, loader.getParent());
    }
}
