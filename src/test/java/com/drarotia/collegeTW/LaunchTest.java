/*
 * Checks how the app starts. LaunchActivity checks the game version once and opens MainActivity
 * with a preload path. A newer game is downloaded and unpacked under one folder per host, and a
 * missing or broken download still lets the game start without a preload path. Activity pause,
 * resume and the back key must reach the engine's state.
 */
package com.drarotia.collegeTW;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.obvelix.three.utils.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends GameCase {

    /**
     * Downloaded games live under this root in one folder per host: cdn.gamehost.example for the
     * launcher's game and cdn.studio.example for the game MainActivity loads.
     */
    private static final String GAMES = "/sdcard/collegeTW/https/";

    /**
     * Starts LaunchActivity and returns the activity it opens.
     */
    private Intent launch() throws InterruptedException {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent[] next = new Intent[1];
        // LaunchActivity opens MainActivity asynchronously, so the test polls for the started
        // intent.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void launchOpensTheGameUntilItClosesTheWelcome() throws Exception {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        ImageView loading = launch.get().findViewById(R.id.iv_loading);
        // The loading image may be set later than setup, so the test polls for it.
        await(() -> loading.getDrawable() != null);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("/sdcard/collegeTW/", next[0].getStringExtra("preloadPath"));
        // Coming back to the launch screen checks and starts nothing again.
        launch.pause().resume();
        // One second of real time and then a looper idle give any background check time to finish,
        // and none of them may start an activity.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Records on which thread the version check asks the server.
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                // This runs on the thread that opens the connection. Returning null lets the
                // request go on to the network.
                onMainThread.add(Looper.getMainLooper().isCurrentThread());
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        startMain(next[0]);
        // Reset at once, so later connections are not recorded.
        ResponseCache.setDefault(null);
        // Exactly one server check must be made, and it must run off the main thread.
        assertEquals(Arrays.asList(false), onMainThread);
        assertEquals("https://cdn.studio.example/collegeTW/game/index.html", engine.loadedUrl);
        // With no downloaded game, the engine gets no preload path.
        assertEquals(null, engine.config.preloadPath);
        assertTrue(top() instanceof WelcomeWin);
        // Type 0 with msg closeWelcome is the message that dismisses WelcomeWin.
        send("{\"type\":0,\"msg\":\"closeWelcome\"}");
        assertFalse(top() instanceof WelcomeWin);
    }

    @Test
    public void onlyANewerGameIsDownloadedAndThenLoadedFromThePreloadPath() throws Exception {
        File launcherGame = new File(GAMES + "cdn.gamehost.example/collegeTW/game/index.html");
        File mainGame = new File(GAMES + "cdn.studio.example/collegeTW/game/index.html");
        // The test starts with no unpacked games and with leftover zips, so neither old files nor
        // old zips can pass for a download.
        launcherGame.delete();
        mainGame.delete();
        leaveBrokenZips();
        // The first launch runs with the servers down and must still reach MainActivity. The
        // second runs with the servers up but no newer version, and must download nothing.
        Servers.stop();
        launch();
        Servers.start();
        launch();
        assertFalse(received().toString().contains("game.zip"));

        // At version 3 only the launcher's game folder is filled, and MainActivity still loads
        // without a preload path.
        System.setProperty("stubs.game.version", "3");
        startMain(launch());
        assertTrue(launcherGame.isFile() && !mainGame.isFile());
        assertEquals(null, engine.config.preloadPath);

        // At version 4 both stored versions become 4 and MainActivity's game is unpacked, so the
        // engine gets the preload path.
        System.setProperty("stubs.game.version", "4");
        startMain(launch());
        assertTrue(mainGame.isFile());
        assertEquals(4, PreferenceUtil.getInt(app, LaunchActivity.collegeTW_version_key));
        assertEquals(4, PreferenceUtil.getInt(app, MainActivity.collegeTW_version_key));
        assertEquals("/sdcard/collegeTW/", engine.config.preloadPath);
    }

    @Test
    public void aMissingOrBrokenDownloadStillStartsTheGame() throws Exception {
        leaveBrokenZips();
        // Version 9 is newer than anything stored. stubs.zip makes the archive either absent or
        // cut short, and in both cases the stored version stays 0 and there is no preload path.
        System.setProperty("stubs.game.version", "9");
        for (String zip : Arrays.asList("missing", "cut")) {
            System.setProperty("stubs.zip", zip);
            startMain(launch());
            assertEquals(0, PreferenceUtil.getInt(app, LaunchActivity.collegeTW_version_key));
            assertEquals(null, engine.config.preloadPath);
        }
    }

    /**
     * What a failed download leaves behind in both game folders.
     */
    private static void leaveBrokenZips() throws IOException {
        for (String host : Arrays.asList("cdn.gamehost.example", "cdn.studio.example")) {
            File zip = new File(GAMES + host + "/collegeTW/game/game.zip");
            zip.getParentFile().mkdirs();
            // Writes a few bytes of text in place of a zip archive.
            Files.write(zip.toPath(), "leftover".getBytes());
        }
    }

    @Test
    public void pauseResumeAndBackReachTheEngine() throws Exception {
        startMain();
        // The engine state follows the activity: paused on pause, running on resume, and exited
        // after the back key.
        controller.pause();
        assertEquals("paused", engine.state);
        controller.resume();
        assertEquals("running", engine.state);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("exited", engine.state);
    }
}
