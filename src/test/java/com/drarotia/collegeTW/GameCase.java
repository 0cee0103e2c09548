package com.drarotia.collegeTW;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import stubs.Servers;
import stubs.Start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone and the game page around the app: the stand-in servers, a device with its
 * permissions granted, MainActivity started as LaunchActivity starts it, and the game's messages.
 */
@RunWith(RobolectricTestRunner.class)
abstract class GameCase {

    Application app;
    ActivityController<MainActivity> controller;
    MainActivity main;
    EgretNativeAndroid engine;
    int mark;

    @Before
    public void device() throws Exception {
        Servers.start();
        app = RuntimeEnvironment.getApplication();
        Start.device(app, "test-device");
        // Requests before this mark belong to earlier tests, so received() starts here.
        mark = Servers.received.size();
    }

    @After
    public void settings() {
        // Every stubs. property a test set is cleared, so the next test starts with default
        // answers.
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("stubs.")).forEach(System::clearProperty);
    }

    void startMain() throws InterruptedException {
        // The same preload path that LaunchActivity passes, as LaunchTest checks.
        startMain(new Intent(app, MainActivity.class).putExtra("preloadPath", "/sdcard/collegeTW/"));
    }

    /**
     * Starts MainActivity and waits until it has checked the version and loaded the game.
     */
    void startMain(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // Read after setup, so it is the engine of the new activity.
        engine = EgretNativeAndroid.current;
        await(() -> engine.loadedUrl != null);
    }

    /**
     * A new game, logged in as the device's visitor.
     */
    void loginAsVisitor() throws InterruptedException {
        startMain();
        send("{\"type\":1}");
        tap("ll_visitor");
        sent("登录成功");
    }

    void send(String message) {
        engine.callFromGame("sendToNative", message);
    }

    /**
     * Runs the main looper until the condition holds, for 10 s at most.
     */
    void await(BooleanSupplier condition) throws InterruptedException {
        boolean done;
        // 500 rounds of 20 ms give the 10 s; idling after each sleep runs results posted from
        // other threads.
        for (int i = 0; !(done = condition.getAsBoolean()) && i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // done keeps the last check, so a condition first true in the final round still passes.
        assertTrue(done);
    }

    /**
     * The last message sent to the game, once it contains the text.
     */
    String sent(String text) throws InterruptedException {
        // Only the last message counts; an earlier one holding the text does not.
        await(() -> !engine.sentToGame.isEmpty() && engine.sentToGame.get(engine.sentToGame.size() - 1).contains(text));
        return engine.sentToGame.get(engine.sentToGame.size() - 1);
    }

    /**
     * The requests the servers received since the test began.
     */
    List<String> received() {
        synchronized (Servers.received) {
            // Copied while holding the list's lock, so later appends do not disturb the caller.
            return new ArrayList<>(Servers.received.subList(mark, Servers.received.size()));
        }
    }

    void awaitReceived(String text) throws InterruptedException {
        await(() -> received().stream().anyMatch(r -> r.contains(text)));
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static Dialog top() {
        return Start.topDialog();
    }

    /**
     * The view with that id name in the topmost dialog.
     */
    View view(String id) {
        return top().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    void tap(String id) {
        view(id).performClick();
    }

    /**
     * Answers the screen that the game started for a result last, with the extras.
     */
    int answer(int resultCode, String... extras) throws InterruptedException {
        ShadowActivity.IntentForResult[] screen = new ShadowActivity.IntentForResult[1];
        // Polls until the game has started a screen for a result; each poll takes that screen off
        // the queue.
        await(() -> (screen[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        Intent data = new Intent();
        // Extras are key, value pairs; an odd count throws on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        shadowOf(main).receiveResult(screen[0].intent, resultCode, data);
        // The request code lets a test check which screen was answered.
        return screen[0].requestCode;
    }

    /**
     * Types the texts into the EditTexts of the topmost dialog, id after id.
     */
    void type(String... idsAndTexts) {
        // Ids and texts alternate as pairs, as in answer().
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) view(idsAndTexts[i])).setText(idsAndTexts[i + 1]);
        }
    }
}
