/*
 * Hosts a game. Once runtime permissions are settled, it fetches an init config over HTTP, hands
 * it to a JConnectN bridge, and starts an Egret native engine whose root view is inserted into the
 * content layout. The game's requests arrive through the JConnectNCallback set in setJCNCallback,
 * which routes login, payment and exit to VivoUnionSDK and reports results back through JConnectN.
 * Login state is shared by the bridge callback, the delayed handler message and the account
 * callback registered in onCreate: mLoginConnnectionBean holds the pending request until
 * onVivoAccountLogin consumes it. Payment keeps the signature and request bean so that the pay
 * result callback can query an order whose success was not confirmed.
 */
package com.lorriria.hsjx;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorriria.driverlibrary.JConnectN;
import com.lorriria.driverlibrary.activity.ModoGameWebviewActivity;
import com.lorriria.driverlibrary.bean.ConnectionBean;
import com.lorriria.driverlibrary.bean.InitBean;
import com.lorriria.driverlibrary.bean.NativeConfig;
import com.lorriria.driverlibrary.bean.Userinfo;
import com.lorriria.driverlibrary.content.CommentContents;
import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.util.CommonUtil;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.driverlibrary.util.LogUtil;
import com.lorriria.driverlibrary.util.SPUtil;
import com.lorriria.driverlibrary.util.ToastUtil;
import com.lorriria.driverlibrary.view.MainView;
import com.lorriria.hsjx.http.BaseHttp;
import com.lorriria.hsjx.http.InitHttp;
import com.lorriria.hsjx.reyun.ReyunNewUtil;
import com.lorriria.hsjx.utils.VivoUnionHelper;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.QueryOrderCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Extends CheckPermissionsActivity, whose checkPermission, setPremissionsCallback and
 * requestPermissions drive the startup sequence in permissionCheck.
 */
public class MainActivity extends CheckPermissionsActivity {
    private final String TAG = "MainActivity";
    private Context mContext;


    /**
     * Cleared when a FINISH_APP message is handled.
     */
    private boolean isExit = false;
    private final int FINISH_APP = 4;
    private final int DELAY_TIME = 6;
    /**
     * Milliseconds before a queued MODO_LOGIN message starts a login; used for repeat logins and
     * when a new intent arrives with a login pending.
     */
    private final long DELAY_LOGIN_TIME = 200;
    /**
     * Message code that mHandler turns into a modoLogin call, with the request bean carried in
     * msg.obj.
     */
    private final int MODO_LOGIN = 7;
    private EgretNativeAndroid nativeAndroid;
    private RelativeLayout loading_pb, rl_content;

    private ConnectionBean mLoginConnnectionBean;//接口回调对象
    private Userinfo mUserinfo;
    /**
     * Starts true and drops to false only when a storage permission is denied; it is handed to
     * JConnectN once the init config arrives.
     */
    private boolean isHaveWriteExtPermisson = true;//是否开启写文件权限
    /**
     * True from a successful account login until a logout or a new intent; while it is true,
     * modoLogin returns at once, so a second login cannot start.
     */
    private boolean mIsLogin = false;
    /**
     * Signature from the last pay request, reused when querying an order whose success status was
     * not found.
     */
    private String mSignature;
    private ReyunNewUtil mReYunUtil;//热云统计工具类

    private final String LOCAL_USER = "local_user";
    /**
     * The first login runs at once; after a successful account login this turns false and later
     * logins go through the delayed handler message.
     */
    private boolean isFirstLogin = true;
    /**
     * Becomes true once the permission step has finished or returned a result; requestSdk retries
     * the init request only after that.
     */
    private boolean isCheckPermission = false;

    private JConnectN mJConnectN;//游戏调用
    private MainView mMainView;
    private final int ANTI_ADDICTION = 8;
    private final int ANTI_ADDICTION_TIME = 10 * 1000;//10秒
    private String anti_addiction_string = "anti_addiction_string";
    private Long startTime;
    private Map<String, Boolean> antiMap;
    private InitBean mInitBean;
    /**
     * Address from the init response, passed back to the game in the init callback; it is null
     * until that response is parsed.
     */
    private String mUrl;
    /**
     * Request bean of the last pay call, used by mVivoPayCallback to report an unconfirmed order
     * back to the game.
     */
    private ConnectionBean mPayConnectBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstLogin = true;
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // findView creates mJConnectN, which init() needs, so it has to run before
        // permissionCheck.
        findView();
        // Set before permissionCheck because init() can run synchronously from there, and
        // requestData reads mContext.
        mContext = this;
        permissionCheck();
        // Account results come back through mAcccountCallback, which stores the login on the
        // bridge.
        VivoUnionSDK.registerAccountCallback(this, mAcccountCallback);
    }

    private void findView() {
        // The notch result is passed to setLogoView so the logo layout can account for a cutout.
        boolean notchScreen = CommonUtil.hasNotchScreen(this);
        rl_content = findViewById(R.id.content);
        RelativeLayout loading_view = findViewById(R.id.loading_view);
        ProgressBar progress_pb = findViewById(R.id.progress_pb);
        TextView progress_tv = findViewById(R.id.progress_tv);
        TextView tips_tv = findViewById(R.id.tips_tv);
        loading_pb = findViewById(R.id.loading_pb);

        TextView tv_memory = findViewById(R.id.tv_memory);
        Button consoleBtn = findViewById(R.id.console_btn);

        // MainView holds the loading, debug and logo views, and the JConnectN bridge is built on
        // top of it.
        mMainView = new MainView(this);
        mMainView.setLoadingView(progress_pb, progress_tv, tips_tv);
        mMainView.setDebugView(tv_memory, consoleBtn, "1.0.0");
        mMainView.setLogoView(loading_pb, null, notchScreen);
        mJConnectN = new JConnectN(this, mMainView);
        // The callback is set on the bridge before anything can call into it from init.
        setJCNCallback();
        mJConnectN.setLoadingView(loading_view);

    }

    private void init() {
        // Marks the bridge as initialised before the init request, whose response is handed to it.
        mJConnectN.setInit(true);
        requestData();
    }

    private void requestData() {
        // A language previously cached by the game selects a language-specific init path.
        String userLanguageCache = SPUtil.getInstance(this).getString(CommentContents.LANGUAGE_CACHE);
        String path = "";
        // Only a non-empty cache adds a path; for example, a cached "en" gives "/userLanguage/en",
        // and an empty cache sends an empty path.
        if (!userLanguageCache.equals("")) {
            path = "/userLanguage/" + userLanguageCache;
        }
        InitHttp.queryInitUrl(CommonUtil.getSysLanguage(mContext), path, new BaseHttp.RequestCallback() {
            @Override
            public void success(final String msg) {
                // Switches to the UI thread before parsing and touching the bridge.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        mInitBean = gson.fromJson(msg, InitBean.class);
                        // If Gson yields null (for example, on an empty body), the bridge gets
                        // neither a success call nor a failure call.
                        if (mInitBean == null) {
                            return;
                        }
                        mUrl = mInitBean.url;
                        // The write permission state is set on the bridge before the success data,
                        // so it is known when the bridge acts on the config.
                        mJConnectN.setHaveWriteExtPermisson(isHaveWriteExtPermisson);
                        mJConnectN.getSdkDataSuc(mInitBean);
                    }
                });
            }

            @Override
            public void fail(String msg) {
                // Unlike success, failure is reported on whatever thread the callback runs on.
                mJConnectN.getSdkDataFail(msg);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // With a login still pending, mIsLogin is cleared so that modoLogin's guard lets the retry
        // through; the login then starts after DELAY_LOGIN_TIME (200 ms).
        if (mLoginConnnectionBean != null) {
            mIsLogin = false;
            Message message = Message.obtain();
            message.what = MODO_LOGIN;
            message.obj = mLoginConnnectionBean;
            mHandler.sendMessageDelayed(message, DELAY_LOGIN_TIME);
        }
    }

    /**
     * 初始化引擎
     */
    private void initEgret(NativeConfig initNativeConfig, String initUrl) {
        // A new engine is created on each call, and the bridge gets it as its external interface
        // even if the GL check below fails.
        nativeAndroid = new EgretNativeAndroid(this);
        mJConnectN.setExternalInterface(nativeAndroid);
        // Without OpenGL ES 2.0 support, the engine is never initialised or attached, and only a
        // toast is shown.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        /**
         * 引擎配置信息
         * */
        if (initNativeConfig != null) {
            nativeAndroid.config.useCutout = true;//刘海屏适配
            nativeAndroid.config.immersiveMode = true;//安卓沉浸式
            nativeAndroid.config.showFPS = initNativeConfig.showFPS;//显示fps
            nativeAndroid.config.fpsLogTime = initNativeConfig.fpsLogTime;//设定输出时间，需要同时设置showFPS值为true
            nativeAndroid.config.disableNativeRender = initNativeConfig.disableNativeRender;//修改白鹭配置,true/false
            nativeAndroid.config.clearCache = initNativeConfig.clearCache;//清缓存配置
            nativeAndroid.config.loadingTimeout = initNativeConfig.loadingTimeout;
            // Reads the mode from the parsed init response, so this relies on mInitBean having
            // been set by requestData; "zip" mode points the engine at PreloadUtil's preload path.
            if ("zip".equals(mInitBean.data.configUrl.mode)) {
                nativeAndroid.config.preloadPath = PreloadUtil.preloadPath;
            }
        }
        /**
         * 拉起白鹭引擎
         * */
        ConsoleLogUtil.logI("加载的地址：" + initUrl, "login", 2);
        // On a failed initialise, the error is logged and the engine view is never added.
        if (!nativeAndroid.initialize(initUrl)) {
            ConsoleLogUtil.logE("原生引擎加载失败：" + initUrl, "login", 2);
            return;
        }
        // Index 0 puts the engine view below the other children of the content layout, so overlays
        // such as the loading view stay on top.
        rl_content.addView(nativeAndroid.getRootFrameLayout(), 0);
    }

    /**
     * 调起vivo登录
     */
    private void modoLogin(ConnectionBean connectionBean) {
        // The request bean itself stays in mLoginConnnectionBean; the result comes back through
        // mAcccountCallback, not through a return value here.
        if (mIsLogin) {//同一时间只能调用一次，防止两次登录
            return;
        }
        VivoUnionHelper.login(this);
    }

    private void vivoPay(String appId, String cpOrderNo, String productName, String productDesc, String totalMoney, String signature, String extUid, String notifyUrl, String roleId, String extInfo) {
        // The game's int amount arrives here already converted to a string, and the pay result
        // goes to mVivoPayCallback.
        VivoUnionSDK.payV2(MainActivity.this,
                new VivoPayInfo.Builder()
                        .setAppId(appId)//应用在 vivo 开放平台申请的 appId
                        .setCpOrderNo(cpOrderNo)//cp 订单号
                        .setExtInfo(extInfo)//cp 透传信息
                        .setNotifyUrl(notifyUrl)//cp 推送的回调地址
                        .setOrderAmount(totalMoney)//订单金额
                        .setProductDesc(productDesc)//cp 商品描述
                        .setProductName(productName)//cp 商品名称
                        .setRoleId(roleId)//角色 id
                        .setVivoSignature(signature)//服务端回传的签名信息
                        .setExtUid(extUid)//接入方自定义用户 ID 
                        .build(), mVivoPayCallback);
    }


    /**
     * Created while the activity is being constructed on the main thread, so delayed messages run
     * on that thread's looper.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case FINISH_APP:
                    isExit = false;
                    break;
                case MODO_LOGIN:
                    // The request bean travels in msg.obj, set by the login callback or by
                    // onNewIntent.
                    ConnectionBean connectionBean = (ConnectionBean) msg.obj;
                    modoLogin(connectionBean);
                    break;
            }
            return false;
        }
    });

    /**
     * Left-pads a version part to three digits: "1" becomes "001" and "12" becomes "012"; a part
     * of length 0 or of three or more characters is returned unchanged.
     */
    private String getVersionNum(String num) {
        int length = num.length();
        switch (length) {
            case 2:
                num = "0" + num;
                break;
            case 1:
                num = "00" + num;
                break;
            default:
                break;
        }
        return num;
    }

    private void setJCNCallback() {
        mJConnectN.setJCNCallback(new JConnectN.JConnectNCallback() {
            @Override
            public void accountLogin() {

            }

            @Override
            public void init(ConnectionBean connectionBean) {
                // mUrl is still null if the bridge calls init before the init response has been
                // parsed.
                mJConnectN.initCallback(connectionBean, mUrl);
            }

            @Override
            public void login(ConnectionBean connectionBean) {
                // Kept so the account callback can answer this request once the SDK login
                // completes.
                mLoginConnnectionBean = connectionBean;
                // The first login starts at once; later ones are queued for DELAY_LOGIN_TIME
                // through mHandler.
                if (isFirstLogin) {
                    modoLogin(mLoginConnnectionBean);
                } else {
                    Message message = Message.obtain();
                    message.what = MODO_LOGIN;
                    message.obj = connectionBean;
                    mHandler.sendMessageDelayed(message, DELAY_LOGIN_TIME);
                }
            }

            @Override
            public void loginSuc() {
                LogUtil.i(TAG, "调用loginSuc");
            }

            @Override
            public void loginFail(String desc) {
                LogUtil.i(TAG, "mainactivity 登录失败:" + desc);
            }

            @Override
            public void pay(ConnectionBean connectionBean, String appId,
                            String cpOrderNo, String productName, String productDesc, int totalMoney,
                            String signature, String extUid, String notifyUrl, String roleId, String extInfo0) {
                LogUtil.i(TAG, "遊戲調用支付");
                // Signature and bean are kept for mVivoPayCallback, which needs them if the order
                // status cannot be confirmed.
                mSignature = signature;
                mPayConnectBean = connectionBean;
                String cpOrderNumber = SPUtil.getInstance(mContext).getString("cpOrderNumber");
                String transNo = SPUtil.getInstance(mContext).getString("transNo");
                String productPrice = SPUtil.getInstance(mContext).getString("productPrice");
                // A non-empty stored cpOrderNumber sends that stored order to queryOrderCallback
                // instead of opening a new payment; costPay clears it afterwards.
                if (!cpOrderNumber.equals("") && mJConnectN != null) {
                    mJConnectN.queryOrderCallback(connectionBean, cpOrderNumber, transNo, productPrice);
                } else {
                    vivoPay(appId, cpOrderNo, productName, productDesc, String.valueOf(totalMoney), signature, extUid, notifyUrl, roleId, extInfo0);
                }

            }

            @Override
            public void certification(ConnectionBean connectionBean) {

            }

            @Override
            public void share(ConnectionBean connectionBean, Integer shareType, String params) {

            }

            @Override
            public void doJsReady(ConnectionBean connectionBean) {
                LogUtil.i(TAG, "调用doJsReady");
                int versionNum;
                String version = "1.0.0";
                // "1.0.0" splits into "1", "0" and "0", which are padded to "1" + "000" + "000" =
                // "1000000" and parsed as 1000000.
                String[] versions = version.split("\\.");
                String versionString = versions[0] + getVersionNum(versions[1]) + getVersionNum(versions[2]);
                try {
                    // The catch supplies a fallback when a part is not numeric or the result does
                    // not fit in an int.
                    versionNum = Integer.parseInt(versionString);
                } catch (Exception e) {
                    versionNum = 1001001;//1.1.1版本号
                }
                String language = CommonUtil.getSysLanguage(MainActivity.this);//当前sdk系统语言
                String saveLanguage = SPUtil.getInstance(MainActivity.this).getString(CommentContents.LANGUAGE_CACHE);//上次保存的语言
                mJConnectN.doJsReadyCallback(connectionBean, version, 1, versionNum, language, saveLanguage, "0.1.14");
            }

            @Override
            public void playVideo(ConnectionBean connectionBean, Integer code, String msg) {

            }

            @Override
            public void playVideoErr(ConnectionBean connectionBean, Integer code, String msg) {

            }

            @Override
            public void runProgress(int code, int netSpeed, String msg, String testUrl) {
                LogUtil.i(TAG, "调用runProgress");
            }

            @Override
            public void closeLoading() {
                LogUtil.i(TAG, "调用closeLoading");
            }

            @Override
            public void reloadGame() {
                // Finishing and restarting this activity runs onCreate again, including the
                // permission check and a fresh init request.
                finish();
                Intent i = new Intent(MainActivity.this, MainActivity.class);
                startActivity(i);
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onJSError(String error) {

            }

            @Override
            public void exitGame() {
                LogUtil.i(TAG, "调用exitGame");
            }

            @Override
            public void requestSdk() {
                // Retries the init request only after the permission step has completed, so init's
                // prerequisites are in place.
                if (isCheckPermission) {
                    requestData();
                }
            }

            @Override
            public void initEngine(NativeConfig nativeConfig, String url) {
                initEgret(nativeConfig, url);
            }

            @Override
            public void showConversation(String params) {
                String uri = "";
                try {
                    // Gson turns the string into a quoted JSON string literal, for example ab
                    // becomes "ab" with its quotes, and that is URL-encoded into the data query
                    // parameter.
                    String result = new Gson().toJson(params);
                    uri = URLEncoder.encode(result, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String finalUrl = "https://service.example/customer/to/page?data=" + uri;
                ModoGameWebviewActivity.open(mContext, finalUrl);
            }

            @Override
            public void accountCreate(String accountId) {
                LogUtil.i(TAG, "调用accountCreate");
            }

            @Override
            public void roleCreate(Long gameserverId, String issueServerName, String roleId, Long serverTimestamp) {
                LogUtil.i(TAG, "调用roleCreate");
            }

            @Override
            public void roleLevelUp(String gameserverId, String issueServerName, Long serverTimestamp) {
                LogUtil.i(TAG, "调用roleLevelUp");
            }

            @Override
            public void roleLogin(Long gameserverId, String issueServerName, String roleId, Long serverTimestamp, String oldServerId) {

            }

            @Override
            public void costPay(ConnectionBean connectionBean, int costAmount) {
                //成功和未查到订单成功状态
                if (costAmount == 0 || costAmount == 1) {
                    SPUtil.getInstance(mContext).putString("cpOrderNumber", "");
                } else {
                    //失败状态
                    SPUtil.getInstance(mContext).putString("cpOrderNumber", "");
                    ToastUtil.showMsg(mContext, "服务端发货失败，请联系客服");
                }
            }

            @Override
            public void sdk2Adjust(String adjustTokenKey) {

            }

            @Override
            public void modoExitApp(ConnectionBean connBean) {
                // The game learns the exit choice through exitCallback: "0" on cancel and "1" on
                // confirm.
                VivoUnionSDK.exit(MainActivity.this, new VivoExitCallback() {
                    @Override
                    public void onExitCancel() {
                        if (mJConnectN != null) {
                            mJConnectN.exitCallback(connBean, "0");
                        }
                    }

                    @Override
                    public void onExitConfirm() {
                        if (mJConnectN != null) {
                            // The confirm result is reported before the process is ended below.
                            mJConnectN.exitCallback(connBean, "1");
                        }
                        // The process is ended on confirm, so nothing after the exit dialog runs
                        // in this instance.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                });
            }
        });

    }

    private VivoAccountCallback mAcccountCallback = new VivoAccountCallback() {
        @Override
        public void onVivoAccountLogin(String userName, String uid, String token) {
            //登录成功，返回的数据中会有token
            isFirstLogin = false;
            mIsLogin = true;
            mUserinfo = new Userinfo();
            mUserinfo.setUserName(userName);
            mUserinfo.setUid(uid);
            mUserinfo.setAuthToken(token);
            // Answers the pending game request with the account data; a null bean here means no
            // request was pending.
            mJConnectN.loginSuccess(mLoginConnnectionBean, mUserinfo);
            // Cleared so that onNewIntent no longer retries a login that has already completed.
            mLoginConnnectionBean = null;

        }

        @Override
        public void onVivoAccountLoginCancel() {
            //用户取消登录
        }

        @Override
        public void onVivoAccountLogout(int code) {
            //账号注销的回调
            mIsLogin = false;
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // The engine exists only after initEgret, so lifecycle calls before then are skipped.
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both onStart and onResume resume the engine once it exists.
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
    }

    private VivoPayCallback mVivoPayCallback = new VivoPayCallback() {
        @Override
        public void onVivoPayResult(int statusCode, OrderResultInfo orderInfo) {
            // orderInfo is read before the status is checked, for logging the transaction number.
            Log.i(TAG, "onVivoPayResult: " + orderInfo.getTransNo());
            // Status 0 means paid, and the order is reported complete to the SDK.
            if (statusCode == 0) {
                VivoUnionHelper.sendCompleteOrderNotification(orderInfo);
            } else if (statusCode == -1) {
                //取消支付
                Toast.makeText(MainActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
            } else if (statusCode == -100) {
                //未查到订单成功状态
                if (mJConnectN != null && mPayConnectBean != null) {
                    // The game is asked to check the order with the SDK's order data, using the
                    // bean saved by the pay call.
                    mJConnectN.queryOrderCallback(mPayConnectBean, orderInfo.getCpOrderNumber(), orderInfo.getTransNo(), orderInfo.getProductPrice());
                }
                // At the same time, the order is queried directly with the signature saved by the
                // pay call; only a status of 0 completes it.
                VivoUnionHelper.queryOrderResult(orderInfo.getCpOrderNumber(), orderInfo.getTransNo(), orderInfo.getProductPrice(), mSignature, new QueryOrderCallback() {
                    @Override
                    public void onResult(int statusCode, OrderResultInfo orderResultInfo) {
                        //statusCode 为0时，订单支付成功；否则支付失败
                        if (statusCode == 0) {
                            VivoUnionHelper.sendCompleteOrderNotification(orderResultInfo);
                        }
                    }
                });

            } else {
                //失败状态

                Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void permissionCheck() {
        // Three permissions, so three results must come back before init runs.
        String[] needPermissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
        };

        // Below API 23, permissions are granted at install, so init runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If all three permissions are already granted, the else branch starts init without
            // prompting.
            if (!checkPermission(needPermissions)) {
                ConsoleLogUtil.logI("验证授权：checkPermission");
                setPremissionsCallback(new PremissionsCallback() {
                    @Override
                    public void premissionSuccess(String permission) {
                        isCheckPermission = true;
                        // Each result, granted or denied, adds one; for example, granting both
                        // storage permissions and denying phone state still reaches 3 and starts
                        // init.
                        requestPermissionCount++;
                        ConsoleLogUtil.logI("授权成功：" + permission + ",requestPermissionCount:" + requestPermissionCount + ",needPermissionsLength:" + needPermissions.length);

                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {//写文件权限
                            //赋予后复原
                            isHaveWriteExtPermisson = true;
                        }
                        if (requestPermissionCount >= needPermissions.length) {
                            init();
                        }
                    }

                    @Override
                    public void premissionFailed(String permission) {
                        isCheckPermission = true;
                        requestPermissionCount++;
                        ConsoleLogUtil.logI("授权失败：" + permission + ",requestPermissionCount:" + requestPermissionCount + ",needPermissionsLength:" + needPermissions.length);
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {//写文件权限
                            // A denied storage permission is passed to the bridge later through
                            // setHaveWriteExtPermisson.
                            isHaveWriteExtPermisson = false;
                        }
                        if (requestPermissionCount >= needPermissions.length) {//所有权限申请完毕
                            init();
                        }

                    }
                });
                // Results arrive through the callback set just above, which is why it is
                // registered before this call.
                requestPermissions("读取手机存储权限", needPermissions);
            } else {
                isCheckPermission = true;
                init();
            }
        } else {
            isCheckPermission = true;
            init();
        }
    }

    /**
     * Starts at 0 with each activity instance and is incremented by both permission result
     * callbacks.
     */
    int requestPermissionCount;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press of a hold opens the exit dialog, and the event is consumed;
        // key repeats and other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            VivoUnionSDK.exit(this, new VivoExitCallback() {
                @Override
                public void onExitConfirm() {
                    // Confirming exit ends the process without reporting to the game, unlike
                    // modoExitApp.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    MainActivity.this.finish();
                    System.exit(0);
                }

                @Override
                public void onExitCancel() {

                }


            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    int locale = 1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-hides the system bars each time the window regains focus, for example after a dialog
        // or the exit prompt closes.
        if (hasFocus) {
            hideNavigationBar();
        }

    }

    private void hideNavigationBar() {

        final View decorView = getWindow().getDecorView();
        // Sticky immersive mode lets a swipe reveal the bars briefly; the layout flags keep the
        // content sized as if the bars were hidden.
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);

        // Each call installs a listener that replaces any earlier one on the decor view.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When the fullscreen bit has been cleared, meaning the bars are showing, the same
                // flags are applied again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(flags);
                }
            }
        });
    }
}
