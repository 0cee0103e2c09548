package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Egret native runtime, the engine and renderer that runs the HTML5 game. It
 * renders nothing: initialize records what it would load, and it plays the game page's side of
 * the bridge. {@link #callFromGame} sends a message to a registered interface as the game's
 * JavaScript would, and what the app sends to the game is logged (tag "sendToJS") and kept in
 * {@link #sentToGame}.
 */
public class EgretNativeAndroid {

    /**
     * The engine made last, the one the game page talks to.
     */
    public static EgretNativeAndroid current;

    public final Config config = new Config();
    public final List<String> sentToGame = new ArrayList<>();
    /**
     * The game URL given to initialize, null before.
     */
    public String loadedUrl;
    public String state = "created";
    private final FrameLayout rootLayout;
    private final Map<String, ExternalInterface> interfaces = new HashMap<>();

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
        current = this;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    /**
     * Loads the game from config.preloadPath when it is set, else from the URL.
     */
    public boolean initialize(String url) {
        loadedUrl = url;
        state = "running";
        Log.i("Egret", "load " + url + (config.preloadPath == null ? "" : " from " + config.preloadPath));
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "running";
    }

    public void exitGame() {
        state = "exited";
    }

    public void setExternalInterface(String name, ExternalInterface callback) {
        interfaces.put(name, callback);
    }

    /**
     * Native to game: the game page's function of that name gets the value.
     */
    public void callExternalInterface(String name, String value) {
        Log.i(name, value);
        sentToGame.add(value);
    }

    /**
     * Game to native, as the game's JavaScript calls a registered interface.
     */
    public void callFromGame(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public interface ExternalInterface {
        void callback(String message);
    }

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public String preloadPath;
    }
}
