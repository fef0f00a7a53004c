/*
 * Serves a made-up subject from a temporary folder at a throttled rate, opens the list for it, and
 * checks that download state stays with the right row. One test starts two downloads and pauses
 * them one ring at a time. The other scrolls a running download's row away so that its view is
 * reused for another flash, lets the first download complete, and expects the reused row still to
 * download its own flash.
 */
package com.garsavel.laboratory;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavel.laboratory.view.RingProgressBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import flashserver.FlashServer;

/** Job 3: a ring's tap, and a download's completion, act on their own row alone. */
@RunWith(RobolectricTestRunner.class)
public class RingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FlashServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves a subject of count flashes, subject00, subject01..., of 48 KB each, at 16 KB a second. */
    private SYSActivity start(String subject, int count) throws Exception {
        new File(folder.getRoot(), subject).mkdirs();
        for (int i = 0; i < count; i++) {
            // The format reuses the subject through %1$s while %02d takes i, so subject b and i =
            // 1 give b/b01.swf.
            Files.write(folder.getRoot().toPath().resolve(String.format("%s/%1$s%02d.swf", subject, i)), new byte[48 * 1024]);
        }
        // At 16 KB a second the server sends 819-byte pieces every 50 ms, so each 48 KB file takes
        // about three seconds, long enough to watch progress and pause.
        server = new FlashServer(folder.getRoot(), 16 * 1024);
        server.useAsProxy();
        SYSActivity activity = Lab.start(subject).get();
        RecyclerView list = activity.findViewById(R.id.flash_list);
        Lab.waitFor("the server's rows", () -> list.getAdapter().getItemCount() == count);
        return activity;
    }

    /**
     * Builds the same path form as DownloadFileInfo.getFilePath; gives null until a download of
     * that name has been created.
     */
    private static DownloadFileInfo record(String name) {
        return FileDownloader.getDownloadFileBySavePath(SYSActivity.dirPath + "/" + name);
    }

    @Test
    public void aRingTapPausesItsOwnRunningDownload() throws Exception {
        List<View> rows = Lab.rows(start("b", 2));
        rows.get(0).performClick();
        rows.get(1).performClick();
        RingProgressBar first = rows.get(0).findViewById(R.id.item_down_state);
        RingProgressBar second = rows.get(1).findViewById(R.id.item_down_state);
        // Both can run together because the downloader keeps two transfer threads.
        Lab.waitFor("both downloading", () -> first.getProgress() > 0 && second.getProgress() > 0);

        first.performClick();
        Lab.waitFor("the first paused", () -> first.getProgress() == -3);
        second.performClick();
        Lab.waitFor("the second paused", () -> second.getProgress() == -3 && record("b01.swf").getStatus() == 6);
    }

    @Test
    public void aCompletionLeavesTheRowThatItsRingWasRecycledOntoDownloadable() throws Exception {
        SYSActivity activity = start("a", 12);
        View row = Lab.rows(activity).get(0);
        RingProgressBar ring = row.findViewById(R.id.item_down_state);
        row.performClick();
        Lab.waitFor("a00 downloading", () -> ring.getProgress() > 0);

        ((RecyclerView) activity.findViewById(R.id.flash_list)).scrollBy(0, 10000);
        String name = ((TextView) row.findViewById(R.id.item_name)).getText() + ".swf";
        assertNotEquals("a00's row is shown for another flash", "a00.swf", name);
        Lab.waitFor("a00 completed", () -> record("a00.swf").getStatus() == 5);
        // The completed status is set before its callback is posted, so this lets that callback
        // reach the list before the tap.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        row.performClick();
        Lab.waitFor(name + " downloaded", () -> record(name) != null && record(name).getStatus() == 5);
    }
}
