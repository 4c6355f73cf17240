/*
 * Bridges the Egret engine, the game script and native code. getSdkDataSuc takes the init data.
 * When the app itself asked for that data through setInit(true), it moves the loading bar, may
 * preload the zipped game, and then asks the host through JConnectNCallback to start the engine.
 * setExternalInterface registers the engine channels; their calls move to the UI thread, and
 * dispatch turns each game message into one callback method per func. The host answers through the
 * public reply methods, which wrap its data with the message's func and callback and send it on
 * sendToJS.
 */
package com.lorriria.driverlibrary;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.huang.pyy.mododriverlibrary.R;
import com.lorriria.driverlibrary.bean.ConnectionBean;
import com.lorriria.driverlibrary.bean.CostPayBean;
import com.lorriria.driverlibrary.bean.InitBean;
import com.lorriria.driverlibrary.bean.ModoShareBean;
import com.lorriria.driverlibrary.bean.NativeConfig;
import com.lorriria.driverlibrary.bean.Userinfo;
import com.lorriria.driverlibrary.content.CommentContents;
import com.lorriria.driverlibrary.postLog.PostLogHttp;
import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.driverlibrary.util.ParseJsonUtil;
import com.lorriria.driverlibrary.util.SPUtil;
import com.lorriria.driverlibrary.view.MainView;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * 引擎、游戏脚本与原生之间的桥
 * 游戏消息：{"func":"login","callback":"cb1","params":{...}}
 * 回调游戏：{"func":"login","callback":"cb1","data":{...}}
 */
public class JConnectN {
    //游戏调用原生的通道
    private static final String SEND_TO_NATIVE = "sendToNative";
    //原生回调游戏的通道
    private static final String SEND_TO_JS = "sendToJS";
    /**
     * Used for runOnUiThread and as the context for preferences and the preloader.
     */
    private final Activity mActivity;
    private final MainView mMainView;
    private final Gson mGson = new Gson();
    /**
     * Receives every recognised game call and the engine start. It must be set before the engine
     * channels fire, because dispatch and startEngine call it directly.
     */
    private JConnectNCallback mCallback;
    /**
     * Hidden when the game sends closeLoading, so it must be set before that message arrives.
     */
    private View mLoadingView;
    //应用自身发起的初始化，获取数据后启动引擎
    private boolean isInit = false;
    /**
     * When false, the zip preload is skipped and the engine starts at once from the url. Defaults
     * to true.
     */
    private boolean isHaveWriteExtPermisson = true;
    /**
     * Kept from the latest getSdkDataSuc even when isInit is false, so initCallback can read
     * gameId and params later.
     */
    private InitBean mInitBean;
    /**
     * Set by setExternalInterface. callJs and setUiInterface both need it, so no reply can be sent
     * before then.
     */
    private EgretNativeAndroid mNativeAndroid;

    /**
     * Some methods receive the parsed ConnectionBean, which carries func and callback. Handing
     * that bean back to a reply method such as initCallback or loginSuccess routes the answer to
     * the matching game callback.
     */
    public interface JConnectNCallback {
        void accountLogin();

        void init(ConnectionBean connectionBean);

        void login(ConnectionBean connectionBean);

        void loginSuc();

        void loginFail(String desc);

        void pay(ConnectionBean connectionBean, String appId, String cpOrderNo, String productName, String productDesc, int totalMoney,
                 String signature, String extUid, String notifyUrl, String roleId, String extInfo0);

        void certification(ConnectionBean connectionBean);

        void share(ConnectionBean connectionBean, Integer shareType, String params);

        void doJsReady(ConnectionBean connectionBean);

        void playVideo(ConnectionBean connectionBean, Integer code, String msg);

        void playVideoErr(ConnectionBean connectionBean, Integer code, String msg);

        /**
         * Filled from the params code, netSpeed, msg and testUrl. Missing numbers arrive as 0
         * because Params holds them as primitives.
         */
        void runProgress(int code, int netSpeed, String msg, String testUrl);

        void closeLoading();

        void reloadGame();

        void onError(String error);

        void onJSError(String error);

        void exitGame();

        void requestSdk();

        /**
         * Called on the UI thread by startEngine, right after the loading bar is set to 100.
         */
        void initEngine(NativeConfig nativeConfig, String url);

        void showConversation(String params);

        void accountCreate(String accountId);

        /**
         * The Long values are null when the game leaves those params out.
         */
        void roleCreate(Long gameserverId, String issueServerName, String roleId, Long serverTimestamp);

        /**
         * gameserverId arrives here as text; dispatch converts it from the numeric param.
         */
        void roleLevelUp(String gameserverId, String issueServerName, Long serverTimestamp);

        void roleLogin(Long gameserverId, String issueServerName, String roleId, Long serverTimestamp, String oldServerId);

        /**
         * costAmount is the status field of params, read through a CostPayBean.
         */
        void costPay(ConnectionBean connectionBean, int costAmount);

        void sdk2Adjust(String adjustTokenKey);

        void modoExitApp(ConnectionBean connBean);
    }

    //游戏消息params中的字段
    private static class Params {
        /**
         * Gson fills these by name from params, and each func reads only the fields it needs.
         * Absent String and Long fields stay null; absent int fields stay 0.
         */
        String appId, cpOrderNo, productName, productDesc, signature, extUid, notifyUrl, roleId, extInfo;
        int totalMoney, code, netSpeed;
        String desc, msg, testUrl, language, accountId, issueServerName, oldServerId, adjustTokenKey;
        Long gameserverId, serverTimestamp;
    }

    public JConnectN(Activity activity, MainView mainView) {
        this.mActivity = activity;
        this.mMainView = mainView;
        PostLogHttp.setDeviceId(activity);
    }

    public void setJCNCallback(JConnectNCallback callback) {
        this.mCallback = callback;
    }

    public void setLoadingView(View loadingView) {
        this.mLoadingView = loadingView;
    }

    /**
     * Must be set to true before getSdkDataSuc for that call to go on into preloading and engine
     * start. getSdkDataSuc clears it after one use.
     */
    public void setInit(boolean init) {
        this.isInit = init;
    }

    public void setHaveWriteExtPermisson(boolean haveWriteExtPermisson) {
        this.isHaveWriteExtPermisson = haveWriteExtPermisson;
    }

    //获取初始化数据成功，应用启动时接着预加载并启动引擎
    public void getSdkDataSuc(InitBean initBean) {
        // Stored before the isInit check, so data fetched later still updates what initCallback
        // reports.
        mInitBean = initBean;
        // Only the first result after setInit(true) goes further. Clearing the flag stops a
        // repeated result from starting the engine twice.
        if (!isInit) return;
        isInit = false;
        final InitBean.DataBean data = initBean.data;
        final String url = initBean.url;
        // The debug view is shown only when check is exactly the string "1".
        mMainView.showDebug("1".equals(data.check));
        mMainView.setLoadingProgress(30, R.string.loading_tip_init);
        // Example: mode "zip" with write permission goes on to the download step at 60%. Any other
        // mode, or missing permission, goes straight to startEngine from 30%.
        if (!"zip".equals(data.configUrl.mode) || !isHaveWriteExtPermisson) {
            startEngine(data.nativeConfig, url);
            return;
        }
        mMainView.setLoadingProgress(60, R.string.loading_tip_download);
        // Both the success and failure paths end in startEngine, so a preload problem only costs
        // time and a log entry.
        new ParseJsonUtil().parseFileJsonOnLine(data.configUrl.jsonUrl, new ParseJsonUtil.ParseCallback() {
            @Override
            public void parseSuccess(String zipHref, String host) {
                new PreloadUtil(mActivity).preloadGame(zipHref, url, new PreloadUtil.PreloadCallback() {
                    @Override
                    public void downloadFinish(boolean finish, String info, String indexHtml) {
                        // A failed download is logged with code 3, and the engine still starts.
                        if (!finish) {
                            ConsoleLogUtil.logE("预加载失败：" + info, "preload", 3);
                        }
                        startEngine(data.nativeConfig, url);
                    }
                });
            }

            @Override
            public void parseFail(String error) {
                ConsoleLogUtil.logE("解析预加载配置失败：" + error, "preload", 3);
                startEngine(data.nativeConfig, url);
            }
        });
    }

    /**
     * Runs on the UI thread whichever thread reached it, since the progress view and the host's
     * initEngine are touched there.
     */
    private void startEngine(final NativeConfig nativeConfig, final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainView.setLoadingProgress(100, R.string.loading_tip_start);
                mCallback.initEngine(nativeConfig, url);
            }
        });
    }

    /**
     * Logs with code 1 and shows the network failure dialog with INIT_FAILED, posted to the UI
     * thread like startEngine.
     */
    public void getSdkDataFail(final String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConsoleLogUtil.logE("获取初始化数据失败：" + msg, "init", 1);
                mMainView.showNetFailDialog(CommentContents.INIT_FAILED);
            }
        });
    }

    /**
     * Stores the engine for callJs, so it must run before any reply method. It then registers
     * three channels: game calls, engine errors and script errors.
     */
    public void setExternalInterface(EgretNativeAndroid nativeAndroid) {
        mNativeAndroid = nativeAndroid;
        setUiInterface(SEND_TO_NATIVE, new EgretNativeAndroid.NativeInterface() {
            @Override
            public void callback(String message) {
                dispatch(message);
            }
        });
        // An engine error also shows the failure dialog; a script error below is only logged and
        // passed to the host.
        setUiInterface("@onError", new EgretNativeAndroid.NativeInterface() {
            @Override
            public void callback(String message) {
                ConsoleLogUtil.logE("引擎错误：" + message, "engine", 4);
                mMainView.showNetFailDialog(CommentContents.ON_ERROR);
                mCallback.onError(message);
            }
        });
        setUiInterface("@onJSError", new EgretNativeAndroid.NativeInterface() {
            @Override
            public void callback(String message) {
                ConsoleLogUtil.logE("脚本错误：" + message, "engine", 4);
                mCallback.onJSError(message);
            }
        });
    }

    //引擎通道的调用转到UI线程处理
    private void setUiInterface(String name, final EgretNativeAndroid.NativeInterface handler) {
        // The engine's thread only posts the message; the handler then runs on the UI thread,
        // where dispatch may touch views.
        mNativeAndroid.setExternalInterface(name, new EgretNativeAndroid.NativeInterface() {
            @Override
            public void callback(final String message) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.callback(message);
                    }
                });
            }
        });
    }

    //把游戏消息交给同名的回调方法
    private void dispatch(String message) {
        ConsoleLogUtil.logI("游戏调用：" + message);
        ConnectionBean bean;
        // Malformed JSON is treated like a message without func: it is logged and dropped.
        try {
            bean = mGson.fromJson(message, ConnectionBean.class);
        } catch (JsonParseException e) {
            bean = null;
        }
        // A null bean also covers empty input, because Gson returns null for empty text.
        if (bean == null || bean.func == null) {
            ConsoleLogUtil.logI("无法识别的调用：" + message);
            return;
        }
        // Missing params become an empty object. Params, ModoShareBean and CostPayBean then parse
        // to default values, and showConversation gets {}.
        JsonObject params = bean.params == null ? new JsonObject() : bean.params;
        // Example: params {"code":2,"msg":"ok"} gives p.code 2, p.msg "ok" and p.netSpeed 0.
        Params p = mGson.fromJson(params, Params.class);
        switch (bean.func) {
            case "accountLogin":
                mCallback.accountLogin();
                break;
            case "init":
                mCallback.init(bean);
                break;
            case "login":
                mCallback.login(bean);
                break;
            case "loginSuc":
                mCallback.loginSuc();
                break;
            case "loginFail":
                mCallback.loginFail(p.desc);
                break;
            case "pay":
                mCallback.pay(bean, p.appId, p.cpOrderNo, p.productName, p.productDesc, p.totalMoney,
                        p.signature, p.extUid, p.notifyUrl, p.roleId, p.extInfo);
                break;
            case "certification":
                mCallback.certification(bean);
                break;
            case "share":
                // share reads id and name from a ModoShareBean and passes them on as shareType and
                // params.
                ModoShareBean share = mGson.fromJson(params, ModoShareBean.class);
                mCallback.share(bean, share.id, share.name);
                break;
            case "doJsReady":
                mCallback.doJsReady(bean);
                break;
            case "playVideo":
                mCallback.playVideo(bean, p.code, p.msg);
                break;
            case "playVideoErr":
                mCallback.playVideoErr(bean, p.code, p.msg);
                break;
            case "runProgress":
                mCallback.runProgress(p.code, p.netSpeed, p.msg, p.testUrl);
                break;
            case "closeLoading":
                // The view is hidden before the host's closeLoading runs, so mLoadingView must
                // already be set.
                mLoadingView.setVisibility(View.GONE);
                mCallback.closeLoading();
                break;
            case "reloadGame":
                mCallback.reloadGame();
                break;
            case "exitGame":
                mCallback.exitGame();
                break;
            case "requestSdk":
                // A non-empty language is saved under LANGUAGE_CACHE before requestSdk is called;
                // an empty or missing one leaves the saved value as it was.
                if (!TextUtils.isEmpty(p.language)) {
                    SPUtil.getInstance(mActivity).putString(CommentContents.LANGUAGE_CACHE, p.language);
                }
                mCallback.requestSdk();
                break;
            case "showConversation":
                // The raw params object is passed on as JSON text.
                mCallback.showConversation(params.toString());
                break;
            case "accountCreate":
                mCallback.accountCreate(p.accountId);
                break;
            case "roleCreate":
                mCallback.roleCreate(p.gameserverId, p.issueServerName, p.roleId, p.serverTimestamp);
                break;
            case "roleLevelUp":
                // Example: gameserverId 1001 is passed as "1001". A missing one stays null rather
                // than becoming the text "null".
                mCallback.roleLevelUp(p.gameserverId == null ? null : p.gameserverId.toString(), p.issueServerName, p.serverTimestamp);
                break;
            case "roleLogin":
                mCallback.roleLogin(p.gameserverId, p.issueServerName, p.roleId, p.serverTimestamp, p.oldServerId);
                break;
            case "costPay":
                mCallback.costPay(bean, mGson.fromJson(params, CostPayBean.class).status);
                break;
            case "sdk2Adjust":
                mCallback.sdk2Adjust(p.adjustTokenKey);
                break;
            case "modoExitApp":
                mCallback.modoExitApp(bean);
                break;
            // Unknown func values are logged and otherwise ignored.
            default:
                ConsoleLogUtil.logI("未知的调用：" + bean.func);
                break;
        }
    }

    //回调游戏，带上消息的func和callback
    private void callJs(ConnectionBean bean, JsonObject data) {
        JsonObject reply = new JsonObject();
        // func and callback are copied from the original call so the game can match the reply. A
        // null callback is added as JSON null.
        reply.addProperty("func", bean.func);
        reply.addProperty("callback", bean.callback);
        reply.add("data", data);
        ConsoleLogUtil.logI("回调游戏：" + reply);
        // Sent on the sendToJS channel, so mNativeAndroid must already be set by
        // setExternalInterface.
        mNativeAndroid.callExternalInterface(SEND_TO_JS, reply.toString());
    }

    /**
     * Reads gameId and params from the stored init data, so getSdkDataSuc must have run first. The
     * game receives {"func":…,"callback":…,"data":{"url","gameId","params"}}.
     */
    public void initCallback(ConnectionBean bean, String url) {
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        data.addProperty("gameId", mInitBean.data.gameId);
        data.addProperty("params", mInitBean.data.params);
        callJs(bean, data);
    }

    public void loginSuccess(ConnectionBean bean, Userinfo userinfo) {
        // The Userinfo fields become data under their own names. Gson's default leaves null fields
        // out.
        callJs(bean, mGson.toJsonTree(userinfo).getAsJsonObject());
    }

    /**
     * Sends the six values as data under their parameter names.
     */
    public void doJsReadyCallback(ConnectionBean bean, String version, int platform, int versionNum,
                                  String language, String saveLanguage, String sdkVersion) {
        JsonObject data = new JsonObject();
        data.addProperty("version", version);
        data.addProperty("platform", platform);
        data.addProperty("versionNum", versionNum);
        data.addProperty("language", language);
        data.addProperty("saveLanguage", saveLanguage);
        data.addProperty("sdkVersion", sdkVersion);
        callJs(bean, data);
    }

    //status："1"确认退出，"0"取消
    public void exitCallback(ConnectionBean bean, String status) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        callJs(bean, data);
    }

    //保存未完成的订单，下次支付时先让游戏处理，costPay后清除
    public void queryOrderCallback(ConnectionBean bean, String cpOrderNumber, String transNo, String productPrice) {
        // The three order values are saved in preferences under their own names and also sent to
        // the game. Each put is applied asynchronously.
        SPUtil sp = SPUtil.getInstance(mActivity);
        sp.putString("cpOrderNumber", cpOrderNumber);
        sp.putString("transNo", transNo);
        sp.putString("productPrice", productPrice);
        JsonObject data = new JsonObject();
        data.addProperty("cpOrderNumber", cpOrderNumber);
        data.addProperty("transNo", transNo);
        data.addProperty("productPrice", productPrice);
        callJs(bean, data);
    }
}
