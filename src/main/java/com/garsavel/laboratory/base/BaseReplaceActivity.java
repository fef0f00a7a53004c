/*
 * Base for activities without a title bar. onCreate inflates the layout id from getViewID and
 * stores the app singleton in application. It then calls initView before initData, so initData can
 * use the views and application.
 */
package com.garsavel.laboratory.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.garsavel.laboratory.MyApp;

public abstract class BaseReplaceActivity extends Activity implements View.OnClickListener {

    public MyApp application;

    public abstract void initView();

    public abstract int getViewID();

    public abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
        setContentView(getViewID());
        application = MyApp.getInstance();
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it, not the one that created
        // the activity.
        setIntent(intent);
    }

    protected void toast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /*
     * 点击返回键，回到前一个Activity
     */
    public void moveBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
