/*
 * Stand-in for the Egret native engine (org.egret.egretnativeandroid). It runs no game: it keeps the
 * configuration and URL it was given, shows an empty root view, records what the app sends to the game,
 * and lets the start and the tests play the game's side of its channels with fromGame().
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    /** The engine created last, for the start and the tests. */
    public static EgretNativeAndroid last;

    public final Config config = new Config();
    public final List<String> sentToGame = new ArrayList<>();
    public String url;
    public boolean paused;
    private final Map<String, NativeInterface> interfaces = new HashMap<>();
    private final FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
        last = this;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        this.url = url;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setExternalInterface(String name, NativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String value) {
        sentToGame.add(value);
    }

    /** The game's script calling the channel registered under name. */
    public void fromGame(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public interface NativeInterface {
        void callback(String message);
    }

    public static class Config {
        public boolean useCutout;
        public boolean immersiveMode;
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }
}
