package com.drarotia.collegeTW;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.obvelix.three.utils.PreferenceUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends GameCase {

    private static final String GAMES = "/sdcard/collegeTW/https/";

    /**
     * Starts LaunchActivity and returns the activity it opens.
     */
    private Intent launch() throws InterruptedException {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void launchOpensTheGameUntilItClosesTheWelcome() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ImageView loading = launch.findViewById(R.id.iv_loading);
        await(() -> loading.getDrawable() != null);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("/sdcard/collegeTW/", next[0].getStringExtra("preloadPath"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        startMain(next[0]);
        assertEquals("https://cdn.studio.example/collegeTW/game/index.html", engine.loadedUrl);
        assertEquals(null, engine.config.preloadPath);
        assertTrue(top() instanceof WelcomeWin);
        send("{\"type\":0,\"msg\":\"closeWelcome\"}");
        assertFalse(top() instanceof WelcomeWin);
    }

    @Test
    public void onlyANewerGameIsDownloadedAndThenLoadedFromThePreloadPath() throws Exception {
        File launcherGame = new File(GAMES + "cdn.gamehost.example/collegeTW/game/index.html");
        File mainGame = new File(GAMES + "cdn.studio.example/collegeTW/game/index.html");
        launcherGame.delete();
        mainGame.delete();
        Servers.stop();
        launch();
        Servers.start();
        launch();
        assertFalse(received().toString().contains("game.zip"));

        System.setProperty("stubs.game.version", "4");
        startMain(launch());
        assertTrue(launcherGame.isFile() && mainGame.isFile());
        assertEquals(4, PreferenceUtil.getInt(app, LaunchActivity.collegeTW_version_key));
        assertEquals("/sdcard/collegeTW/", engine.config.preloadPath);
    }

    @Test
    public void pauseResumeAndBackReachTheEngine() {
        startMain();
        controller.pause();
        assertEquals("paused", engine.state);
        controller.resume();
        assertEquals("running", engine.state);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("exited", engine.state);
    }
}
