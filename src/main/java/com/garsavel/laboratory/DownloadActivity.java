/*
 * Shows the downloader's records as a list and connects the row adapter's callbacks to
 * FileDownloader. A delete request removes the record together with its saved file, and the row is
 * dropped only once the library reports success. Speed reports are formatted and handed back to
 * the adapter, and a completion redraws that one row. initView must run before initData, because
 * the adapter is set on the RecyclerView found there; onDestroy then expects initData to have
 * built the adapter.
 */
package com.garsavel.laboratory;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garsavel.laboratory.adapter.DownloadAdapter;
import com.garsavel.laboratory.base.BaseReplaceActivity;
import com.garsavel.laboratory.util.AppUtil;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

/**
 * 下载列表
 */
public class DownloadActivity extends BaseReplaceActivity {

    private RecyclerView recyclerView;
    private DownloadAdapter adapter;

    @Override
    public int getViewID() {
        return R.layout.activity_download;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.download_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        adapter = new DownloadAdapter(FileDownloader.getDownloadFiles(), 0);
        adapter.setCallBack(new DownloadAdapter.CallBack() {
            @Override
            public void delete(int pos) {
                // The item is captured here, not just its position, because rows may shift before
                // the asynchronous delete reports back.
                DownloadFileInfo item = adapter.getData().get(pos);
                FileDownloader.delete(item.getUrl(), true, new OnDeleteDownloadFileListener() {
                    @Override
                    public void onDeleteDownloadFilePrepared(DownloadFileInfo info) {
                    }

                    @Override
                    public void onDeleteDownloadFileSuccess(DownloadFileInfo info) {
                        // The item is looked up again with indexOf, since its position may have
                        // changed; if the list no longer holds it, nothing is removed or redrawn.
                        int row = adapter.getData().indexOf(item);
                        if (row >= 0) {
                            adapter.getData().remove(row);
                            // Every row is bound again, since each holds its position for delete.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onDeleteDownloadFileFailed(DownloadFileInfo info, DeleteDownloadFileFailReason failReason) {
                        // On failure the row stays and only the library's reason is shown as text.
                        toast(String.valueOf(failReason));
                    }
                });
            }

            @Override
            public void download(int pos, float speed) {
                // The float speed is truncated to a whole number before formatting; for example,
                // generateFileSize(1048575) gives "1023KB/S".
                adapter.setSpeed(pos, AppUtil.generateFileSize((long) speed));
            }

            @Override
            public void completed(int pos) {
                // Only the finished row is rebound, so it redraws in its completed state.
                adapter.notifyItemChanged(pos);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here needs the adapter that initData assigned.
        adapter.release();
    }

    @Override
    public void onClick(View v) {
    }
}
