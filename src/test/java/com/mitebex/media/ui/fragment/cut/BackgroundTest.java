package com.mitebex.media.ui.fragment.cut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.meicam.sdk.NvsVideoClip;
import com.mitebex.media.R;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.cut.VideoPhotoCutActivity;
import com.mitebex.media.ui.activity.cut.VideoPhotoVideoSelectActivity;
import com.mitebex.media.utils.FileNameUtils;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.VideoFxInfo;
import com.nv.sdk.timeline.TimelineUtil2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static com.mitebex.media.ui.fragment.cut.LookEditor.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's background row (tab 6): a colour (701), an image (702: bundled or a cropped photo)
 * and the clip itself blurred (703), each shown under its clip on the engine's background track.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private LookEditor e;

    @Before
    public void setUp() {
        TestState.reset();
        e = new LookEditor(2);
    }

    /** The background clip the engine shows under clip data i, or null. */
    private static NvsVideoClip back(int i) {
        long[] span = TimelineUtil2.getClipStartEndTime(MainVideoTimelineHelper.getTimeline(), info(i));
        return TimelineUtil2.getClipByTime(MainVideoTimelineHelper.getTimeline(), span[0] + 100000);
    }

    @Test
    public void colourIsDrawnAsItsPngUnderTheClipAppliedToAllOrNoneAndSurvivesTheDraft() {
        View view = e.open(6, 701, VideoNewVideoBackColorFragment.class).getView();
        RecyclerView colours = view.findViewById(R.id.rvBackColor);
        assertEquals(80, colours.getAdapter().getItemCount()); // none + 79 colours
        tapRow(colours, 7); // #FE8A80
        File png = new File(FileNameUtils.backColorDir, "FE8A80.png");
        Wait.until(() -> png.getPath().equals(info(0).getBackInfo().getFilePath()));
        Bitmap drawn = BitmapFactory.decodeFile(png.getPath());
        assertEquals(720, drawn.getWidth());
        assertEquals(1080, drawn.getHeight());
        assertEquals(720, info(0).getBackInfo().getWidth());
        assertEquals(1080, info(0).getBackInfo().getHeight());
        assertEquals(png.getPath(), back(0).getFilePath());
        assertNull(back(1));

        tap(view.findViewById(R.id.tvAll));
        assertEquals(png.getPath(), info(1).getBackInfo().getFilePath());
        assertEquals(png.getPath(), back(1).getFilePath());
        tapRow(colours, 0); // none, on the clip under the playhead only
        assertEquals("", info(0).getBackInfo().getFilePath());
        assertNull(back(0));
        assertEquals(png.getPath(), back(1).getFilePath());
        tap(view.findViewById(R.id.ivFilterTableOk));

        e.reopenDraft();
        assertEquals("", info(0).getBackInfo().getFilePath());
        assertEquals(png.getPath(), info(1).getBackInfo().getFilePath());
        assertNull(back(0));
        assertEquals(png.getPath(), back(1).getFilePath());
    }

    @Test
    public void bundledImageNoneAndACroppedPhotoFromThePickerBecomeTheClipsBackground() {
        View view = e.open(6, 702, VideoNewVideoBackTypeFragment.class).getView();
        RecyclerView images = view.findViewById(R.id.rvBackType);
        assertEquals(22, images.getAdapter().getItemCount()); // none, custom, 20 bundled
        tapRow(images, 2);
        assertEquals("assets:/back/1.jpg", info(0).getBackInfo().getFilePath());
        assertTrue(info(0).getBackInfo().getWidth() > 0);
        assertEquals("assets:/back/1.jpg", back(0).getFilePath());
        tapRow(images, 0);
        assertEquals("", info(0).getBackInfo().getFilePath());
        assertNull(back(0));

        TestMedia photo = TestMedia.photo("sky.png", 160, 120);
        FakeMediaStore.install().add(photo);
        tapRow(images, 1);
        ShadowActivity.IntentForResult pick = shadowOf(e.editor).getNextStartedActivityForResult();
        assertEquals(VideoPhotoVideoSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(2501, pick.intent.getIntExtra("visitMethod", 0));
        assertEquals(3, pick.intent.getIntExtra("mediaType", 0));
        VideoPhotoVideoSelectActivity picker = Robolectric.buildActivity(VideoPhotoVideoSelectActivity.class, pick.intent).setup().get();
        ViewPager pager = picker.findViewById(R.id.vp_select);
        Wait.until(() -> pager.findViewById(R.id.rvAllVideoPhoto) != null
                && ((RecyclerView) pager.findViewById(R.id.rvAllVideoPhoto)).getChildCount() == 1);
        RecyclerView grid = pager.findViewById(R.id.rvAllVideoPhoto);
        tap(grid.getChildAt(0).findViewById(R.id.rlSelect));
        tap(picker.findViewById(R.id.tvNext));
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(VideoPhotoCutActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(photo.path, crop.intent.getStringExtra("path"));

        VideoPhotoCutActivity cutter = Robolectric.buildActivity(VideoPhotoCutActivity.class, crop.intent).setup().get();
        View frame = cutter.findViewById(R.id.mpcvPhotoCut);
        int width = frame.getWidth();
        long t = SystemClock.uptimeMillis();
        float y = frame.getHeight() / 2f;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, width / 2f, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, width / 2f, y, 0));
        tap(cutter.findViewById(R.id.tvNext));
        Wait.until(cutter::isFinishing);
        String cropped = shadowOf(cutter).getResultIntent().getStringExtra("path");
        assertTrue(cropped.startsWith(FileNameUtils.IMAGE_DIR));
        assertEquals(width - width / 2, BitmapFactory.decodeFile(cropped).getWidth());

        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cutter).getResultIntent());
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(e.editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), result);
        assertEquals(cropped, info(0).getBackInfo().getFilePath());
        assertEquals(width - width / 2, info(0).getBackInfo().getWidth());
        assertEquals(cropped, back(0).getFilePath());
        tap(view.findViewById(R.id.ivFilterTableOk));

        e.reopenDraft();
        assertEquals(cropped, info(0).getBackInfo().getFilePath());
        assertEquals(cropped, back(0).getFilePath());
    }

    @Test
    public void blurredClipBehindItselfTakesItsRadiusSurvivesTheDraftAndNoneRemovesIt() {
        View view = e.open(6, 703, VideoNewVideoBackVideoFragment.class).getView();
        tap(view.findViewById(R.id.flVideo));
        ClipInfo backInfo = info(0).getBackInfo();
        assertEquals(info(0).getFilePath(), backInfo.getFilePath());
        assertEquals(640, backInfo.getWidth());
        assertEquals(360, backInfo.getHeight());
        VideoFxInfo blur = backInfo.getVideoFxInfos().get(0);
        assertEquals("Gaussian Blur", blur.getFxName());
        assertEquals(info(0).getFilePath(), back(0).getFilePath());
        assertEquals(1, LookEditor.fx(back(0), "Gaussian Blur").getFloatVal("Radius"), 0);
        SeekBar radius = view.findViewById(R.id.sbBck);
        assertTrue(radius.isShown());
        int r = slide(radius, 0.5f);
        assertTrue(r > 1);
        assertEquals(r, ((Number) blur.getFxParam().get("Radius")).floatValue(), 0);
        assertEquals(r, LookEditor.fx(back(0), "Gaussian Blur").getFloatVal("Radius"), 0);
        assertNull(back(1));
        tap(view.findViewById(R.id.ivFilterTableOk));

        e.reopenDraft();
        assertEquals(info(0).getFilePath(), back(0).getFilePath());
        assertEquals(r, LookEditor.fx(back(0), "Gaussian Blur").getFloatVal("Radius"), 0);

        view = e.open(6, 703, VideoNewVideoBackVideoFragment.class).getView();
        tap(view.findViewById(R.id.flNo));
        assertEquals("", info(0).getBackInfo().getFilePath());
        assertNull(back(0));
        assertFalse(view.findViewById(R.id.sbBck).isShown());
    }
}
