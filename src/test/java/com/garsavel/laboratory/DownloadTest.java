/*
 * Drives one row's download end to end against FlashServer used as a proxy. Seeded random 48 KB
 * content is served and the row is tapped. A dynamic proxy, registered as a status listener,
 * records the ring's code at every callback. The test checks the recorded codes, the silence while
 * paused, the restart, the saved bytes and the later tap that opens the player. A second test
 * deletes the served file after listing and expects no record.
 */
package com.garsavel.laboratory;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.garsavel.laboratory.view.RingProgressBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import flashserver.FlashServer;

/** Job 3: a tap on an online row downloads it into dirPath, the ring showing each state. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FlashServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves one 48 KB flash in subject "big" at 16 KB a second. */
    private byte[] serve(String name) throws Exception {
        byte[] data = new byte[48 * 1024];
        // Seed 1 makes the bytes repeatable, so the saved file can be compared exactly.
        new Random(1).nextBytes(data);
        new File(folder.getRoot(), "big").mkdirs();
        Files.write(folder.getRoot().toPath().resolve("big/" + name), data);
        server = new FlashServer(folder.getRoot(), 16 * 1024);
        server.useAsProxy();
        return data;
    }

    @Test
    public void tapDownloadsWholeWithPauseAndRestartThenOpens() throws Exception {
        byte[] data = serve("wave.swf");
        SYSActivity activity = Lab.start("big").get();
        Lab.waitFor("the server's row", () -> Lab.rows(activity).size() == 1);
        View row = Lab.rows(activity).get(0);
        RingProgressBar ring = row.findViewById(R.id.item_down_state);
        List<Integer> rings = new ArrayList<>();
        // Every listener method, whatever its name, records the ring's code at that moment; either
        // branch returns null, which suits the interface's void methods.
        FileDownloader.registerDownloadStatusListener((OnFileDownloadStatusListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{OnFileDownloadStatusListener.class},
                (proxy, method, args) -> rings.add(ring.getProgress()) ? null : null));

        row.performClick();
        Lab.waitFor("progress", () -> ring.getProgress() > 0);
        // Once the download starts, the row's download button is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.item_down).getVisibility());
        // Codes are read from the ring as each callback arrives, so they show what the row
        // displayed at that moment.
        assertEquals("waiting, preparing, prepared", asList(-2, -1, -1), rings.subList(0, 3));

        ring.performClick();
        Lab.waitFor("the pause", () -> ring.getProgress() == -3);
        int paused = rings.size();
        // The main looper advances one simulated second, and no callback may arrive during it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("nothing comes while paused", paused, rings.size());
        ring.performClick();
        // Completion hides the ring.
        Lab.waitFor("completion", () -> ring.getVisibility() == View.GONE);

        File file = new File(SYSActivity.dirPath, "wave.swf");
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // The first code recorded after the restart is -2 again, and the next-to-last code is 100.
        assertTrue("progress after the restart", rings.get(paused) == -2 && rings.get(rings.size() - 2) == 100);
        // The one-second click guard is waited out, so the next tap opens the player with the
        // saved path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.performClick();
        assertEquals(file.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("StartArgs"));
    }

    @Test
    public void aFlashThatIsNotThereIsNotDownloaded() throws Exception {
        serve("gone.swf");
        SYSActivity activity = Lab.start("big").get();
        Lab.waitFor("the server's row", () -> Lab.rows(activity).size() == 1);
        // The file is deleted after the row appears, so the listing offers a file the server can
        // no longer serve.
        new File(folder.getRoot(), "big/gone.swf").delete();

        View row = Lab.rows(activity).get(0);
        row.performClick();
        // A real second passes while the main looper runs, giving the failed request time to
        // report.
        long end = System.currentTimeMillis() + 1000;
        Lab.waitFor("a second", () -> System.currentTimeMillis() > end);

        // The download button stays visible, and the downloader keeps no record.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_down).getVisibility());
        assertTrue(FileDownloader.getDownloadFiles().isEmpty());
    }
}
