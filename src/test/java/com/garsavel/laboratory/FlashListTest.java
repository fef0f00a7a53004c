/*
 * Tests SYSActivity's list. Local .swf files are copied into storage by Lab.put, and server rows
 * come from FlashServer over the stub data directory. The tests check sorting, the merge by name,
 * a fetch that returns nothing or fails, and the tap that starts the player once or shows a tip
 * when it cannot. A last test covers thumbnail download, saving and the removal of a broken local
 * thumbnail. Tests that start the server stop it in stopServer.
 */
package com.garsavel.laboratory;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import flashserver.FlashServer;

/** Jobs 1, 2 and 4: the list, local and from the server; a tap that opens the player; thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class FlashListTest {

    private static final File LEVER = new File(Lab.SERVER_DATA, "physics/lever.swf");
    private static final File FLAME = new File(Lab.SERVER_DATA, "chemistry/flame.swf");

    private FlashServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void serve() throws Exception {
        server = new FlashServer(Lab.SERVER_DATA, 0);
        server.useAsProxy();
    }

    @Test
    public void localFlashesShowAsRowsAndNoNetworkIsToasted() throws Exception {
        Lab.put(LEVER, FLAME);
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network makes haveNet false, so only local rows and the no-network
        // toast appear.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SYSActivity activity = Lab.start(null).get();

        // Rows follow the sorted file names, flame before lever.
        assertEquals(asList("flame", "lever"), Lab.names(activity));
        assertEquals(app.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensThePlayerOnceAndToastsWithoutIt() throws Exception {
        File dir = Lab.put(LEVER);
        SYSActivity activity = Lab.start(null).get();
        View row = Lab.rows(activity).get(0);

        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The tap targets the external player's activity by explicit component and passes the file
        // path as StartArgs.
        assertEquals(new ComponentName("com.study.flashplayer", "com.study.flashplayer.FlashPlayerActivity"), started.getComponent());
        assertEquals(new File(dir, "lever.swf").getPath(), started.getStringExtra("StartArgs"));

        row.performClick();
        // A second tap inside the guard interval starts nothing.
        assertNull("a second tap at once is ignored", shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // checkActivities(true) makes Robolectric reject intents that no installed activity
        // handles, so this tap cannot start the player and the tip toast appears instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        row.performClick();
        assertEquals(activity.getString(R.string.toast_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverRowsJoinLocalOnesOnePerName() throws Exception {
        Lab.put(LEVER, FLAME);
        serve();

        SYSActivity activity = Lab.start("physics").get();

        // The server's physics list includes lever, which merges into the local row, and pendulum,
        // which is added, giving three names.
        Lab.waitFor("server rows", () -> Lab.names(activity).size() == 3);
        assertEquals(asList("flame", "lever", "pendulum"), Lab.names(activity));
        List<View> rows = Lab.rows(activity);
        assertEquals("the local lever stays local", View.GONE, rows.get(1).findViewById(R.id.item_down).getVisibility());
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.item_down).getVisibility());
    }

    @Test
    public void emptySubjectOrNoServerLeavesTheLocalRows() throws Exception {
        Lab.put(LEVER);
        serve();
        // astronomy has no server files, and the second start runs after the server has stopped,
        // so its fetch fails.
        SYSActivity empty = Lab.start("astronomy").get();
        server.stop();
        SYSActivity down = Lab.start("physics").get();

        Lab.waitFor("both lists", () -> !Lab.names(empty).isEmpty() && !Lab.names(down).isEmpty());
        // A real half second plus an idle lets any late reply land before the test asserts that
        // nothing was added.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("lever"), Lab.names(empty));
        assertEquals(Collections.singletonList("lever"), Lab.names(down));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void remoteThumbnailShowsAndIsSavedAndABrokenLocalOneIsDeleted() throws Exception {
        File dir = Lab.put(FLAME);
        File broken = new File(dir, "flame.jpg");
        Files.write(broken.toPath(), "not a picture".getBytes());
        byte[] lever = Files.readAllBytes(new File(Lab.SERVER_DATA, "physics/lever.jpg").toPath());
        File saved = new File(dir, "lever.jpg");
        serve();

        SYSActivity activity = Lab.start("physics").get();

        // Waits until lever's server thumbnail is saved at full length beside the flashes, the
        // broken flame.jpg is gone, and the lever row (index 1) shows an image.
        Lab.waitFor("thumbnails", () -> saved.length() == lever.length && !broken.exists()
                && Lab.rows(activity).size() == 3
                && ((ImageView) Lab.rows(activity).get(1).findViewById(R.id.item_iv)).getDrawable() != null);
        assertArrayEquals(lever, Files.readAllBytes(saved.toPath()));
        assertNotNull(((ImageView) Lab.rows(activity).get(1).findViewById(R.id.item_iv)).getDrawable());
    }
}
