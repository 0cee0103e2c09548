package com.drarotia.collegeTW;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends GameCase {

    @Test
    public void launchOpensTheGameUntilItClosesTheWelcome() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ImageView loading = launch.findViewById(R.id.iv_loading);
        await(() -> loading.getDrawable() != null);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("/sdcard/collegeTW/", next[0].getStringExtra("preloadPath"));

        startMain();
        assertEquals("https://cdn.studio.example/collegeTW/game/index.html", engine.loadedUrl);
        assertTrue(top() instanceof WelcomeWin);
        send("{\"type\":0,\"msg\":\"closeWelcome\"}");
        assertFalse(top() instanceof WelcomeWin);
    }
}
