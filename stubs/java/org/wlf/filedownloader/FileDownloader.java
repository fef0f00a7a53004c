/*
 * Stand-in for the FileDownloader library (org.wlf.filedownloader), which no registry serves. It keeps its
 * records in memory for the life of the process, downloads over HTTP (HttpURLConnection, so the JVM's proxy
 * setting applies) on background threads into "<file>.temp", renamed to the file when whole, resumes a
 * paused file with a Range request, and reports on the main thread.
 * Status: 1 waiting, 2 preparing, 3 prepared, 4 downloading, 5 completed, 6 paused, 7 failed.
 */
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class FileDownloader {

    /**
     * Records live only in this process's memory here, while the library keeps them in a database,
     * so they outlive the process.
     */
    private static final List<DownloadFileInfo> records = new CopyOnWriteArrayList<>();
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();
    /** Sizes found by detect, for the record that createAndStart makes next. */
    private static final Map<String, Long> detectedSizes = new ConcurrentHashMap<>();
    /** Two transfers at a time; the others wait. */
    private static final ExecutorService transfers = Executors.newFixedThreadPool(2);

    private FileDownloader() {
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.add(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    public static List<DownloadFileInfo> getDownloadFiles() {
        return new ArrayList<>(records);
    }

    public static DownloadFileInfo getDownloadFileBySavePath(String savePath) {
        for (DownloadFileInfo info : records) {
            if (info.getFilePath().equals(savePath)) {
                return info;
            }
        }
        return null;
    }

    private static DownloadFileInfo getDownloadFile(String url) {
        for (DownloadFileInfo info : records) {
            if (info.url.equals(url)) {
                return info;
            }
        }
        return null;
    }

    /**
     * A known URL is reported as existing; otherwise a GET tells the file's size, which must be known.
     */
    public static void detect(String url, OnDetectBigUrlFileListener listener) {
        if (getDownloadFile(url) != null) {
            onMain(() -> listener.onDetectUrlFileExist(url));
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                long size = connection.getContentLengthLong();
                connection.disconnect();
                if (code != HttpURLConnection.HTTP_OK || size <= 0) {
                    throw new IOException("HTTP " + code + ", size " + size);
                }
                detectedSizes.put(url, size);
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                onMain(() -> listener.onDetectNewDownloadFile(url, fileName, null, size));
            } catch (Exception e) {
                onMain(() -> listener.onDetectUrlFileFailed(url, new OnDetectBigUrlFileListener.DetectBigUrlFileFailReason(e.toString())));
            }
        }).start();
    }

    public static void createAndStart(String url, String saveDir, String fileName) {
        if (getDownloadFile(url) == null) {
            records.add(new DownloadFileInfo(url, saveDir, fileName, detectedSizes.getOrDefault(url, 0L)));
        }
        start(url);
    }

    /**
     * Queues the transfer of a known URL, resuming what it has; a completed record is reported again.
     */
    public static void start(String url) {
        DownloadFileInfo info = getDownloadFile(url);
        if (info == null) {
            return;
        }
        Object token = new Object();
        synchronized (info) {
            if (info.status == 5) {
                notifyListeners(l -> l.onFileDownloadStatusCompleted(info));
                return;
            }
            if (info.token != null) {
                return;
            }
            info.token = token;
            info.status = 1;
        }
        notifyListeners(l -> l.onFileDownloadStatusWaiting(info));
        transfers.execute(() -> transfer(info, token));
    }

    public static void reStart(String url) {
        start(url);
    }

    /**
     * A waiting transfer is paused at once, a running one at its next read.
     */
    public static void pause(String url) {
        DownloadFileInfo info = getDownloadFile(url);
        if (info == null) {
            return;
        }
        synchronized (info) {
            if (info.token == null) {
                return;
            }
            info.token = null;
            if (info.status != 1) {
                return;
            }
            info.status = 6;
        }
        notifyListeners(l -> l.onFileDownloadStatusPaused(info));
    }

    public static void delete(String url, boolean deleteDownloadedFile, OnDeleteDownloadFileListener listener) {
        DownloadFileInfo info = getDownloadFile(url);
        if (info == null) {
            if (listener != null) {
                onMain(() -> listener.onDeleteDownloadFileFailed(null,
                        new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason("no download of " + url)));
            }
            return;
        }
        if (listener != null) {
            onMain(() -> listener.onDeleteDownloadFilePrepared(info));
        }
        synchronized (info) {
            info.token = null;
        }
        records.remove(info);
        detectedSizes.remove(url);
        new Thread(() -> {
            synchronized (info.transfer) {
                if (deleteDownloadedFile) {
                    new File(info.getFilePath()).delete();
                    new File(info.getFilePath() + ".temp").delete();
                }
            }
            if (listener != null) {
                onMain(() -> listener.onDeleteDownloadFileSuccess(info));
            }
        }).start();
    }

    private static void transfer(DownloadFileInfo info, Object token) {
        synchronized (info.transfer) {
            synchronized (info) {
                if (info.token != token) {
                    return;
                }
                info.status = 2;
            }
            notifyListeners(l -> l.onFileDownloadStatusPreparing(info));
            File temp = new File(info.getFilePath() + ".temp");
            try {
                long done = temp.length();
                HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                if (connection.getContentLengthLong() > 0) {
                    info.fileSize = done + connection.getContentLengthLong();
                }
                info.downloadedSize = done;
                info.status = 3;
                notifyListeners(l -> l.onFileDownloadStatusPrepared(info));
                new File(info.fileDir).mkdirs();
                long startNanos = System.nanoTime();
                long startSize = done;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp, done > 0)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (info.token != token) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        info.downloadedSize += n;
                        info.status = 4;
                        float speed = (info.downloadedSize - startSize) * 1e9f / Math.max(1, System.nanoTime() - startNanos);
                        long remaining = (long) ((info.fileSize - info.downloadedSize) / Math.max(1f, speed));
                        notifyListeners(l -> l.onFileDownloadStatusDownloading(info, speed, remaining));
                    }
                }
                synchronized (info) {
                    if (info.token != token) {
                        // Paused, or deleted (then nothing more is said), or paused and started again
                        // (then the new transfer reports).
                        if (info.token == null && records.contains(info)) {
                            info.status = 6;
                            notifyListeners(l -> l.onFileDownloadStatusPaused(info));
                        }
                        return;
                    }
                }
                if (info.downloadedSize != info.fileSize || !temp.renameTo(new File(info.getFilePath()))) {
                    throw new IOException("incomplete: " + info.downloadedSize + " of " + info.fileSize + " bytes");
                }
                finish(info, token, 5);
                notifyListeners(l -> l.onFileDownloadStatusCompleted(info));
            } catch (Exception e) {
                // Fails at once here, while the library can first retry as its configuration
                // allows, reporting each try through onFileDownloadStatusRetrying.
                finish(info, token, 7);
                notifyListeners(l -> l.onFileDownloadStatusFailed(info.url, info,
                        new OnFileDownloadStatusListener.FileDownloadStatusFailReason(e.toString())));
            }
        }
    }

    private static void finish(DownloadFileInfo info, Object token, int status) {
        synchronized (info) {
            info.status = status;
            if (info.token == token) {
                info.token = null;
            }
        }
    }

    private static void notifyListeners(Consumer<OnFileDownloadStatusListener> call) {
        onMain(() -> {
            for (OnFileDownloadStatusListener listener : listeners) {
                call.accept(listener);
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
