/*
 * Shows flash items as rows with a thumbnail and name, opening an item whose file exists and
 * downloading it otherwise. Rows whose bean has a urlpath get download controls: binding stores
 * the row's RingProgressBar in ringBars under the bean name, and the registered status listener
 * finds the ring by the download's file name and writes a percent or negative state value into it.
 * On completion the listener either clears urlpath and hides the ring when the file is on disk, or
 * deletes the record and starts the download again when the file is gone. Tapping the ring pauses
 * or restarts. setData swaps the items and forgets every ring.
 */
package com.garsavel.laboratory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavel.laboratory.R;
import com.garsavel.laboratory.SYSActivity;
import com.garsavel.laboratory.bean.FlashBean;
import com.garsavel.laboratory.util.AntiShakeUtils;
import com.garsavel.laboratory.util.AppUtil;
import com.garsavel.laboratory.util.Logger;
import com.garsavel.laboratory.util.ThreadPoolUtil;
import com.garsavel.laboratory.view.RingProgressBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>{



    /**
     * The adapter's own copy; the constructor and setData copy into it, so later changes to the
     * caller's list are not seen.
     */
    private List<FlashBean> mFlashBeanList = new ArrayList<>();
    /**
     * Bean name to the ring of the row last bound for it. Status events match on the download's
     * file name, which equals the bean name because downLoadFile creates tasks with that name.
     */
    private HashMap<String, RingProgressBar> ringBars;
    /**
     * Used only to start the flash player.
     */
    private Context activity;
    /**
     * Set at each ring click from the tapped row's download: true when it is running, to pause it.
     */
    private boolean currentDownLoadState;
    /**
     * Values written into the ring: 0 to 100 while downloading, -2 waiting, -1 preparing or
     * prepared, -3 paused.
     */
    private OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
            // 正在重试下载，retryTimes是当前第几次重试

            Logger.getLogger().d("onFileDownload StatusRetrying");

        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            // 等待下载

            Logger.getLogger().d("onFileDownload StatusWaiting="+downloadFileInfo.getFileName());
            setDownloadState(downloadFileInfo,-2);
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            // 准备中（即,正在连接资源）
            Logger.getLogger().d("onFileDownload StatusPaused="+downloadFileInfo.getFileName());
            setDownloadState(downloadFileInfo,-1);
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            // 已准备好（即，已经连接到资源）
            Logger.getLogger().d("onFileDownload StatusPaused="+downloadFileInfo.getFileName());
            setDownloadState(downloadFileInfo,-1);
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            // 正在下载，downloadSpeed为当前下载速度，remainingTime为预估的剩余时间

            Logger.getLogger().d("onFileDownload StatusDownloading="+downloadFileInfo.getFileName());

            // Example: 524288 of 2097152 bytes gives 52428800 / 2097152 = 25.
            int downloadProgress = (int) ((downloadFileInfo.getDownloadedSizeLong()*100)/downloadFileInfo.getFileSizeLong());

            setDownloadState(downloadFileInfo,downloadProgress);


        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

            Logger.getLogger().d("onFileDownload StatusPaused="+downloadFileInfo.getFileName());
            setDownloadState(downloadFileInfo,-3);

        }

        // A completed record whose saved file is missing is deleted and downloaded again; one
        // whose file exists is marked done.
        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            // 下载完成（整个文件已经全部下载完成）
            File file = new File(downloadFileInfo.getFilePath());

            Logger.getLogger().d("onFileDownload StatusCompleted="+downloadFileInfo.getFileName()+","+file.exists());
            if(!file.exists()){
                // The true flag asks the library to remove the downloaded file along with the
                // record; the restart only happens in the success callback.
                FileDownloader.delete(downloadFileInfo.getUrl(), true, new OnDeleteDownloadFileListener() {

                    @Override
                    public void onDeleteDownloadFilePrepared(DownloadFileInfo info) {
                        // 准备中
                        Logger.getLogger().d("onDeleteDownloadFilePrepared=");
                    }

                    @Override
                    public void onDeleteDownloadFileSuccess(DownloadFileInfo info) {
                        // 删除下载文件成功
                        Logger.getLogger().d("onDeleteDownloadFileSuccess=");
                        RingProgressBar ringProgressBar = ringBars.get(downloadFileInfo.getFileName());
                        try {
                            FlashBean flashBean = (FlashBean) ringProgressBar.getTag();
                            // The name check skips rings that have since been bound to another
                            // bean.
                            if(ringProgressBar!=null&&flashBean!=null&&downloadFileInfo.getFileName().equals(flashBean.name)){
                                downLoad(ringProgressBar);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDeleteDownloadFileFailed(DownloadFileInfo info, DeleteDownloadFileFailReason failReason) {
                        // 删除下载文件失败
                        Logger.getLogger().d("onDeleteDownloadFileFailed=");
                    }
                });

                // Runs right after the delete is requested, before its result arrives: shows the
                // ring at -3 until the restart reports new states.
                RingProgressBar ringProgressBar = ringBars.get(downloadFileInfo.getFileName());
                try {

                    FlashBean flashBean = (FlashBean) ringProgressBar.getTag();

                    if(ringProgressBar!=null&&flashBean!=null&&downloadFileInfo.getFileName().equals(flashBean.name)){
                        ringProgressBar.setVisibility(View.VISIBLE);
                        ringProgressBar.setProgress(-3);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else{

                RingProgressBar ringProgressBar = ringBars.get(downloadFileInfo.getFileName());
                try {

                    FlashBean flashBean = (FlashBean) ringProgressBar.getTag();
                    if(flashBean==null){
                        return;
                    }
                    if(ringProgressBar!=null&&flashBean!=null&&downloadFileInfo.getFileName().equals(flashBean.name)){
                        // With urlpath cleared, the next bind treats this bean as a plain local
                        // item without download controls.
                        flashBean.urlpath = null;//已下载完成了
                        ringProgressBar.setVisibility(View.GONE);
                        // Removing the ring makes later events for this name find nothing.
                        ringBars.remove(downloadFileInfo.getFileName());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            // Failure only logs; the ring keeps its last value.
            Logger.getLogger().d("onFileDownload StatusFailed="+failReason);
        }

    };

    public RecyclerViewAdapter(List<FlashBean> flashBeanList,Context context) {

        // Registration below covers every download, not only these items.
        this.mFlashBeanList.addAll(flashBeanList);
        this.activity = context;
        ringBars = new HashMap<>();
        FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);

    }

    /**
     * Stops this adapter hearing downloads; its screen calls this when it is destroyed.
     */
    public void release(){
        FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
    }

    /**
     * Does not notify; the caller must refresh the list. Events for items are ignored until their
     * rows are bound again and put back into ringBars.
     */
    public void setData(List<FlashBean> flashBeanList){
        mFlashBeanList.clear();
        mFlashBeanList.addAll(flashBeanList);
        ringBars.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.flashbean_item,parent,false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final FlashBean flashBean = mFlashBeanList.get(position);
        // Keeps the download button of the row last bound; the click handlers pass it to
        // downLoadFile, which hides it once a download starts.
        flashBean.view = holder.itemDown;

        // Empty urlpath: a local item with no download controls.
        if(TextUtils.isEmpty(flashBean.urlpath)){
            holder.itemDown.setVisibility(View.GONE);
            holder.itemDownState.setVisibility(View.GONE);

            if (flashBean.picPath.startsWith("http")) {

                Picasso.get().load(flashBean.picPath)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(holder.itemIV);
                // Remote pictures are also saved in the background under the item name with .jpg,
                // e.g. demo.swf becomes demo.jpg.
                setImagePic(holder.itemIV,flashBean,flashBean.name.replace(".swf", ".jpg"));
            } else {

                Picasso.get().load("file://" + flashBean.picPath)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(holder.itemIV, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                              // A local picture that fails to load is deleted from disk.
                              e.printStackTrace();
                                File file = new File(flashBean.picPath);
                                file.delete();
                            }
                        });
            }
        }else{

            // Looks up the download by the same directory and name that downLoadFile saves to.
            DownloadFileInfo info = FileDownloader.getDownloadFileBySavePath(SYSActivity.dirPath + "/" + flashBean.name);

            if(info!=null){

                int status = info.getStatus();
                // 5: 下载完成
                if(status==5){

                    // Status 5 with the file present hides both controls; if the file is gone the
                    // ring shows so a tap can act on it.
                    File file = new File(SYSActivity.dirPath + "/"+flashBean.name);
                    if(file.exists()){
                        holder.itemDown.setVisibility(View.GONE);
                        holder.itemDownState.setVisibility(View.GONE);
                    }else{
                        holder.itemDown.setVisibility(View.GONE);
                        holder.itemDownState.setVisibility(View.VISIBLE);
                    }
                }else{
                    // Any other recorded status shows the ring instead of the button.
                    holder.itemDown.setVisibility(View.GONE);
                    holder.itemDownState.setVisibility(View.VISIBLE);
                }

            }else{
                // No record yet: only the download button shows.
                holder.itemDown.setVisibility(View.VISIBLE);
                holder.itemDownState.setVisibility(View.GONE);
            }

            // Both views carry the bean so completion handling and downLoad can read it back from
            // the view.
            holder.itemDownState.setTag(flashBean);
            holder.itemDown.setTag(flashBean);

            // A later bind for the same name replaces the stored ring.
            ringBars.put(flashBean.name,holder.itemDownState);

            if (flashBean.picPath.startsWith("http")) {

                Picasso.get().load(flashBean.picPath)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(holder.itemIV);
                setImagePic(holder.itemIV,flashBean,flashBean.name.replace(".swf", ".jpg"));
            } else {

                Picasso.get().load("file://" + flashBean.picPath)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(holder.itemIV);
            }

        }

        holder.flashBeanView.setTag(flashBean);
        holder.itemName.setText(flashBean.name.replace(".swf", ""));
        holder.flashBeanView.setOnClickListener(v->{

            // Taps that isInvalidClick reports are dropped.
            if (AntiShakeUtils.isInvalidClick(v))
                return;
            if (position>=0){
                FlashBean bean = mFlashBeanList.get(position);
                File file = new File(bean.path);

                // Opens the file if bean.path exists; otherwise downloads into SYSActivity.dirPath
                // under bean.name and hides the row's download button when it starts.
                if (file.exists()){
                    AppUtil.startFlashPlayer(activity,bean.path);
                }else {
                    downLoadFile(bean.view,bean.urlpath,SYSActivity.dirPath,bean.name);
                }
            }
        });

        // Same behaviour as tapping the row.
        holder.itemDown.setOnClickListener(v->{

            if (AntiShakeUtils.isInvalidClick(v))
                return;
            if (position>=0){
                FlashBean bean = mFlashBeanList.get(position);
                File file = new File(bean.path);

                if (file.exists()){
                    AppUtil.startFlashPlayer(activity,bean.path);
                }else {
                    downLoadFile(bean.view,bean.urlpath,SYSActivity.dirPath,bean.name);
                }
            }
        });

        holder.itemDownState.setOnClickListener(v->{

            if (AntiShakeUtils.isInvalidClick(v))
                return;
            if (position >= 0){
                FlashBean bean = mFlashBeanList.get(position);

                // Finished items have urlpath cleared, so the ring ignores taps for them.
                if (bean == null || TextUtils.isEmpty(bean.urlpath)){
                    return;
                }

                // Waiting, preparing, prepared or downloading pauses; paused, failed or completed
                // starts again.
                DownloadFileInfo info = FileDownloader.getDownloadFileBySavePath(SYSActivity.dirPath + "/" + bean.name);
                currentDownLoadState = info != null && info.getStatus() >= 1 && info.getStatus() <= 4;

                // No download record counts as not running, so reStart is called.
                if (currentDownLoadState){
                    FileDownloader.pause(bean.urlpath);
                }else {
                    FileDownloader.reStart(bean.urlpath);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return mFlashBeanList.size();
    }

    /**
     * The whole item view is a click target that opens or downloads the item, like the download
     * button.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView itemIV;
        RingProgressBar itemDownState;
        ImageButton itemDown;
        TextView itemName;
        View flashBeanView;

        public ViewHolder(View view){
            super(view);
            flashBeanView = view;
            itemIV = view.findViewById(R.id.item_iv);
            itemDownState= view.findViewById(R.id.item_down_state);
            itemDown = view.findViewById(R.id.item_down);
            itemName = view.findViewById(R.id.item_name);
        }

    }

    /**
     * detect checks the URL first: a new URL creates and starts a task saving as
     * newFileDir/newFileName, a URL already known is started again, and in both cases the given
     * view is hidden. A failed detect only logs and leaves the view visible.
     */
    private void downLoadFile(final View view, String path, String newFileDir, final String newFileName) {

        Log.e("download","newFileDir="+newFileDir+",newFileName="+newFileName);
        FileDownloader.detect(path, new OnDetectBigUrlFileListener() {

            @Override
            public void onDetectNewDownloadFile(String url, String fileName, String savePath, long fileSize) {
                // 新任务：创建并开始下载
                Log.e("download","onDetectNewDownloadFile newFileDir="+newFileDir+",newFileName="+newFileName);
                FileDownloader.createAndStart(url, newFileDir, newFileName);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onDetectUrlFileExist(String url) {
                Log.e("download","onDetectUrlFileExist=");
                FileDownloader.start(url);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {

                // 检测失败
                Logger.getLogger().d("onDetectUrlFileFailed="+failReason);
            }
        });
    }

    /**
     * Makes the ring visible and sets its value only when the ring is still tagged with a bean of
     * this name; exceptions are printed, not thrown.
     */
    private void setDownloadState(DownloadFileInfo downloadFileInfo,int downloadProgress){

        RingProgressBar ringProgressBar = ringBars.get(downloadFileInfo.getFileName());

        try {

            FlashBean flashBean = (FlashBean) ringProgressBar.getTag();

            if(flashBean==null){
                return;
            }
            Logger.getLogger().d("onFileDownload flashBean name="+flashBean.name);
            if(ringProgressBar!=null&&flashBean!=null&&downloadFileInfo.getFileName().equals(flashBean.name)){
                ringProgressBar.setVisibility(View.VISIBLE);
                ringProgressBar.setProgress(downloadProgress);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts a download from the bean tagged on the view, using its urlpath and name; an untagged
     * view does nothing.
     */
    private void downLoad(View view){

        try {

            FlashBean flashBean = (FlashBean) view.getTag();
            if(flashBean==null){
                return;
            }

            downLoadFile(view,flashBean.urlpath,SYSActivity.dirPath,flashBean.name);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * savePicData runs on a ThreadPoolUtil thread, so this returns at once; its exceptions are
     * printed and never reach the caller.
     */
    public void setImagePic(ImageView itemIV, FlashBean flashBean,String picName){

        ThreadPoolUtil.post(()->{
            try {
                AppUtil.savePicData(flashBean,SYSActivity.dirPath,picName);
            }catch (Exception e){
                e.printStackTrace();
            }

        });

    }
}
