/*
 * Stand-in for the FileDownloader library's download record (org.wlf.filedownloader), which no registry
 * serves. Status: 1 waiting, 2 preparing, 3 prepared, 4 downloading, 5 completed, 6 paused, 7 failed.
 */
package org.wlf.filedownloader;

public class DownloadFileInfo {

    final String url;
    final String fileDir;
    final String fileName;
    volatile long fileSize;
    volatile long downloadedSize;
    volatile int status;
    /** Set while a transfer is queued or running; the transfer stops once it no longer holds it. */
    Object token;
    /** Held by the transfer and by delete, so that only one touches the files at a time. */
    final Object transfer = new Object();

    DownloadFileInfo(String url, String fileDir, String fileName, long fileSize) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return fileDir + "/" + fileName;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public int getStatus() {
        return status;
    }
}
