/*
 * Stand-in for the FileDownloader library's detect listener (org.wlf.filedownloader), which no registry
 * serves. Every call comes on the main thread.
 */
package org.wlf.filedownloader.listener;

public interface OnDetectBigUrlFileListener {

    void onDetectNewDownloadFile(String url, String fileName, String savePath, long fileSize);

    void onDetectUrlFileExist(String url);

    void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason);

    class DetectBigUrlFileFailReason extends Exception {
        public DetectBigUrlFileFailReason(String message) {
            super(message);
        }
    }
}
