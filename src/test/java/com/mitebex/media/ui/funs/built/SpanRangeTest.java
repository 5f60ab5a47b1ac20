/*
 * Checks the default span that BuiltTxt returns for a new caption or sticker. Each case builds a
 * bare timeline from one clip trimmed to the wanted duration and seeks it to the playhead. Every
 * case is a {start, end, length} triple in the timeline's microseconds.
 */
package com.mitebex.media.ui.funs.built;

import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;

/**
 * Where a new caption or sticker goes: four seconds from the playhead (captions 80 ms before it),
 * cut at the timeline's end, moved back to keep at least two seconds when the timeline allows.
 */
@RunWith(RobolectricTestRunner.class)
public class SpanRangeTest {

    private TestMedia clip;

    @Before
    public void setUp() {
        TestState.reset();
        NvsStreamingContext.init(RuntimeEnvironment.getApplication(), null, 0);
        // One ten-second source clip; each range call trims it to the duration under test.
        clip = TestMedia.video("clip.mp4", 10000, 640, 360, false);
    }

    /** {start, end, length} for a timeline of this length with the playhead here. */
    private long[] range(long duration, long playhead, boolean caption) {
        NvsVideoResolution res = new NvsVideoResolution();
        res.imageWidth = 1280;
        res.imageHeight = 720;
        NvsTimeline timeline = NvsStreamingContext.getInstance().createTimeline(res, new NvsRational(25, 1), new NvsAudioResolution());
        // Trimmed from 0 to duration, the single clip sets the timeline's length.
        timeline.appendVideoTrack().appendClip(clip.path, 0, duration);
        // Seeking sets the playhead from which the span is measured.
        NvsStreamingContext.getInstance().seekTimeline(timeline, playhead, 0, 0);
        BuiltTxt built = new BuiltTxt();
        built.setTimeline(timeline);
        return built.getDefaultSpanRange(caption);
    }

    @Test
    public void fourSecondsFromThePlayheadCutAtTheEndKeepingTwoSecondsWhenItCan() {
        // With the playhead at 3 s the span runs from 3 to 7 s, and a caption starts 80 ms
        // earlier, from 2.92 to 6.92 s.
        assertArrayEquals(new long[]{3000000, 7000000, 4000000}, range(10000000, 3000000, false));
        assertArrayEquals(new long[]{2920000, 6920000, 4000000}, range(10000000, 3000000, true));
        // At 0.05 s a caption's start would be negative, so it is held at 0 and still gets four
        // seconds.
        assertArrayEquals(new long[]{0, 4000000, 4000000}, range(10000000, 50000, true));
        // At 7.5 s the end is cut to the timeline's 10 s, leaving 2.5 s; that is at least two
        // seconds, so the start stays.
        assertArrayEquals(new long[]{7500000, 10000000, 2500000}, range(10000000, 7500000, false));
        // At 9 s the cut would leave only 1 s, so the start moves back to 8 s to keep two seconds.
        assertArrayEquals(new long[]{8000000, 10000000, 2000000}, range(10000000, 9000000, false));
        // A 1.5 s timeline cannot hold two seconds, so the span is the whole timeline.
        assertArrayEquals(new long[]{0, 1500000, 1500000}, range(1500000, 1000000, false));
    }
}
