/*
 * Stand-in for the FileDownloader library's log helper (org.wlf.filedownloader), which no registry serves:
 * it hands on to android.util.Log.
 */
package org.wlf.filedownloader.base;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
