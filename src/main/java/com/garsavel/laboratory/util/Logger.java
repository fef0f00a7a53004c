/*
 * Single shared logger that prefixes each message with the calling thread and source position,
 * found by walking the current stack. The static debug flag gates every level except e, and setTag
 * changes the tag for all callers.
 */
package com.garsavel.laboratory.util;

import android.util.Log;

public class Logger {

    private static Logger instance = new Logger();
    /**
     * This is the default tag until setTag replaces it, and it is shared by all callers because
     * there is one instance.
     */
    private String tag = "debug";

    public static Logger getLogger() {
        return instance;
    }

    private Logger() {
    }

    /**
     * Because this flag is static, setDebug switches logging for every caller at once.
     */
    private static boolean debug = true;

    /**
     * @return [线程名(线程id): 文件名:行号]
     */
    private String getFunctionName() {
        // Skips native frames, the Thread frames from getStackTrace itself, and Logger's own
        // frames. The first remaining frame is the caller, giving for example "[main(1):
        // MainActivity.java:42]".
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }

            StringBuilder msg = new StringBuilder("[");
            msg.append(Thread.currentThread().getName())
                    .append("(")
                    .append(Thread.currentThread().getId())
                    .append("): ");

            msg.append(st.getFileName())
                    .append(":")
                    .append(st.getLineNumber())
                    .append("]");

            return msg.toString();
        }

        // Returns null only when every frame was skipped, and createMessage then logs the message
        // without a prefix.
        return null;
    }

    private String createMessage(String msg) {
        String functionName = getFunctionName();
        return functionName == null ? msg : (functionName + " - " + msg);
    }

    public void i(String msg) {
        if (debug) {
            msg = createMessage(msg);
            Log.i(tag, msg);
        }
    }

    public void v(String msg) {
        if (debug) {
            msg = createMessage(msg);
            Log.v(tag, msg);
        }
    }

    public void d(String msg) {
        if (debug) {
            msg = createMessage(msg);
            Log.d(tag, msg);
        }
    }

    public void e(String msg) {
        // Logs even when debug is off.
        msg = createMessage(msg);
        Log.e(tag, msg);
    }

    public void error(Exception e) {

        if (debug) {
            StringBuffer sb = new StringBuffer();
            String functionName = getFunctionName();
            StackTraceElement[] sts = e.getStackTrace();

            if (functionName != null) {
                // The first line is the caller position with the exception's toString. It is
                // followed by one "[ file:line ]" line per frame of the exception, each ended with
                // CRLF.
                sb.append(functionName + " - " + e + "\r\n");
            } else {
                sb.append(e + "\r\n");
            }
            if (sts != null && sts.length > 0) {
                for (StackTraceElement st : sts) {
                    if (st != null) {
                        sb.append("[ " + st.getFileName() + ":" + st.getLineNumber() + " ]\r\n");
                    }
                }
            }
            Log.e(tag, sb.toString());
        }
    }

    public void w(String msg) {
        if (debug) {
            msg = createMessage(msg);
            Log.w(tag, msg);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
