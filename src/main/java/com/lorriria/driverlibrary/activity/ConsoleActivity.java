/*
 * Shows the shared log text in ConsoleLogUtil.stringBuffer in a scrolling TextView and refreshes
 * it about once a second. onCreate draws the text and posts the first delayed message. Each
 * handled message redraws the text and posts the next one, so the loop runs until onDestroy
 * removes every pending message. The clear button empties the shared buffer in place, and the
 * close button finishes the activity.
 */
package com.lorriria.driverlibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.huang.pyy.mododriverlibrary.R;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;

public class ConsoleActivity extends Activity {
    public static final String CONSOLE_TYPE = "type";

    TextView console_tv;

    /**
     * Each handled message re-posts message 1 after 1000 ms, so a single post in onCreate keeps
     * the refresh going for the activity's lifetime.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            console_tv.setText(ConsoleLogUtil.stringBuffer);
            mHandler.sendEmptyMessageDelayed(1, 1000);
            return false;
        }
    });

    public static void open(Context context, int type) {
        Intent intent = new Intent();
        intent.setClass(context, ConsoleActivity.class);
        intent.putExtra(CONSOLE_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getIntExtra(CONSOLE_TYPE, 1);
        setContentView(R.layout.activity_console);
        console_tv = findViewById(R.id.console_tv);
        console_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        console_tv.setText(ConsoleLogUtil.stringBuffer);
        mHandler.sendEmptyMessageDelayed(1, 1000);
        findViewById(R.id.clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buffer is cleared in place rather than replaced, so other writers holding
                // the same buffer keep appending to it; the view shows the empty text on the next
                // tick.
                ConsoleLogUtil.stringBuffer.delete(0, ConsoleLogUtil.stringBuffer.length());
            }
        });
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks and messages stops the self-rescheduling loop; otherwise it would
        // keep posting and touching the view after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
