package com.mitebex.media.helper;

import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.downFiles.OkDownLoad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A font download whose object the OSS base address lacks: reported as failed (the panel shows
 * the font as not downloaded again) and no font file, whole or partial, is left.
 */
@RunWith(RobolectricTestRunner.class)
public class FontDownloadTest {

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private File base;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        FileNameUtils.init(RuntimeEnvironment.getApplication());
        base = Files.createTempDirectory("oss").toFile();
        System.setProperty("oss.base", base.getPath());
        TxtTtfHelper.setDownCallback(new OkDownLoad.OkDownCallback2() {
            public void onDownloadComplete(String savePath, String key) {
                events.add("done " + key + " " + savePath);
            }

            public void onDownloadProgress(int progress, String key) {
                events.add(progress + "%");
            }

            public void onDownloadCanceled(String key) {
                events.add("failed " + key);
            }

            public void onDownloadStart(String key) {
                events.add("start " + key);
            }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty("oss.base");
        TxtTtfHelper.setDownCallback(null);
    }

    @Test
    public void aMissingObjectIsReportedAndLeavesNoFont() {
        TxtTtfHelper.downloadTtf("/ttf4.ttf", "ttf4.ttf", "ttf4.ttf");
        Wait.until(() -> events.contains("failed ttf4.ttf"));
        assertEquals(List.of("start ttf4.ttf", "failed ttf4.ttf"), events);
        assertFalse(new File(FileNameUtils.fontDir, "ttf4.ttf").exists());
        assertFalse(new File(FileNameUtils.fontDir, "ttf4.ttf.dat").exists());
    }
}
