/*
 * Base activity for runtime permissions. Subclasses check a set of permissions and request the
 * missing ones with a fixed request code. When the user answers, they get one callback per
 * permission. A callback must be set before the answer arrives, or the results are dropped.
 */
package com.lorriria.hsjx;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lorriria.driverlibrary.util.LogUtil;

public class CheckPermissionsActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 100;
    private PremissionsCallback mPremissionsCallback;

    public interface PremissionsCallback {
        void premissionSuccess(String permission);

        void premissionFailed(String permission);
    }

    public void setPremissionsCallback(PremissionsCallback callback) {
        mPremissionsCallback = callback;
    }

    //全部已授权返回true
    public boolean checkPermission(String[] permissions) {
        // Stops at the first permission not granted. An empty array counts as all granted.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String tip, String[] permissions) {
        LogUtil.i("CheckPermissionsActivity", tip);
        // tip is only logged; the system dialog shows its own text.
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or arriving with no callback set, are ignored.
        if (requestCode != PERMISSION_REQUEST_CODE || mPremissionsCallback == null) return;
        // Example: two permissions answered granted and denied give premissionSuccess for the
        // first and premissionFailed for the second.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                mPremissionsCallback.premissionSuccess(permissions[i]);
            } else {
                mPremissionsCallback.premissionFailed(permissions[i]);
            }
        }
    }
}
