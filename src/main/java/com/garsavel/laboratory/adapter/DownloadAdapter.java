/*
 * Shows a list of download records as rows with name, size, a progress bar and speed text, and
 * keeps the rows current from the file downloader's status events. The constructor registers one
 * status listener. Most events replace the matching row's record, found by URL, and redraw the
 * list. Downloading and completed events are instead handed to the CallBack with the row index, so
 * the owner decides how to refresh. The state passed at construction decides whether any row shows
 * its speed and progress area at all, and tapping that area pauses or restarts the download by
 * URL.
 */
package com.garsavel.laboratory.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.garsavel.laboratory.R;
import com.garsavel.laboratory.util.AppUtil;

import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Log;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public class DownloadAdapter extends BaseQuickAdapter<DownloadFileInfo,BaseViewHolder> {

    /**
     * Fixed at construction: 0 shows each row's speed text and progress area, any other value
     * hides both; a row's download status can still hide them in convert.
     */
    private int state;
    private CallBack callBack;
    /**
     * One speed text shared by every row: convert writes it into any row whose status is 4, so
     * such rows show whatever setSpeed last stored.
     */
    private String speed;
    private String Tag = "OnFileDownloadStatusListener";

    /**
     * Redraws only row pos, whose bind then shows the stored text if its status is 4.
     */
    public void setSpeed(int pos,String speed){

        this.speed = speed;
        notifyItemChanged(pos);
    }

    /**
     * Lets the owner act on rows by index: delete from the delete button, download with the raw
     * speed on each downloading event, completed when a completed event matches a listed URL.
     */
    public interface CallBack{

        void delete(int pos);

        void download(int pos,float speed);

        void completed(int pos);

    }

    /**
     * 回调进度
     * @param callBack
     */
    public void setCallBack(CallBack callBack){
        this.callBack = callBack;
    }

    public DownloadAdapter(@Nullable List<DownloadFileInfo> data,int state) {
        super(R.layout.item_download, data);

        this.state = state;

        // The listener is registered when the adapter is built and hears every download, not just
        // those in this list, until release.
        FileDownloader.registerDownloadStatusListener(listener);

    }

    /**
     * Stops this adapter hearing downloads; its screen calls this when it is destroyed.
     */
    public void release(){
        FileDownloader.unregisterDownloadStatusListener(listener);
    }

    @Override
    protected void convert(BaseViewHolder helper, DownloadFileInfo item) {

        // The delete lambda passes this index as it was at bind time.
        final int pos = helper.getLayoutPosition();

        TextView name = helper.getView(R.id.item_tv_name);

        TextView speed = helper.getView(R.id.item_tv_speed);

        TextView progress = helper.getView(R.id.item_tv_progress);

        TextView delete = helper.getView(R.id.item_tv_delete);

        View line = helper.getView(R.id.item_view_line);

        ProgressBar pb = helper.getView(R.id.item_pb_current);

        RelativeLayout layoutProgress = helper.getView(R.id.item_layout_progress);

        // Example: "demo.swf" is shown as "demo" followed by the formatted size in brackets.
        String nameStr = item.getFileName().replace(".swf","");
        name.setText(nameStr+"("+AppUtil.byteToFormat(item.getFileSizeLong())+")");
        // Defaults from state first; the status branches below may hide these again.
        speed.setVisibility(state == 0?View.VISIBLE:View.GONE);
        layoutProgress.setVisibility(state==0?View.VISIBLE:View.GONE);

        int status = item.getStatus();

        // Status 5 leaves only the name and the delete button.
        if (status == 5){
            speed.setVisibility(View.GONE);
            layoutProgress.setVisibility(View.GONE);
        }else if (status == 4){
            // Multiplying before dividing keeps whole percents in long math: 300 of 1200 bytes
            // gives 30000 / 1200 = 25, shown as 25%.
            int value = (int) (item.getDownloadedSizeLong() * 100 / item.getFileSizeLong());
            pb.setProgress(value);
            progress.setText(value+"%");

            // Until setSpeed has stored text, the view keeps what it already held.
            if (!TextUtils.isEmpty(this.speed)){
                speed.setText(this.speed);
            }
        }else if (status == 6){
            // Status 6 keeps the bar at the last percent and labels the area 继续.
            int value = item.getFileSizeLong() == 0 ? 0 : (int) (item.getDownloadedSizeLong() * 100 / item.getFileSizeLong());
            pb.setProgress(value);
            progress.setText("继续");
            speed.setVisibility(View.GONE);
        }else if (status == 1){
            // Status 1 only changes the label; the bar is left as it is.
            progress.setText("等待下载");
            speed.setVisibility(View.GONE);
        }else {
            // The size is still 0 until the download has connected, which shows as 0%.
            int value = item.getFileSizeLong() == 0 ? 0 : (int) (item.getDownloadedSizeLong() * 100 / item.getFileSizeLong());
            pb.setProgress(value);
            progress.setText("继续");
            speed.setVisibility(View.GONE);
        }

        // Nothing happens on delete unless a CallBack has been set.
        delete.setOnClickListener(v-> {

            if (callBack != null){
                callBack.delete(pos);
            }

        });

        // Reads the record's status at tap time: 6 or 7 restart, every other status calls pause;
        // records without a URL ignore the tap.
        layoutProgress.setOnClickListener(v->{
            if (!TextUtils.isEmpty(item.getUrl())){

                if (item.getStatus() == 6||item.getStatus() == 7){
                    FileDownloader.reStart(item.getUrl());
                }else {
                    FileDownloader.pause(item.getUrl());
                }

            }
        });

    }

    /**
     * 更新列表
     * @param info
     */
    private void updateItem(DownloadFileInfo info) {

        if (info != null) {

            int pos = -1;

            // First record with the same URL wins; events for URLs not in this list are ignored.
            for (int i = 0; i < getData().size(); i++) {

                if (getData().get(i).getUrl().equals(info.getUrl())) {

                    pos = i;
                    break;
                }
            }

            if (pos != -1) {
                getData().set(pos, info);
                // Redraws the whole list, not only row pos.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 文件下载状态实现类
     */
    OnFileDownloadStatusListener listener = new OnFileDownloadStatusListener() {
        // Waiting, preparing, prepared, paused and failed all go through updateItem.
        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {

            Log.d(Tag, "Waiting");
            updateItem(downloadFileInfo);
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {

            Log.d(Tag, "Preparing");
            updateItem(downloadFileInfo);
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

            Log.d(Tag, "Prepared");
            updateItem(downloadFileInfo);
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {

            Log.d(Tag, "Downloading:" + downloadSpeed);

            final int count = getData().size();
            int pos = -1;

            for (int i = 0; i < count; i++) {

                if (getData().get(i).getUrl().equals(downloadFileInfo.getUrl())) {
                    pos = i;
                    break;
                }
            }

            if (pos != -1) {

                // The record is replaced only when a callback is set, and this event triggers no
                // redraw; the owner must call setSpeed or notify to show the new values.
                if (callBack != null){
                    getData().set(pos,downloadFileInfo);
                    callBack.download(pos,downloadSpeed);
                }
            }
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            Log.d(Tag, "Paused");
            updateItem(downloadFileInfo);
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            Log.d(Tag, "Completed");

            final int count = getData().size();
            int pos = -1;

            for (int i = 0; i < count; i++) {

                if (getData().get(i).getUrl().equals(downloadFileInfo.getUrl())) {
                    pos = i;
                    break;
                }
            }

            // The record is not replaced here; the owner's completed handler decides what row pos
            // becomes.
            if (pos != -1){

                if (callBack != null){
                    callBack.completed(pos);
                }
            }
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {

            Log.d(Tag, "Failed");
            updateItem(downloadFileInfo);
        }
    };

}
