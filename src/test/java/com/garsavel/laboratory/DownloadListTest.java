/*
 * Runs one long scenario. Three 48 KB files are served through FlashServer used as a proxy, and
 * each is started by tapping its row in SYSActivity. The DownloadActivity opened by the
 * download-list button is then checked for progress, speed, pause and resume, completion and
 * delete. Finally a fresh DownloadActivity is opened to show a download that failed.
 */
package com.garsavel.laboratory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import flashserver.FlashServer;

/** Job 5: the download list, opened from SYSActivity, over live downloads from the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {

    private RecyclerView list;

    /**
     * Finds the laid-out row whose name text starts with the name and "(", as in "a(48.00KB)"; it
     * returns null when no such row is shown.
     */
    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.item_tv_name).startsWith(name + "(")) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Matches the row's progress text against a regex, and is false when the row is absent.
     */
    private boolean shows(String name, String progress) {
        View row = row(name);
        return row != null && text(row, R.id.item_tv_progress).matches(progress);
    }

    @Test
    public void listShowsLiveDownloadsAndPausesRestartsAndDeletes() throws Exception {
        File root = Files.createTempDirectory("flashes").toFile();
        new File(root, "big").mkdirs();
        for (String name : new String[]{"a", "b", "c"}) {
            Files.write(new File(root, "big/" + name + ".swf").toPath(), new byte[48 * 1024]);
        }
        FlashServer server = new FlashServer(root, 16 * 1024);
        server.useAsProxy();
        SYSActivity activity = Lab.start("big").get();
        // Waits for the fetched rows before tapping, since tapping a server row starts its
        // download.
        Lab.waitFor("the server's rows", () -> Lab.rows(activity).size() == 3);
        List<View> rows = Lab.rows(activity);
        rows.get(0).performClick();
        // Each tap is awaited until the downloader holds one more record, which fixes the order a,
        // b, c.
        Lab.waitFor("a's download", () -> FileDownloader.getDownloadFiles().size() == 1);
        rows.get(1).performClick();
        Lab.waitFor("b's download", () -> FileDownloader.getDownloadFiles().size() == 2);
        rows.get(2).performClick();
        Lab.waitFor("c's download", () -> FileDownloader.getDownloadFiles().size() == 3);

        activity.findViewById(R.id.btn_download_list).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.download_list);

        // Only a and b show a percentage while c shows the waiting text, so two downloads run here
        // at once.
        Lab.waitFor("a and b downloading, c waiting", () -> shows("a", "\\d+%") && shows("b", "\\d+%") && shows("c", "等待下载"));
        assertEquals("a(48.00KB)", text(row("a"), R.id.item_tv_name));
        // The speed text is expected in the KB range.
        assertTrue(text(row("a"), R.id.item_tv_speed).matches("\\d+KB/S"));
        // A row that is not downloading hides its speed.
        assertEquals(View.GONE, row("c").findViewById(R.id.item_tv_speed).getVisibility());

        // Tapping the progress area pauses a, and c then starts in the freed slot.
        row("a").findViewById(R.id.item_layout_progress).performClick();
        Lab.waitFor("a paused, c started", () -> shows("a", "继续") && shows("c", "\\d+%"));
        assertEquals(View.GONE, row("a").findViewById(R.id.item_tv_speed).getVisibility());
        row("a").findViewById(R.id.item_layout_progress).performClick();
        // The wait ends when b's progress area is hidden, its completed state.
        Lab.waitFor("b completed, a downloading again", () -> shows("a", "\\d+%")
                && row("b").findViewById(R.id.item_layout_progress).getVisibility() == View.GONE);

        File b = new File(SYSActivity.dirPath, "b.swf");
        assertTrue(b.exists());
        // Delete removes both the record and the saved file, and the list shrinks to two rows.
        row("b").findViewById(R.id.item_tv_delete).performClick();
        Lab.waitFor("b's row gone", () -> list.getChildCount() == 2 && row("b") == null);
        assertFalse(b.exists());
        assertEquals(2, FileDownloader.getDownloadFiles().size());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());

        // Starts, directly through FileDownloader, a name the server does not have; a new
        // DownloadActivity must then show this third record with the resume text.
        FileDownloader.createAndStart("http://api.service.example/files/big/none.swf", SYSActivity.dirPath, "none.swf");
        Lab.waitFor("a failure before any size", () -> FileDownloader.getDownloadFiles().get(2).getStatus() == 7);
        list = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get().findViewById(R.id.download_list);
        assertTrue(shows("none", "继续"));
        server.stop();
    }
}
