/*
 * Checks that the start-up copy places every asset under ansystem/fonts on external storage. It
 * waits until fourteen files exist, each as long as msyh.ttf, and then compares each one byte for
 * byte through assertCopied, which AppTest also uses.
 */
package com.garsavel.laboratory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.AssetManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** Job 6: the fonts reach ansystem/fonts/ when the app starts (MyApp.onCreate has run). */
@RunWith(RobolectricTestRunner.class)
public class FontsTest {

    static void assertCopied(String asset, File file) throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        try (InputStream in = assets.open(asset)) {
            assertArrayEquals(asset, in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void startingTheAppCopiesAllFourteenFontsWhole() throws Exception {
        File fonts = new File(Environment.getExternalStorageDirectory(), "ansystem/fonts");
        String[] names = new File("src/main/assets").list();
        // Every font is expected to be msyh.ttf's size, so the wait passes only once each copy is
        // complete.
        long size = new File("src/main/assets", "msyh.ttf").length();
        Lab.waitFor("the fonts", () -> {
            File[] copied = fonts.listFiles();
            return copied != null && copied.length == 14 && Arrays.stream(copied).allMatch(f -> f.length() == size);
        });
        // The source assets directory, read relative to the working directory, must hold exactly
        // fourteen files.
        assertEquals(14, names.length);
        for (String name : names) {
            assertCopied(name, new File(fonts, name));
        }
    }
}
