/*
 * Drives the app from the console. main runs the run test under JUnit, which points the app at a
 * local server, launches MainActivity and then plays back typed lines. After each line, settle
 * waits a second, opens any activities the app started and drops finished ones. It then prints
 * only what changed: engine start, new replies to the game, toasts, dialogs and the top screen's
 * text. The screens stack mirrors the back stack, with the launched activity at the bottom.
 */
package com.lorriria.hsjx.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.hsjx.AppTestBase;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: the real MainActivity under Robolectric, with the game's servers from stubs/server. It plays the
 * device's part and prints what a person would see; then each line typed is a game message (JSON), "back",
 * or the text of a button to click. Argument: the init data's name, stubs/server/init-NAME.json.
 */
public class Start extends AppTestBase {
    /**
     * The top entry receives back presses and clicks when no dialog is showing. The bottom entry
     * is never popped.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * What was last printed, so settle prints only differences. shownReplies counts the current
     * engine's printed replies.
     */
    private EgretNativeAndroid shownEngine;
    private int shownReplies, shownToasts;
    private Dialog shownDialog;
    private String shownScreen = "";

    public static void main(String[] args) {
        //Robolectric loads this class again in its own class loader: hand the argument on as a property
        System.setProperty("start.init", args.length > 0 ? args[0] : "url");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // Exit code 0 only when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The server gets the init name plus its own host and port.
        server.setDispatcher(new GameServer(System.getProperty("start.init"), "127.0.0.1:" + server.getPort()));
        PreloadUtil.setPreloadPath(Environment.getExternalStorageDirectory() + "/egretGame/hsjx/");
        launch();
        // The launched activity becomes the base screen.
        screens.push(activity);
        System.out.println("[device] permissions allowed");
        // Waits until the engine exists or a dialog appears, so the first printout already shows
        // the start outcome.
        await(() -> EgretNativeAndroid.last != null || ShadowDialog.getLatestDialog() != null);
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            // Lines starting with { go to the engine as if the game had called sendToNative.
            if (line.startsWith("{")) {
                EgretNativeAndroid.last.fromGame("sendToNative", line);
            } else if (line.equals("back")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Back goes to a showing dialog first, otherwise to the top screen. A down and an
                // up event are both sent, as a real key press would send.
                Window.Callback focused = dialog != null && dialog.isShowing() ? dialog : screens.peek();
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                click(line);
            }
            settle();
        }
    }

    /**
     * Searches only the showing dialog if there is one, else the top screen. The first shown
     * button with exactly this text is clicked.
     */
    private void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : screens.peek().getWindow().getDecorView();
        Button button = findButton(root, text);
        if (button == null) {
            System.out.println("[device] no button \"" + text + "\" here");
        } else {
            button.performClick();
        }
    }

    private static Button findButton(View view, String text) {
        // Hidden buttons are skipped; isShown also fails when any parent is hidden.
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // Children are searched depth-first in order, so an earlier match wins over a later one.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i), text);
                if (button != null) return button;
            }
        }
        return null;
    }

    /** Lets the app work for a second, then prints what changed. */
    private void settle() {
        // A fixed one-second wait through await, even when nothing is pending.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        Intent started;
        // Each activity started since the last check is built and set up by hand, then given its
        // own second. The loop repeats because a new screen may start another.
        while ((started = nextStartedScreen()) != null) {
            Activity screen = Robolectric.buildActivity(classOf(started), started).setup().get();
            System.out.println("[screen] opened " + screen.getClass().getSimpleName());
            screens.push(screen);
            long ready = System.currentTimeMillis() + 1000;
            await(() -> System.currentTimeMillis() > ready);
        }
        // Screens are popped only from the top, so a finishing screen under a live one stays until
        // it reaches the top.
        while (screens.size() > 1 && screens.peek().isFinishing()) {
            System.out.println("[screen] closed " + screens.pop().getClass().getSimpleName());
        }
        EgretNativeAndroid engine = EgretNativeAndroid.last;
        // A new engine object resets the reply count, so its replies are printed from the first.
        if (engine != null && engine != shownEngine) {
            shownEngine = engine;
            shownReplies = 0;
            System.out.println("[engine] started on " + engine.url + " preloadPath=" + engine.config.preloadPath);
        }
        // Prints each reply sent since the last settle: with 3 sent and 1 shown, entries 1 and 2
        // print.
        for (; engine != null && shownReplies < engine.sentToGame.size(); shownReplies++) {
            System.out.println("[game got] " + engine.sentToGame.get(shownReplies));
        }
        // Only the latest toast text is printed, so several toasts within one settle show as one
        // line.
        if (shownToasts < ShadowToast.shownToastCount()) {
            shownToasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each dialog is printed once, when it is first seen showing.
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("[dialog] " + texts(dialog.getWindow().getDecorView()));
        }
        // The top screen's text is printed only when it differs from the last printout.
        String screen = screens.peek().getClass().getSimpleName() + ": " + texts(screens.peek().getWindow().getDecorView());
        if (!screen.equals(shownScreen)) {
            shownScreen = screen;
            System.out.println("[screen] " + screen);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Loads the class named by the intent's component, so the intent needs an explicit
            // component.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible texts and web pages under view, buttons in brackets. */
    private static String texts(View view) {
        // Hidden views contribute nothing. A WebView shows its last loaded URL instead of its
        // children.
        if (!view.isShown()) return "";
        if (view instanceof WebView) return "<web " + shadowOf((WebView) view).getLastLoadedUrl() + "> ";
        // Button is checked before TextView because Button extends TextView.
        if (view instanceof Button) return "[" + ((Button) view).getText() + "] ";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are dropped so blank labels add no spaces.
            return text.length() == 0 ? "" : text + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
