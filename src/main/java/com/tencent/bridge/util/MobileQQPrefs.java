/*
 * Lazily created singleton that wraps the mobileQQ shared preferences file and reuses one editor
 * for every write. setUpdateTime stores an int under UpdateTime and commits it synchronously.
 */
package com.tencent.bridge.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.tencent.qphone.base.util.BaseApplication;

public class MobileQQPrefs {
    public static MobileQQPrefs instance = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private MobileQQPrefs() {
        // Above API 10 the file is opened in multi-process mode, so values written by other
        // processes are reloaded.
        prefs = BaseApplication.getContext().getSharedPreferences("mobileQQ", Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static synchronized MobileQQPrefs getInstance() {
        if (instance == null) {
            instance = new MobileQQPrefs();
        }
        return instance;
    }

    public void setUpdateTime(int updateTime) {
        if (this.editor != null) {
            this.editor.putInt("UpdateTime", updateTime);
            this.editor.commit();
        }
    }
}
