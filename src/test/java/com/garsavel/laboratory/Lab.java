package com.garsavel.laboratory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a start, shared by the tests and Launch: Robolectric has created MyApp; this installs
 * the manifest's provider (Robolectric leaves that out) and starts the launcher, SYSActivity.
 */
final class Lab {

    static final File SERVER_DATA = new File("stubs/server-data");

    static ActivityController<SYSActivity> start(String subjectName) {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.garsavel.laboratory.com.squareup.picasso");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SYSActivity.class);
        if (subjectName != null) {
            intent.putExtra("subjectName", subjectName);
        }
        return Robolectric.buildActivity(SYSActivity.class, intent).setup();
    }

    /** Copies files onto the device's storage, where the app keeps its flashes, as a user would. */
    static File put(File... files) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "laboratory");
        dir.mkdirs();
        for (File file : files) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        return dir;
    }

    /** Runs the main thread, its clock keeping pace with the real one, until done, for at most 20 s. */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static List<View> rows(SYSActivity activity) {
        RecyclerView list = activity.findViewById(R.id.flash_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static List<String> names(SYSActivity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            names.add(((TextView) row.findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }
}
