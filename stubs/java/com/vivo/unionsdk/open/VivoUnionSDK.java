/* Stand-in for the vivo union SDK (com.vivo.unionsdk.open), written for this project from its callers. */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Login signs in a local account kept on this device; pay and order queries answer unpaid; exit asks in a
 * plain dialog and reports the choice.
 */
public class VivoUnionSDK {
    /** The answer to pay and to order queries: a failure, unpaid. Only code among the tests sets another. */
    static int payResult = -2;
    private static VivoAccountCallback sAccountCallback;

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        sAccountCallback = callback;
    }

    public static void login(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("vivo_local_account", Activity.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("uid", uid).apply();
        }
        sAccountCallback.onVivoAccountLogin("local_" + uid.substring(0, 8), uid, UUID.randomUUID().toString());
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        String transNo = "local" + System.currentTimeMillis();
        callback.onVivoPayResult(payResult, new OrderResultInfo(payInfo.cpOrderNo, transNo, payInfo.orderAmount));
    }

    public static void queryOrderResult(String cpOrderNumber, String transNo, String productPrice, String signature, QueryOrderCallback callback) {
        callback.onResult(payResult, new OrderResultInfo(cpOrderNumber, transNo, productPrice));
    }

    /** No order is ever paid here, so there is nothing to confirm. */
    public static void sendCompleteOrderNotification(OrderResultInfo orderResultInfo) {
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？").setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                }).show();
    }
}
