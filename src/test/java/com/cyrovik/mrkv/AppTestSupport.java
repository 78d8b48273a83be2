/*
 * Gives each Robolectric test a mounted external store with Download and DCIM, and a camera
 * address of 127.0.0.1. It installs a security manager that turns System.exit into a
 * SecurityException, removed after the test. Static helpers open screens, idle the main looper and
 * check what a screen started or showed.
 */
package com.cyrovik.mrkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

/** A phone's storage and a camera at this machine's address; System.exit throws instead. */
public abstract class AppTestSupport {
    File sd, download;

    @Before
    public void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sd = Environment.getExternalStorageDirectory();
        download = new File(sd, "Download");
        download.mkdirs();
        new File(sd, "DCIM").mkdirs();
        // FacedetectActivity passes netip on as the live screen's IP extra.
        prefs("MLGwifi0").edit().putString("netip", "127.0.0.1").commit();
        System.setSecurityManager(new SecurityManager() {
            public void checkExit(int status) {
                // Thrown out of System.exit, so assertExits can catch it and the test run goes on.
                throw new SecurityException("exit");
            }

            // Left empty so every other check passes and only exit is stopped.
            public void checkPermission(Permission permission) {
            }
        });
    }

    @After
    public void noExitTrap() {
        // Each test installs its own manager in phone(), and this clears it.
        System.setSecurityManager(null);
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static FacedetectActivity launch() {
        return Robolectric.buildActivity(FacedetectActivity.class).setup().get();
    }

    /** Opens the screen that the activity started, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Clearing the dialogs keeps latestDialog and the dialog searches to the screen opened
        // here.
        ShadowDialog.reset();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void assertStarted(Activity from, Class<?> cls) {
        assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static void assertExits(Runnable action) {
        try {
            action.run();
            // fail throws an AssertionError, which this catch does not take.
            fail("the app did not exit");
        } catch (SecurityException expected) {
        }
    }

    static void assertToast(String text) {
        // Toasts shown from posted work appear only after the looper runs.
        idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
