/*
 * Static helpers for a network check, byte-size formatting built on div's BigDecimal division,
 * process-name lookup from /proc, launching an external flash player, and downloading a bean's
 * picture to storage. After a download, savePicData rewrites the bean's picPath to the saved file.
 */
package com.garsavel.laboratory.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garsavel.laboratory.R;
import com.garsavel.laboratory.bean.FlashBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUtil {

    /**
     * 判断网络是否有效
     */
    public static boolean haveNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // There is no active network when info is null, and a network that is present but
        // unavailable also counts as no network.
        if (info != null && info.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the largest unit the size reaches and divides to two decimals. For example, 1536 is
     * above KB, so div("1536","1024",2) gives "1.50KB", and 500 gives "500.00B".
     */
    public static String byteToFormat(long byteNum) {
        String sizeText = "";
        long GB = 1024 * 1024 * 1024;
        long MB = 1024 * 1024;
        long KB = 1024;
        if (byteNum >= GB) {
            sizeText = div(byteNum + "", GB + "", 2) + "GB";
        } else if (byteNum >= MB) {
            sizeText = div(byteNum + "", MB + "", 2) + "MB";
        } else if (byteNum > KB) {
            sizeText = div(byteNum + "", KB + "", 2) + "KB";
        } else {
            sizeText = div(byteNum + "", "1", 2) + "B";
        }
        return sizeText;
    }

    /**
     * 格式化单位（Byte）
     */
    public static String generateFileSize(long byteNum) {
        String sizeText = "";
        long GB = 1024 * 1024 * 1024;
        long MB = 1024 * 1024;
        long KB = 1024;
        // Integer division drops the fraction: 1536 gives 1536/1024 = 1, so the result is "1KB/S".
        if (byteNum < KB) {
            sizeText = byteNum + "B";
        } else if (byteNum < MB) {
            sizeText = (byteNum / KB) + "KB/S";
        } else if (byteNum < GB) {
            sizeText = (byteNum / MB) + "MB/S";
        } else {
            sizeText = (byteNum / GB) + "GB/S";
        }
        return sizeText;
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指定精度，以后的数字按ROUND_HALF_DOWN舍入。
     *
     * @param v1   被除数
     * @param v2   除数
     * @param scale 表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static String div(String v1, String v2, int scale) {

        if (scale < 0) {
            throw new IllegalArgumentException("保留的小数位数必须大于零");
        }
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        // ROUND_HALF_DOWN sends an exact half toward zero: div("1","8",2) is 0.125, returned as
        // "0.12". A zero divisor throws ArithmeticException, and non-numeric text throws
        // NumberFormatException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_DOWN).toString();

    }


    /**
     * 获取进程的名字
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline holds the arguments separated by NUL characters and has no newline, so
            // readLine returns the whole content. trim strips the leading and trailing NULs
            // because they sort below the space character. An empty file makes readLine return
            // null, which is passed back.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only after an exception, such as a pid with no /proc entry.
        return null;
    }

    /**
     * 启动Flash播放器
     */
    public static void startFlashPlayer(Context context, String flashXml) {
        Intent intent = new Intent();
        // This names an explicit component in another app. If that app is not installed,
        // startActivity throws and the catch shows the toast_tip message instead.
        intent.setClassName("com.study.flashplayer",
                "com.study.flashplayer.FlashPlayerActivity");
        intent.putExtra("StartArgs", flashXml);
        // NEW_TASK lets a non-Activity context start the player, and CLEAR_TASK discards any
        // existing task of the player so it starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.toast_tip, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 图片下载到本地
     */
    public static String savePicData(FlashBean bean, String storePath, String fileName) throws Exception {
        int size = 0;
        Log.e("zzj", "savePicData " + bean.picPath);
        // bean.picPath must still be the remote URL at this point, and after a successful run it
        // holds the local path. Any network or file error propagates to the caller.
        URL url = new URL(bean.picPath);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.connect();
        InputStream inputStream = con.getInputStream();
        File storageFile = new File(storePath);
        if (!storageFile.exists()) {
            storageFile.mkdirs();
        }
        String filePathName = storageFile + File.separator + fileName;
        File file = new File(filePathName);
        Log.e("zzj", "path " + filePathName);
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buf = new byte[1000];
        // Copies in chunks of up to 1000 bytes until read returns -1 at the end of the stream.
        while ((size = inputStream.read(buf, 0, 1000)) > 0) {
            fos.write(buf, 0, size);
        }
        fos.close();
        if (inputStream != null) {
            inputStream.close();
        }
        bean.picPath = filePathName;
        return filePathName;
    }
}
