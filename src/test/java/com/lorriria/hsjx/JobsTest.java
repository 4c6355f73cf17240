/*
 * One test for each job of the app, driven through MainActivity: preloading the game zip, the
 * init-failure dialog, the script messages (init, doJsReady, requestSdk, login, pay, costPay,
 * modoExitApp, showConversation, reloadGame), the debug console, log posting and engine errors.
 * Each test serves responses through routes, launches the app, sends messages with fromGame, and
 * checks replies in engine.sentToGame, toasts, dialogs, shared preferences or started intents.
 * Several tests use reflection on private static fields of VivoUnionSDK to change its answers or
 * fire its registered callback.
 */
package com.lorriria.hsjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.driverlibrary.activity.ConsoleActivity;
import com.lorriria.driverlibrary.activity.ModoGameWebviewActivity;
import com.lorriria.driverlibrary.content.CommentContents;
import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.driverlibrary.util.SPUtil;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;

/** One test a job, through MainActivity as the app joins it. */
public class JobsTest extends AppTestBase {
    @Test
    public void zipModePreloadsTheGameAndASecondLaunchUsesIt() throws Exception {
        // The config names a bare zip file name, which is resolved against the config's own
        // folder, hence the second route.
        routes.put("http://cdn.example/hsjx/config.json", new MockResponse().setBody("{\"zip\":\"game.zip\",\"host\":\"\"}"));
        routes.put("http://cdn.example/hsjx/game.zip", new MockResponse().setBody(zip("index.html", "<html></html>")));
        launch("zip", "0");
        assertEquals(PreloadUtil.preloadPath, engine.config.preloadPath);
        // The unzipped game is expected under preloadPath, then "http/", then the game URL's host
        // and folder.
        assertTrue(new File(PreloadUtil.preloadPath + "http/game.example/hsjx/index.html").isFile());
        // Cleared so that the second launch waits for its own engine rather than returning the
        // first one.
        EgretNativeAndroid.last = null;
        launch("zip", "0");
        assertEquals(GAME_URL, engine.url);
        // The temporary folder persists within the test, so the second launch reuses the unpacked
        // files and the zip is fetched only once.
        assertEquals(1, requests.stream().filter(r -> r.contains("game.zip")).count());
    }

    @Test
    public void initFailureShowsTheDialogWhoseButtonEndsTheApp() {
        // No init route is set, so the init request gets a 404 and the app should show the
        // INIT_FAILED dialog.
        launch();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(CommentContents.INIT_FAILED, shadowOf(dialog).getMessage());
        // The back press must leave the dialog showing; only its button may end the app.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        SecurityManager securityManager = System.getSecurityManager();
        // A real System.exit would end the test JVM, so this manager turns it into a
        // SecurityException that carries the status; the empty checkPermission allows everything
        // else, including putting the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Runs anything the click posted, in case the exit is posted rather than called
            // directly.
            shadowOf(Looper.getMainLooper()).idle();
            fail("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(securityManager);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void initAndDoJsReadyReplyWithTheGameData() {
        launch("url", "0");
        // The reply echoes func and callback and carries url, gameId 7 and params "p1", taken from
        // initData.
        assertEquals("{\"func\":\"init\",\"callback\":\"c1\",\"data\":{\"url\":\"" + GAME_URL + "\",\"gameId\":7,\"params\":\"p1\"}}",
                fromGame("{\"func\":\"init\",\"callback\":\"c1\"}"));
        assertEquals("{\"func\":\"doJsReady\",\"callback\":\"c2\",\"data\":{\"version\":\"1.0.0\",\"platform\":1,\"versionNum\":1000000,"
                        + "\"language\":\"en\",\"saveLanguage\":\"\",\"sdkVersion\":\"0.1.14\"}}",
                fromGame("{\"func\":\"doJsReady\",\"callback\":\"c2\"}"));
    }

    @Test
    public void requestSdkStoresTheLanguageAndFetchesTheInitDataAgainWhenPermissionsWereGranted() {
        // Granting these beforehand means launch finds no permission request to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        launch("url", "0");
        fromGame("{\"func\":\"requestSdk\",\"callback\":\"c3\",\"params\":{\"language\":\"fr\"}}");
        assertEquals("fr", SPUtil.getInstance(activity).getString(CommentContents.LANGUAGE_CACHE));
        // A new init fetch is expected, with the stored language added to the path after the
        // device language.
        await(() -> requests.stream().anyMatch(r -> r.startsWith("GET http://init.example/sdk/init/language/en/userLanguage/fr ")));
    }

    @Test
    public void loginGivesTheGameTheLocalAccountAgainAfterALogout() throws Exception {
        launch("url", "0");
        JsonObject reply = JsonParser.parseString(fromGame("{\"func\":\"login\",\"callback\":\"c4\"}")).getAsJsonObject();
        assertEquals("c4", reply.get("callback").getAsString());
        JsonObject account = reply.getAsJsonObject("data");
        // The login callback builds userName from "local_" and the first eight characters of uid;
        // for example, a uid starting "0123abcd" gives "local_0123abcd".
        assertEquals("local_" + account.get("uid").getAsString().substring(0, 8), account.get("userName").getAsString());
        assertTrue(account.has("authToken"));
        // sAccountCallback holds the callback the app registered; calling its logout imitates the
        // SDK reporting one.
        Field accountCallback = VivoUnionSDK.class.getDeclaredField("sAccountCallback");
        accountCallback.setAccessible(true);
        ((VivoAccountCallback) accountCallback.get(null)).onVivoAccountLogout(0);
        // Sent without fromGame because this reply may come later than one idle; the await polls
        // until the last message carries c5.
        engine.fromGame("sendToNative", "{\"func\":\"login\",\"callback\":\"c5\"}");
        await(() -> engine.sentToGame.get(engine.sentToGame.size() - 1).contains("\"c5\""));
    }

    @Test
    public void payFailsUnpaidSendsAnOpenOrderToTheGameAndCostPayClearsIt() throws Exception {
        launch("url", "0");
        // %d fills the order numbers o1, o2 and o3 for the three pays below.
        String pay = "{\"func\":\"pay\",\"callback\":\"c5\",\"params\":{\"cpOrderNo\":\"o%d\",\"totalMoney\":600}}";
        // With the default payResult, pay sends no reply to the game and shows a failure toast.
        assertNull(fromGame(String.format(pay, 1)));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        Field payResult = VivoUnionSDK.class.getDeclaredField("payResult");
        payResult.setAccessible(true);
        int unpaid = payResult.getInt(null);
        // Changed only for the second pay and restored in finally, because payResult is static and
        // later tests expect the default.
        payResult.setInt(null, -100);
        try {
            assertTrue(fromGame(String.format(pay, 2)).contains("\"cpOrderNumber\":\"o2\""));
        } finally {
            payResult.setInt(null, unpaid);
        }
        // Back on the default answer, a pay for o3 still reports the open order o2 to the game.
        assertTrue(fromGame(String.format(pay, 3)).contains("\"cpOrderNumber\":\"o2\""));
        SPUtil sp = SPUtil.getInstance(activity);
        // totalMoney 600 is expected to be stored as the string "600".
        assertEquals("600", sp.getString("productPrice"));
        // costPay with status 2 is expected to clear the stored order number and show a toast.
        fromGame("{\"func\":\"costPay\",\"callback\":\"c6\",\"params\":{\"status\":2}}");
        assertEquals("", sp.getString("cpOrderNumber"));
        assertEquals("服务端发货失败，请联系客服", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAsksAndCancelTellsTheGameZero() {
        launch("url", "0");
        // The back key asks before leaving; the negative button must close that dialog without
        // ending the app.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(back.isShowing());
        back.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        fromGame("{\"func\":\"modoExitApp\",\"callback\":\"c7\"}");
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the exit dialog is its cancel, which should send the game status
        // "0" as a string.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"func\":\"modoExitApp\",\"callback\":\"c7\",\"data\":{\"status\":\"0\"}}",
                engine.sentToGame.get(engine.sentToGame.size() - 1));
    }

    @Test
    public void showConversationOpensTheServicePageAndAnEmptyUrlToasts() {
        launch("url", "0");
        fromGame("{\"func\":\"showConversation\",\"params\":{\"q\":\"help\"}}");
        // Robolectric only records started activities, so the recorded intent is built into a real
        // activity here to check what it loads.
        ModoGameWebviewActivity page = Robolectric.buildActivity(ModoGameWebviewActivity.class, nextStartedScreen()).setup().get();
        assertEquals("https://service.example/customer/to/page?data=%22%7B%5C%22q%5C%22%3A%5C%22help%5C%22%7D%22",
                shadowOf((WebView) page.findViewById(R.id.my_webview)).getLastLoadedUrl());
        // An empty address should make the page's setup show a toast instead of loading anything.
        ModoGameWebviewActivity.open(activity, "");
        Robolectric.buildActivity(ModoGameWebviewActivity.class, nextStartedScreen()).setup();
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadGameStartsMainActivityAfresh() {
        launch("url", "0");
        fromGame("{\"func\":\"reloadGame\"}");
        // reloadGame is expected to finish this activity and start MainActivity again.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStartedScreen().getComponent().getClassName());
    }

    @Test
    public void debugConsoleShowsTheLogClearsItAndCloses() {
        // check "1" turns on the debug views: the memory text and the console button.
        launch("url", "1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_memory).getVisibility());
        activity.findViewById(R.id.console_btn).performClick();
        Intent intent = nextStartedScreen();
        assertEquals(ConsoleActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ConsoleActivity> controller = Robolectric.buildActivity(ConsoleActivity.class, intent).setup();
        ConsoleActivity console = controller.get();
        TextView text = console.findViewById(R.id.console_tv);
        assertTrue(text.getText().toString().contains("包的版本号：1.0.0"));
        console.findViewById(R.id.clear_btn).performClick();
        // Clearing may finish later, so the test waits for the text to empty.
        await(() -> text.getText().length() == 0);
        console.findViewById(R.id.close_btn).performClick();
        assertTrue(console.isFinishing());
        // After the console is destroyed, a new log line must not reach its text view, even with
        // two seconds of looper time for posted updates to run.
        controller.pause().stop().destroy();
        ConsoleLogUtil.logI("after close");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, text.getText().length());
    }

    @Test
    public void titledLogLinesArePostedWithTheDeviceId() {
        launch("url", "0");
        // The app keeps the device id in its preferences; the log post must carry the same value.
        String deviceId = SPUtil.getInstance(activity).getString("deviceId");
        // The post body is a URL-encoded form with deviceId, title, logLevel and content, in that
        // order.
        await(() -> requests.stream().anyMatch(r -> r.startsWith("POST http://log.example/log/post ")
                && r.contains("deviceId=" + deviceId + "&title=login&logLevel=info&content=%E5%8A%A0%E8%BD%BD")));
    }

    @Test
    public void anEngineErrorShowsTheOnErrorDialog() {
        launch("url", "0");
        // "@onError" is the channel for engine errors, as the app registers it.
        engine.fromGame("@onError", "context lost");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CommentContents.ON_ERROR, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
