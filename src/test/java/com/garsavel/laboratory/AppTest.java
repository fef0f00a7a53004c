/*
 * Robolectric tests for the helpers and the base screen. They cover asset copies compared byte for
 * byte, size and speed formatting, decimal division, network and process-name lookups, Logger
 * output and its debug switch, and SYSActivity's window, application and intent handling. Each
 * test calls the real classes directly, and the screen test starts the launcher through Lab.start.
 */
package com.garsavel.laboratory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

import com.garsavel.laboratory.util.AppUtil;
import com.garsavel.laboratory.util.AssetsUtil;
import com.garsavel.laboratory.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

/** Jobs 6 to 10: assets to storage, sizes and speeds, device facts, logging, the base screen. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void assetToSdCopiesEachFileWhereItsCommentSays() throws Exception {
        String root = Environment.getExternalStorageDirectory().getPath();
        // Each font is copied to an explicit destination and then compared with its asset bytes.
        AssetsUtil.AssetToSD("msyh.ttf", root + "/msyh.ttf");
        AssetsUtil.AssetToSD("simhei.ttf", root + "/simhei.ttf");
        FontsTest.assertCopied("msyh.ttf", new File(root, "msyh.ttf"));
        FontsTest.assertCopied("simhei.ttf", new File(root, "simhei.ttf"));
    }

    @Test
    public void sizesSpeedsAndDivision() {
        // byteToFormat keeps two decimals and steps units by 1024: 1536 becomes 1.50 KB, 1280*1024
        // becomes 1.25 MB and 2<<30 becomes 2.00 GB.
        assertEquals("512.00B", AppUtil.byteToFormat(512));
        assertEquals("1.50KB", AppUtil.byteToFormat(1536));
        assertEquals("1.25MB", AppUtil.byteToFormat(1280 * 1024));
        assertEquals("2.00GB", AppUtil.byteToFormat(2L << 30));
        // generateFileSize drops the fraction and adds /S above bytes; 1048575 is one byte short
        // of 1 MB, so it shows 1023KB/S, and 1.5 MB shows 1MB/S.
        assertEquals("512B", AppUtil.generateFileSize(512));
        assertEquals("1023KB/S", AppUtil.generateFileSize(1048575));
        assertEquals("1MB/S", AppUtil.generateFileSize(1536 * 1024));
        assertEquals("3GB/S", AppUtil.generateFileSize(3L << 30));
        // div rounds to the given scale, so 1/3 at scale 2 is 0.33 and 0.125 becomes 0.12, not
        // 0.13; a negative scale or a zero divisor throws.
        assertEquals("0.33", AppUtil.div("1", "3", 2));
        assertEquals("0.12", AppUtil.div("0.125", "1", 2));
        assertThrows(IllegalArgumentException.class, () -> AppUtil.div("1", "3", -1));
        assertThrows(ArithmeticException.class, () -> AppUtil.div("1", "0", 2));
    }

    @Test
    public void networkAndProcessName() {
        Context app = RuntimeEnvironment.getApplication();
        // The default shadow reports an active network, and clearing it makes haveNet false.
        assertTrue(AppUtil.haveNet(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppUtil.haveNet(app));
        // Under Surefire the test JVM's own pid maps to a name containing "surefire", while a pid
        // with no process yields null.
        assertTrue(AppUtil.getProcessName((int) ProcessHandle.current().pid()).contains("surefire"));
        assertNull(AppUtil.getProcessName(Integer.MAX_VALUE));
    }

    @Test
    public void loggerNamesTheCallerAndSilencesAllButErrors() {
        Logger logger = Logger.getLogger();
        // The line number is taken on the same line as the call, so it matches the caller position
        // that Logger reports.
        logger.d("hello"); int line = new Throwable().getStackTrace()[0].getLineNumber();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("debug");
        Thread thread = Thread.currentThread();
        // The expected form is [thread name(thread id): file:line] - message, logged under the tag
        // debug.
        assertEquals("[" + thread.getName() + "(" + thread.getId() + "): AppTest.java:" + line + "] - hello", logs.get(logs.size() - 1).msg);

        // With debug off, only e reaches the log, so the tag holds the earlier hello entry plus e,
        // two in all.
        Logger.setDebug(false);
        try {
            logger.d("d");
            logger.i("i");
            logger.v("v");
            logger.w("w");
            logger.error(new Exception("error"));
            logger.e("e");
        } finally {
            // The flag is restored in finally, so a failure cannot leave logging off for later
            // tests.
            Logger.setDebug(true);
        }
        logs = ShadowLog.getLogsForTag("debug");
        assertEquals(2, logs.size());
        assertTrue(logs.get(1).msg.endsWith(" - e"));
    }

    @Test
    public void baseScreenHasNoTitleKeepsTheNewIntentAndMovesBack() {
        ActivityController<SYSActivity> controller = Lab.start(null);
        SYSActivity activity = controller.get();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // The activity's application field must be the same object that MyApp.onCreate stored.
        assertSame(MyApp.getInstance(), activity.application);
        assertNotNull("initData filled the list that initView found", ((RecyclerView) activity.findViewById(R.id.flash_list)).getAdapter());

        Intent next = new Intent(activity, SYSActivity.class).putExtra("subjectName", "physics");
        // newIntent must replace getIntent(), so later reads see the new subjectName.
        controller.newIntent(next);
        assertSame(next, activity.getIntent());
        // moveBack with a null view finishes the activity.
        activity.moveBack(null);
        assertTrue(activity.isFinishing());
    }
}
