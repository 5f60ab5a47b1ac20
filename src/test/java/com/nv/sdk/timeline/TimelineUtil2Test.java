/*
 * Fills a fake media store and lets NvSdk turn its listing into TimelineData's clip list. The
 * tests then edit those ClipInfo entries and check the engine timeline that
 * TimelineUtil2.createTimeline builds from them: its duration, clip order, resolution, and the
 * link from each engine clip back to its ClipInfo. The export test adds a cover clip. It then
 * calls prepareForCompile, then VideoCompileUtil.compileVideo, then restoreAfterCompile from the
 * finish callback, in that order. Timeline times are in microseconds, while the lengths given to
 * TestMedia are in milliseconds (2000 + 2000 gives a 4000000 timeline).
 */
package com.nv.sdk.timeline;

import android.app.Application;
import android.os.Looper;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.nv.sdk.NvSdk;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.utils.VideoCompileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Engine timelines built by TimelineUtil2 from picked media (as the picker builds its project
 * with NvSdk), and their export through VideoCompileUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineUtil2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private FakeMediaStore store;

    @Before
    public void setUp() {
        TestState.reset();
        // Runs in every test ahead of any timeline being built and ahead of the
        // NvsStreamingContext.getInstance call in the export test.
        NvSdk.initStreamingContext(app);
        store = FakeMediaStore.install();
    }

    @Test
    public void twoPickedClipsLastTheirTrimmedLengthsAtTheirSpeeds() {
        // The second argument sets the listing order. The entry added with 200 comes back as clip
        // 0 and the one added with 100 as clip 1; the same holds in the other tests.
        store.add(TestMedia.video("walk.mp4", 5000, 640, 360, true), 200);
        store.add(TestMedia.photo("sea.png", 320, 240), 100);
        NvSdk.buildTimelineData(FakeMediaStore.listed());
        ArrayList<ClipInfo> clips = TimelineData.instance().getClipInfoData();
        ClipInfo video = clips.get(0);
        // The video is trimmed to 1–4 s, which is 3 s of source; at speed 2 it plays for 1.5 s.
        // The photo keeps a 3 s span, which at speed 0.5 plays for 6 s. The total is 1.5 + 6 = 7.5
        // s.
        video.changeTrimIn(1000000);
        video.changeTrimOut(4000000);
        video.setSpeed(2f);
        ClipInfo photo = clips.get(1);
        photo.setSpeed(0.5f);

        NvsTimeline timeline = TimelineUtil2.createTimeline(app, true);
        assertEquals(3000000 / 2 + 3000000 * 2, timeline.getDuration());
        NvsVideoTrack main = TimelineUtil2.getMainVideoTrack(timeline);
        assertEquals(2, main.getClipCount());
        // getClipInfo must return the very ClipInfo object held in the list, not an equal copy.
        assertSame(video, TimelineUtil2.getClipInfo(main.getClipByIndex(0)));
        // 1.5 s is exactly where the video ends, and the lookup gives the clip that starts there.
        assertSame(photo, TimelineUtil2.getClipInfoAtTime(timeline, 1500000));
        // A 640×360 first clip gives a landscape timeline of 1280×720.
        assertEquals(1280, timeline.getVideoRes().imageWidth);
        assertEquals(720, timeline.getVideoRes().imageHeight);
    }

    @Test
    public void aTurnedVideoFirstGivesAnUprightFrame() {
        // The clip is turned 90 degrees, so its ClipInfo swaps width and height to 360×640. The
        // timeline follows the first clip into portrait 720×1280, although the second clip is
        // landscape. Two 2 s clips last 4 s.
        store.add(TestMedia.video("phone.mp4", 2000, 640, 360, false, 90), 200);
        store.add(TestMedia.video("wide.mp4", 2000, 640, 360, false), 100);
        NvSdk.buildTimelineData(FakeMediaStore.listed());
        ClipInfo turned = TimelineData.instance().getClipInfoData().get(0);
        assertEquals(360, turned.getWidth());
        assertEquals(640, turned.getHeight());
        NvsTimeline timeline = TimelineUtil2.createTimeline(app, true);
        assertEquals(720, timeline.getVideoRes().imageWidth);
        assertEquals(1280, timeline.getVideoRes().imageHeight);
        assertEquals(4000000, timeline.getDuration());
    }

    @Test
    public void exportWritesTheFileWithTheCoverFirstAndReportsCompletion() throws Exception {
        store.add(TestMedia.video("walk.mp4", 3000, 640, 360, true), 200);
        store.add(TestMedia.photo("sea.png", 320, 240), 100);
        NvSdk.buildTimelineData(FakeMediaStore.listed());
        // As the cover panel keeps a cover: a photo clip of 40 ms at speed 3.
        ClipInfo cover = new ClipInfo();
        cover.setClipInfoType(201);
        cover.setFilePath(TestMedia.photo("cover.jpg", 320, 180).path);
        cover.changeTrimIn(0);
        cover.changeTrimOut(40000L);
        cover.setSpeed(3f);
        cover.setPhoto(true);
        TimelineData.instance().setCoverInfo(cover);
        NvsTimeline timeline = TimelineUtil2.createTimeline(app, true);
        // Taken before prepareForCompile so the last assertion can show that the timeline returns
        // to this length.
        long duration = timeline.getDuration();

        List<Integer> progress = new ArrayList<>();
        // A one-element array, because the anonymous callback can capture only effectively final
        // locals but may still change an element.
        boolean[] finished = new boolean[1];
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        context.setCompileCallback(new NvsStreamingContext.CompileCallback() {
            @Override
            public void onCompileProgress(NvsTimeline t, int p) {
                progress.add(p);
            }

            @Override
            public void onCompileFinished(NvsTimeline t) {
                // Runs only when the export finishes, putting the timeline back; the final
                // assertion checks that it has its pre-export duration again.
                TimelineUtil2.restoreAfterCompile(t);
                finished[0] = true;
            }

            @Override
            public void onCompileFailed(NvsTimeline t) {
                fail("export failed");
            }
        });
        File out = new File(app.getExternalFilesDir("video"), "work.mp4");
        TimelineUtil2.prepareForCompile(timeline);
        // prepareForCompile puts the cover on the timeline. 40000 µs at speed 3 plays for 40000 /
        // 3 = 13333 µs (integer division), which is added to the earlier duration.
        assertEquals(duration + 40000 / 3, timeline.getDuration());
        // Exports from 0 to the lengthened duration, so the cover is inside the range.
        VideoCompileUtil.compileVideo(context, timeline, out.getPath(), 0, timeline.getDuration());
        // The test advances the main looper by 2 s of its clock before checking, so callbacks
        // posted there by the export have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(finished[0]);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // indexOf gives -1 for a missing name. So coverAt >= 0 proves the cover is present, and
        // each later offset being greater proves the video and then the photo are present too, in
        // that order.
        String written = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        int coverAt = written.indexOf("cover.jpg");
        assertTrue(coverAt >= 0 && coverAt < written.indexOf("walk.mp4") && written.indexOf("walk.mp4") < written.indexOf("sea.png"));
        assertEquals(duration, timeline.getDuration());
    }
}
