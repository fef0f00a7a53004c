/*
 * Copies bundled asset files onto external storage. The no-argument AssetToSD copies a fixed font
 * list into DIR_PATH on a background thread. The two-argument form walks an asset path recursively
 * and copies each file to the matching path under sdPath. createDirectories builds the parent
 * folders of a slash-separated name under the storage root.
 */
package com.garsavel.laboratory.util;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.garsavel.laboratory.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * @ 类说明：Assets文件写入SD卡
 */
public class AssetsUtil {

    /**
     * Resolved once, when the class loads, from the external storage directory at that moment.
     */
    private static String DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ansystem/fonts/";

    /**
     * Names of assets at the assets root; each one is copied to DIR_PATH under the same name.
     */
    private static String fonts[] = {"msyh.ttf", "font_d3000_12.bin", "font_d3000_16.bin", "font_d3000_20.bin",
            "font_d3000_24.bin", "font_gsw.bin", "font_guangzhou.bin", "font_xdhy.bin", "Font16.hzk", "Font20.hzk",
            "Font24.hzk", "Font32.hzk", "kfzhei.ttf", "simhei.ttf"};

    /**
     * 将Assets文件夹中的字库写入SD卡
     */
    public static void AssetToSD() {
        Log.d("zzj", "开始时间：" + System.currentTimeMillis());
        // Runs on its own thread so the caller returns at once; completion shows only in the
        // finish log.
        new Thread(() -> {
            InputStream is = null;
            FileOutputStream fos = null;
            // The try wraps the whole loop, so one failing font stops the copying of every font
            // after it.
            try {
                File file = new File(DIR_PATH);
                if (!file.exists()) {
                    // mkdirs creates ansystem/ too when it does not exist yet.
                    file.mkdirs();
                }
                for (String font : fonts) {
                    File destFile = new File(DIR_PATH + font);
                    // Fonts already on storage are left as they are, so repeated calls copy only
                    // the missing ones.
                    if (destFile.exists()) {
                        continue;
                    }
                    createDirectories(font);
                    if (!destFile.exists()) {
                        destFile.createNewFile();
                    }
                    is = MyApp.getInstance().getAssets().open(font);
                    fos = new FileOutputStream(destFile);
                    byte buffer[] = new byte[1024];
                    int readByte = 0;
                    while ((readByte = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, readByte);
                    }
                    fos.flush();
                    // Each font's pair is closed before the next opens; finally closes them again.
                    fos.close();
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("zzj", e.getMessage());
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("zzj", "完成时间：" + System.currentTimeMillis());
        }).start();

    }

    /**
     * 将assets文件写入SD卡
     */
    public static void AssetToSD(String assetPath, String sdPath) {
        InputStream is = null;
        FileOutputStream fos = null;
        AssetManager assetManager = MyApp.getInstance().getAssets();
        try {
            // list returns the children of a folder and an empty array for a file, which decides
            // between recursing and copying.
            String[] fileNames = assetManager.list(assetPath);
            if (fileNames.length > 0) {
                createDirectories(assetPath);
                for (String fileName : fileNames) {
                    // Each recursive call opens and closes its own streams, and this frame's
                    // streams stay null on the folder branch.
                    AssetToSD(assetPath + "/" + fileName, sdPath + "/" + fileName);
                }
            } else {
                File desFile = new File(sdPath);
                // The folders made here follow assetPath beneath the storage root, not sdPath.
                createDirectories(assetPath);
                if (!desFile.exists()) {
                    desFile.createNewFile();
                }
                is = assetManager.open(assetPath);
                fos = new FileOutputStream(desFile);
                byte[] buffer = new byte[1024];
                int readByte = 0;
                while ((readByte = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, readByte);
                }
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 当fileName层级目录不存在时，在SD卡根目录下创建相应目录
     */
    public static void createDirectories(String fileName) {
        // Every segment but the last, the file's own name, becomes a directory. For example,
        // "a/b/c" creates root/a and root/a/b.
        String[] arrayName = fileName.split("/");
        String pathName = Environment.getExternalStorageDirectory().toString();
        for (int i = 0; i < arrayName.length - 1; i++) {
            pathName += "/" + arrayName[i];
            File f = new File(pathName);
            if (!f.exists()) {
                // mkdir makes one level only, which works because each parent was made in an
                // earlier pass.
                f.mkdir();
            }
        }
    }
}
