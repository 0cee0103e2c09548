package stubs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;

import com.drarotia.collegeTW.LaunchActivity;
import com.drarotia.collegeTW.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the device's and the game page's part, not the app's. It starts the stand-in
 * servers, runs the app under Robolectric from LaunchActivity as a phone's launcher would, follows
 * it into the MainActivity it opens until the game loads, then plays the script named by -Dscript,
 * one line at a time: a JSON line is the game page's sendToNative message; "tap ID" clicks the
 * view with that id in the topmost window; "type ID TEXT" sets that EditText's text; "result
 * OK|CANCELED [key=value ...]" answers the last screen started for a result; "wait MS" lets that
 * much time pass; "back" presses the back key. It prints what is sent to the game, toasts,
 * dialogs shown or dismissed, activities started and analytics events as they happen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final Map<Dialog, Boolean> dialogs = new HashMap<>();
    private int toasts;
    private int logs;
    private Activity main;
    private Intent forResult;

    @Test
    public void run() throws Exception {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        device(app, System.getProperty("device", "phone-1"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("> launch " + launch.getComponent().getShortClassName());
        Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        for (int i = 0; (main == null || EgretNativeAndroid.current.loadedUrl == null) && i < 1000; i++) {
            pass(10);
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            System.out.println("> " + line);
            String[] words = line.split(" ", 3);
            if (line.startsWith("{")) {
                EgretNativeAndroid.current.callFromGame("sendToNative", line);
            } else if (words[0].equals("tap")) {
                top().findViewById(id(words[1])).performClick();
            } else if (words[0].equals("type")) {
                ((EditText) top().findViewById(id(words[1]))).setText(words.length > 2 ? words[2] : "");
            } else if (words[0].equals("result")) {
                Intent data = new Intent();
                for (String pair : line.split(" ")) {
                    if (pair.contains("=")) {
                        data.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                    }
                }
                shadowOf(main).receiveResult(forResult, words[1].equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            } else if (words[0].equals("wait")) {
                pass(Long.parseLong(words[1]));
            } else if (words[0].equals("back")) {
                top().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            pass(300);
        }
    }

    private int id(String name) {
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }

    /**
     * The window of the dialog shown last that still shows, else the activity's.
     */
    private Window top() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow() : main.getWindow();
    }

    /**
     * The dialog shown last that still shows, or null.
     */
    public static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * The phone: the permissions granted and the device id.
     */
    public static void device(Application app, String deviceId) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
    }

    /**
     * Lets the time pass on the main looper's clock and the real one alike, printing what happens.
     */
    private void pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            report();
        } while (System.currentTimeMillis() < end);
    }

    private void report() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  activity started: " + started + " " + started.getExtras());
            if (main == null && MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
            }
        }
        if (main != null) {
            for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
                forResult = next.intent;
            }
        }
        for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            boolean showing = dialog.isShowing();
            if (!Boolean.valueOf(showing).equals(dialogs.put(dialog, showing))) {
                System.out.println("  " + dialog.getClass().getSimpleName() + (showing ? " shown" : " dismissed"));
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logs < items.size(); logs++) {
            ShadowLog.LogItem item = items.get(logs);
            if (Arrays.asList("sendToJS", "Egret", "AppEvents", "FirebaseAnalytics").contains(item.tag)) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
    }
}
