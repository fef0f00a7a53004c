/*
 * Holds the running Application in a static field, set in onCreate before the asset copy, so
 * getInstance returns null until then.
 */
package com.garsavel.laboratory;

import android.app.Application;

import com.garsavel.laboratory.util.AssetsUtil;

public class MyApp extends Application {

    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 字库拷贝到SD卡，供Flash播放器使用
        AssetsUtil.AssetToSD();
    }
}
