// Starts the app as its launcher does, under Robolectric (its host here, standing in for a phone):
// FacedetectActivity on a landscape 1280x720 screen with external storage mounted. It prints the
// texts that the screen and its dialogs show ("[x]" before a checked box) and each toast; a line
// typed on its input clicks the view or dialog button showing that text, "#ID" the view with that
// id and "#ID TEXT" the one inside the list row showing TEXT, "touch" touches the screen, "back"
// presses Back, "allow" or "deny" answers a permission request, "HINT=TEXT" types into the field
// with that hint, "pick=ENTRY" picks a spinner's entry; each started screen of the app is followed.
// Start: mvn -q exec:java -Dexec.mainClass=com.cyrovik.mrkv.Start
package com.cyrovik.mrkv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {
    private static final String END = new String("end of input");
    private Activity activity;
    private ShadowActivity.PermissionsRequest answered;
    private static int toasts;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.setSecurityManager(null);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a phone's storage holds these folders
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        // the camera's address defaults to the camera's own network: point it at this machine
        SharedPreferences net = RuntimeEnvironment.getApplication().getSharedPreferences("MLGwifi0", 0);
        if (!net.contains("netip"))
            net.edit().putString("netip", "127.0.0.1").commit();
        // the app's System.exit ends this host's loop, not the JVM; a restart it asked for is followed
        System.setSecurityManager(new SecurityManager() {
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            public void checkPermission(Permission permission) {
            }
        });
        activity = Robolectric.buildActivity(FacedetectActivity.class).setup().get();
        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String read; (read = in.readLine()) != null;)
                    lines.add(read);
            } catch (Exception e) {
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        for (String line = ""; line != END; line = next(lines)) {
            line = line.trim();
            try {
                if (line.equals("back"))
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                else if (line.equals("allow") || line.equals("deny"))
                    answerPermissions(line.equals("allow"));
                else if (line.equals("touch"))
                    touch();
                else if (line.startsWith("#")) {
                    if (!clickId(line.substring(1)))
                        System.out.println("no view shows " + line);
                } else if (line.contains("="))
                    enter(activity.getWindow().getDecorView(), line.substring(0, line.indexOf('=')),
                            line.substring(line.indexOf('=') + 1));
                else if (!line.isEmpty() && !click(line))
                    System.out.println("no view shows \"" + line + "\"");
                // lets the screen lay out and the app's threads report back
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                printToast();
            } catch (SecurityException exit) {
                System.out.println("(the app ended its process)");
                if (!follow())
                    break;
                continue;
            }
            follow();
            System.out.println("== " + activity.getClass().getSimpleName());
            for (View root : roots())
                print(root);
        }
    }

    /** Waits for the next line while the main looper goes on, about as fast as the clock. */
    private static String next(BlockingQueue<String> lines) throws InterruptedException {
        String line;
        while ((line = lines.poll(100, TimeUnit.MILLISECONDS)) == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            printToast();
        }
        return line;
    }

    private static void printToast() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** A finger's touch, down and up at the middle of the screen. */
    private void touch() {
        View screen = activity.getWindow().getDecorView();
        float x = screen.getWidth() / 2f, y = screen.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** "ID" clicks the shown view with that id, "ID TEXT" the one inside the list row that shows TEXT. */
    private boolean clickId(String line) {
        String[] words = line.split(" ", 2);
        int id = activity.getResources().getIdentifier(words[0], "id", activity.getPackageName());
        for (View root : roots()) {
            View scope = words.length > 1 ? showing(root, words[1].trim()) : root;
            View target = scope == null || id == 0 ? null : row(scope).findViewById(id);
            if (target != null && target.isShown())
                return target.performClick() || true;
        }
        return false;
    }

    /** The screen, then each dialog that shows over it. */
    private List<View> roots() {
        List<View> roots = new ArrayList<View>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                roots.add(dialog.getWindow().getDecorView());
        return roots;
    }

    /** Clicks in the topmost window first. */
    private boolean click(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--)
            if (click(roots.get(i), text))
                return true;
        return false;
    }

    /** Answers the app's last permission request as the system's permission dialog would. */
    private void answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            System.out.println("no permission request is pending");
            return;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        if (allow)
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        else
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Opens the screen that the app started last, if it is one of the app's own. */
    private boolean follow() throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(activity.getPackageName())) {
            ShadowDialog.reset();
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            return true;
        }
        if (next != null)
            System.out.println("-> " + next);
        return false;
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
                    : "[" + text.getHint() + "]";
            if (view instanceof CompoundButton && ((CompoundButton) view).isChecked())
                shown = ("[x] " + shown).trim();
            if (!shown.isEmpty())
                System.out.println("  " + shown.replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Types into the field with this hint, or picks this entry of a list shown as a spinner. */
    private static void enter(View view, String field, String value) {
        if (view instanceof EditText && field.equals(String.valueOf(((EditText) view).getHint())))
            ((EditText) view).setText(value);
        else if (view instanceof Spinner && field.equals("pick")) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++)
                if (value.equals(String.valueOf(spinner.getItemAtPosition(i))))
                    spinner.setSelection(i);
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                enter(((ViewGroup) view).getChildAt(i), field, value);
    }

    private boolean click(View root, String text) {
        TextView view = showing(root, text);
        if (view == null)
            return false;
        View item = row(view);
        if (item.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) item.getParent();
            int position = list.getPositionForView(item);
            return list.performItemClick(item, position, list.getItemIdAtPosition(position));
        }
        return view.performClick() || true;
    }

    /** The first shown text view that shows this text. */
    private static TextView showing(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = showing(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The list row that holds this view, or the window's top view when no list holds it. */
    private static View row(View view) {
        while (view.getParent() instanceof View && !(view.getParent() instanceof AdapterView))
            view = (View) view.getParent();
        return view;
    }
}
