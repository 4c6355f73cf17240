/*
 * Static pass-throughs to VivoUnionSDK for login, order lookup and delivery confirmation, with no
 * state of their own. queryOrderResult reports through the given QueryOrderCallback rather than a
 * return value.
 */
package com.lorriria.hsjx.utils;

import android.app.Activity;

import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.QueryOrderCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class VivoUnionHelper {
    public static void login(Activity activity) {
        VivoUnionSDK.login(activity);
    }

    //通知vivo订单已发货
    public static void sendCompleteOrderNotification(OrderResultInfo orderResultInfo) {
        VivoUnionSDK.sendCompleteOrderNotification(orderResultInfo);
    }

    public static void queryOrderResult(String cpOrderNumber, String transNo, String productPrice, String signature, QueryOrderCallback callback) {
        VivoUnionSDK.queryOrderResult(cpOrderNumber, transNo, productPrice, signature, callback);
    }
}
