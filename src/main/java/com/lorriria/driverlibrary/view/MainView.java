/*
 * Drives a loading screen and an optional debug overlay for one activity. Views are handed in
 * through setLoadingView and setDebugView after construction and the other methods use them, so
 * those setters must be called first; setLoadingProgress has no null checks on the bar or percent
 * text. In debug mode a background thread samples memory every ten seconds and posts the text to
 * mHandler, which updates the memory view on the handler's thread. showNetFailDialog ends the app
 * once its button is pressed.
 */
package com.lorriria.driverlibrary.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriria.driverlibrary.activity.ConsoleActivity;
import com.lorriria.driverlibrary.util.CommonUtil;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.driverlibrary.util.DipUtils;
import com.lorriria.driverlibrary.widget.MyAlertDialog;

public class MainView {
    private ProgressBar mProgressBar;
    private TextView mProgressTv;
    private TextView mTips_tv;
    private TextView tv_memory;
    private long initialMemory;
    /**
     * Message code for memory text updates; handleMessage ignores every other code.
     */
    private final int REFRESH_MEMORY = 5;
    private String pkVersion;
    /**
     * Handler(Callback) binds to the Looper of the thread constructing MainView and throws if that
     * thread has none; creating MainView on the main thread keeps memory updates on the UI thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg != null && msg.what == REFRESH_MEMORY) {
                if (msg.obj != null && tv_memory != null) {
                    tv_memory.setText(msg.obj.toString());
                }
            }
            return false;
        }
    });
    private View mConsoleBtn;
    private Activity mActivity;

    public MainView(Activity activity) {
        this.mActivity = activity;
    }

    public void setDebugView(TextView textView, View consoleBtn, String pkVer) {
        this.tv_memory = textView;
        this.pkVersion = pkVer;
        this.mConsoleBtn = consoleBtn;
    }

    public void setLoadingView(ProgressBar progressBar, TextView percentNumTv, TextView tipsTv) {
        this.mProgressBar = progressBar;
        this.mProgressTv = percentNumTv;
        this.mTips_tv = tipsTv;
    }

    /**
     * @param progress  进度百分比
     * @param msgInt tip表述 0为不显示
     */
    public void setLoadingProgress(int progress, int msgInt) {
        // msgInt is a string resource id looked up through the application context; 0 leaves the
        // current tip text unchanged.
        mProgressTv.setText(Integer.toString(progress) + "%");
        mProgressBar.setProgress(progress);
        if (msgInt != 0 && mTips_tv != null) {
            mTips_tv.setText(mActivity.getApplicationContext()
                    .getResources().getString(msgInt));
        }
    }

    /**
     * 设置logo
     *
     * @param llLogo    logo容器
     * @param ivDwd     下载方式
     * @param offsetFix true-offset修复
     */
    public void setLogoView(RelativeLayout llLogo, ImageView ivDwd,
                            boolean offsetFix) {
        // Top margin of the logo box: screen width over 640 gives a scale rate, and offset is 325
        // scaled plus half the screen height. For width 1080 and height 1920, rate is 1.6875 and
        // offset is (int)(548.4375 + 960) = 1508, plus 120dp when offsetFix is true.
        Integer screenH = CommonUtil.getScreenH(mActivity);
        Integer rectSize = CommonUtil.getRectSize(mActivity);
        int offset;
        double rate = CommonUtil.getScreenW(mActivity) / 640.0;
        if (offsetFix) {
            offset = (int) (rate * 325 + screenH * 0.5) + DipUtils.dip2px(mActivity.getApplicationContext(), 120);
        } else {
            offset = (int) (rate * 325 + screenH * 0.5);
        }
        // When getRectSize exceeds the screen height, the difference is added, pushing the logo
        // down by that amount.
        if (rectSize > screenH) { //非全面屏
            offset += rectSize - screenH;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DipUtils.dip2px(mActivity, 42), offset, DipUtils.dip2px(mActivity, 42), 0);
        llLogo.setLayoutParams(layoutParams);
        if (ivDwd == null) return;
        // The image is shown only if the space left below the logo box, counted as 75dp tall, is
        // at least 79 scaled pixels; with rate 1.6875 that threshold is about 133 pixels.
        offset += DipUtils.dip2px(mActivity, 75);
        if (screenH - offset >= 79 * rate) {
            ivDwd.setVisibility(View.VISIBLE);
        } else {
            ivDwd.setVisibility(View.GONE);
        }
    }

    public void showDebug(boolean enable) {
        ConsoleLogUtil.setEnable(enable);//设置启用或关闭调试模式
        if (enable) { //调试模式
            ConsoleLogUtil.logI("包的版本号：" + pkVersion, "login", 10002);
            // A null memory view or console button returns early here, so the click listener is
            // not set and the memory thread is never started.
            if (tv_memory == null) return;
            tv_memory.setVisibility(View.VISIBLE);
            if (mConsoleBtn == null) return;
            mConsoleBtn.setVisibility(View.VISIBLE);
            mConsoleBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ConsoleActivity.open(mActivity, 1);
                }
            });
            // Baseline taken once, so the shown figure is the drop in available memory since debug
            // mode was turned on, not total usage.
            initialMemory = CommonUtil.getAvailMemory(mActivity.getApplicationContext());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(10 * 1000);
                            long availMemory = CommonUtil.getAvailMemory(mActivity.getApplicationContext());
                            String str = "内存："
                                    + CommonUtil.formatMemory(
                                    mActivity.getApplicationContext(),
                                    initialMemory - availMemory);
                            // Message.obtain reuses pooled messages; sending through mHandler
                            // moves the text update off this worker thread.
                            Message msg = Message.obtain();
                            msg.obj = str;
                            msg.what = REFRESH_MEMORY;
                            mHandler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } else { //非调试模式
            if (mConsoleBtn != null) {
                mConsoleBtn.setVisibility(View.GONE);
            }
            if (tv_memory != null) {
                tv_memory.setVisibility(View.GONE);
            }
            // Clears memory updates already queued so none is applied after the view is hidden.
            mHandler.removeMessages(REFRESH_MEMORY);
        }
    }

    //展示网络失败提示框
    public void showNetFailDialog(String message) {
        // Marked non-cancelable, and its only button finishes the activity and then ends the
        // process with System.exit.
        new MyAlertDialog(mActivity).builder()
                .setTitle("提示").setMsg(message).setCancelable(false)
                .setNegativeButton("確定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                        System.exit(0);
                    }
                }).setCancelable(false).show();
    }

}
