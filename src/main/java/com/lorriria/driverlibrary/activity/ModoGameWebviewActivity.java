/*
 * Loads a URL, passed in the launch intent, into a WebView. open() puts the URL under the "url"
 * extra and starts the activity, and init() reads it back after the layout is set. Setting a plain
 * WebViewClient keeps link navigation inside the WebView.
 */
package com.lorriria.driverlibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huang.pyy.mododriverlibrary.R;
import com.lorriria.driverlibrary.util.ToastUtil;

public class ModoGameWebviewActivity extends Activity {
    public static final String URL = "url";

    private WebView my_webview;

    private String mUrl;

    public static void open(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, ModoGameWebviewActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modogame_webview);
        init();
    }

    private void init() {
        // getStringExtra yields null when the extra was never set, which the empty check below
        // also catches.
        mUrl = getIntent().getStringExtra(URL);
        my_webview = findViewById(R.id.my_webview);
        // A null or empty URL only shows a toast; the activity stays open with a blank WebView.
        if (TextUtils.isEmpty(mUrl)) {
            ToastUtil.showMsg(this, "地址不能为空");
            return;
        }
        //设置WebViewClient
        my_webview.setWebViewClient(new WebViewClient());
        //加载网页
        my_webview.loadUrl(mUrl);
    }
}
