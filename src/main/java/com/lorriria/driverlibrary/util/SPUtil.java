/*
 * Reads and writes strings in the private preferences file modo_sp.
 */
package com.lorriria.driverlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private final SharedPreferences mSharedPreferences;

    private SPUtil(Context context) {
        mSharedPreferences = context.getSharedPreferences("modo_sp", Context.MODE_PRIVATE);
    }

    //SharedPreferences由系统缓存，每次取用都是同一份
    public static SPUtil getInstance(Context context) {
        return new SPUtil(context);
    }

    //未保存时返回""
    public String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk asynchronously, but a getString right after already sees the new
        // value from memory.
        mSharedPreferences.edit().putString(key, value).apply();
    }
}
