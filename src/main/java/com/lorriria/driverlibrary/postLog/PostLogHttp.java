/*
 * Sends log entries to a remote log endpoint through Retrofit. setDeviceId must be called first,
 * because it sets the static BASE_URL and the device id that every request carries. If postLog
 * runs before that, BASE_URL is still null when Retrofit's builder runs. The request is queued
 * asynchronously, and the outcome is only written to the local log.
 */
package com.lorriria.driverlibrary.postLog;

import android.content.Context;
import android.text.TextUtils;

import com.lorriria.driverlibrary.http.BaseHttp;
import com.lorriria.driverlibrary.util.CommonUtil;
import com.lorriria.driverlibrary.util.LogUtil;
import com.lorriria.driverlibrary.util.SPUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PostLogHttp
{
    private static String BASE_URL;
    private static String mDeviceId;
    private static String TAG = "PostLogHttp";

    public static void setDeviceId(Context context) {
        BASE_URL = "http://log.example/";
        mDeviceId = getDeviceId(context);
    }

    /**
     * Tries the stored id, then the IMEI, then CommonUtil.getDeviceId, then a generated UUID,
     * moving on whenever a step gives null or empty. The result is always written back, so later
     * calls return the same id.
     */
    public static String getDeviceId(Context context) {
        String  deviceId = SPUtil.getInstance(context).getString("deviceId");
        if (TextUtils.isEmpty(deviceId))
        {
            deviceId = CommonUtil.getIMEI(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = CommonUtil.getDeviceId(context);
                if (TextUtils.isEmpty(deviceId))
                {
                    deviceId = CommonUtil.getMyUUID();
                }
            }
        }
        SPUtil.getInstance(context).putString("deviceId", deviceId);
        return deviceId;
    }

    /**
     * 发送日志
     * @param title
     * @param logLevel
     * @param sdkVersion
     * @param appVersion
     * @param content
     */
    public static void postLog(String title, String logLevel, String sdkVersion, Integer appVersion, String content)
    {
        // Only title and content are URL-encoded; the other values are passed as given. If
        // encoding throws, the unencoded strings are sent.
        try {
            title = URLEncoder.encode(title, "utf-8");
            content = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A new Retrofit instance and service proxy are built on every call, sharing the
        // OkHttpClient from BaseHttp.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(BaseHttp.getOkHttpClient())
                .build();
        PostService postService = retrofit.create(PostService.class);
        // enqueue returns at once, so postLog finishes before the response arrives and the
        // callbacks run later.
        postService.postLog(mDeviceId, title, logLevel, content, "27", sdkVersion, appVersion).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Only status 200 counts as success; any other code is logged as an error with the
                // response text.
                if (200 == response.code()) {
                    LogUtil.i(TAG, "日志上报成功");
                }else {
                    LogUtil.e("TAG", "日志上报错误" + response.toString());
                }
            }

            // Network failures are dropped with no logging and no retry.
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
    }

}
