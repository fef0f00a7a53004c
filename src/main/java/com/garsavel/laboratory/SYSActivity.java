/*
 * Lists the experiment files. initData first builds rows from the .swf files in dirPath, sorted
 * and keyed by name in an insertion-ordered map, and shows them at once. When a network is
 * present, it then fetches the subject's JSON list on a pool thread and adds each entry whose name
 * is not already a key. The merged list is handed to the adapter back on the main thread. initView
 * must run before initData, since it sets the static dirPath and creates the directory.
 */
package com.garsavel.laboratory;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garsavel.laboratory.adapter.RecyclerViewAdapter;
import com.garsavel.laboratory.base.BaseReplaceActivity;
import com.garsavel.laboratory.base.Config;
import com.garsavel.laboratory.bean.FlashBean;
import com.garsavel.laboratory.util.AppUtil;
import com.garsavel.laboratory.util.Logger;
import com.garsavel.laboratory.util.ThreadPoolUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 实验列表：本地已有的swf，有网络时再加上服务器上该学科的实验，每个名字一行
 */
public class SYSActivity extends BaseReplaceActivity {

    /**
     * 实验文件和缩略图的存放目录
     */
    public static String dirPath;

    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;

    @Override
    public int getViewID() {
        return R.layout.activity_sys;
    }

    @Override
    public void initView() {
        // dirPath is static so code outside this activity, such as the download tests, can find
        // where files are saved.
        dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/laboratory";
        new File(dirPath).mkdirs();
        findViewById(R.id.btn_download_list).setOnClickListener(this);
        recyclerView = findViewById(R.id.flash_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        // The LinkedHashMap keeps the local rows first in sorted order and server-only rows after
        // them in response order; because keys are file names, a name found locally is never added
        // twice.
        Map<String, FlashBean> rows = new LinkedHashMap<>();
        // list() returns null when dirPath is not a directory, so this relies on initView having
        // created it.
        String[] names = new File(dirPath).list((dir, name) -> name.endsWith(".swf"));
        Arrays.sort(names);
        for (String name : names) {
            FlashBean bean = new FlashBean();
            bean.name = name;
            bean.urlpath = "";
            bean.path = dirPath + "/" + name;
            // The thumbnail sits beside the flash, so "lever.swf" gives "lever.jpg".
            bean.picPath = dirPath + "/" + name.replace(".swf", ".jpg");
            rows.put(name, bean);
        }
        // The adapter gets a copy of the values, so later map changes stay invisible until
        // setData.
        adapter = new RecyclerViewAdapter(new ArrayList<>(rows.values()), this);
        recyclerView.setAdapter(adapter);
        if (!AppUtil.haveNet(this)) {
            toast(getString(R.string.no_net));
            // Without a network only the local rows remain, and no fetch is started.
            return;
        }
        String subjectName = getIntent().getStringExtra("subjectName");
        // A missing subjectName appends nothing, so the bare search URL is queried.
        String url = Config.FILE_SEARCH_URL + (subjectName == null ? "" : subjectName);
        ThreadPoolUtil.post(() -> {
            try {
                JSONArray list = new JSONArray(read(url));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    FlashBean bean = new FlashBean();
                    bean.id = item.optString("id");
                    // getString throws when a key is absent, which sends the whole parse to the
                    // catch and leaves the shown list unchanged; id uses optString, so it may be
                    // missing.
                    bean.name = item.getString("name");
                    bean.urlpath = item.getString("urlpath");
                    bean.picPath = item.getString("picPath");
                    // A server row points at dirPath plus its name, where a download of that name
                    // is saved.
                    bean.path = dirPath + "/" + bean.name;
                    // The pool thread writes rows here, and the main thread reads it only after
                    // the loop, inside runOnUiThread.
                    rows.putIfAbsent(bean.name, bean);
                }
                runOnUiThread(() -> {
                    adapter.setData(new ArrayList<>(rows.values()));
                    adapter.notifyDataSetChanged();
                });
            } catch (Exception e) {
                // Any network or JSON failure is only logged, and the local rows stay.
                Logger.getLogger().e("flash list " + url + ": " + e);
            }
        });
    }

    /**
     * Reads the whole body into memory in 4 KB chunks and decodes it as UTF-8; try-with-resources
     * closes the stream.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.release();
    }

    @Override
    public void onClick(View v) {
        // The download-list button is the only listener this activity registers, so any click here
        // opens DownloadActivity.
        startActivity(new Intent(this, DownloadActivity.class));
    }
}
