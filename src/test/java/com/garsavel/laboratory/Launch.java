package com.garsavel.laboratory;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import flashserver.FlashServer;

/**
 * The README's start, not a test: the host's part (Robolectric creates MyApp; Lab starts SYSActivity), with
 * the server's stand-in as the app's proxy. -Dflashes=DIR puts DIR's .swf files on the device's storage
 * first, -Dsubject=NAME picks the subject. Prints the rows that the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        File[] flashes = new File(System.getProperty("flashes", "")).listFiles((dir, name) -> name.endsWith(".swf"));
        Lab.put(flashes == null ? new File[0] : flashes);
        FlashServer server = new FlashServer(Lab.SERVER_DATA, 0);
        server.useAsProxy();
        SYSActivity activity = Lab.start(System.getProperty("subject", "")).get();
        long end = System.currentTimeMillis() + 3000;
        Lab.waitFor("the server's list", () -> System.currentTimeMillis() > end);
        for (View row : Lab.rows(activity)) {
            boolean online = row.findViewById(R.id.item_down).getVisibility() == View.VISIBLE;
            System.out.println("row: " + ((TextView) row.findViewById(R.id.item_name)).getText() + (online ? " (on the server)" : " (on the device)"));
        }
        server.stop();
    }
}
