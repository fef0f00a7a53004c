/*
 * Plays two lists over the server's physics subject in turn. The first downloads its first row and
 * is destroyed, then the saved file is deleted while FileDownloader still holds a completed record
 * for it. The second list must show that row's ring again, download the flash anew on a tap, and
 * end with the server's bytes.
 */
package com.garsavel.laboratory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.nio.file.Files;

import flashserver.FlashServer;

/**
 * Job 3: a completed download whose file is gone is deleted and downloaded again, by a new list after the
 * one that downloaded it is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class RedownloadTest {

    @Test
    public void aCompletedFlashWhoseFileIsGoneIsDownloadedAgain() throws Exception {
        FlashServer server = new FlashServer(Lab.SERVER_DATA, 0);
        server.useAsProxy();
        ActivityController<SYSActivity> earlier = Lab.start("physics");
        Lab.waitFor("the server's rows", () -> Lab.rows(earlier.get()).size() == 2);
        Lab.rows(earlier.get()).get(0).performClick();
        File file = new File(SYSActivity.dirPath, "lever.swf");
        Lab.waitFor("an earlier download", () -> file.exists() && FileDownloader.getDownloadFiles().get(0).getStatus() == 5);
        // The completed status is set before its callback is posted to the main looper, so the
        // sleep and the idle deliver that callback to the first list before it is destroyed.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        earlier.pause().stop().destroy();
        file.delete();

        SYSActivity activity = Lab.start("physics").get();
        Lab.waitFor("the server's rows", () -> Lab.rows(activity).size() == 2);
        View row = Lab.rows(activity).get(0);
        View ring = row.findViewById(R.id.item_down_state);
        assertEquals(View.VISIBLE, ring.getVisibility());
        row.performClick();
        Lab.waitFor("the new download", () -> file.exists() && ring.getVisibility() == View.GONE);

        assertArrayEquals(Files.readAllBytes(new File(Lab.SERVER_DATA, "physics/lever.swf").toPath()), Files.readAllBytes(file.toPath()));
        server.stop();
    }
}
