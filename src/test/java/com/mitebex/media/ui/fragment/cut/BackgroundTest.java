package com.mitebex.media.ui.fragment.cut;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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
import com.nv.sdk.timeline.TimelineUtil2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

import static com.mitebex.media.ui.fragment.cut.LookEditor.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background row (tab 6): a colour (701), an image (702) and the clip itself blurred (703),
 * each on the engine's background track under its clip.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private LookEditor e;

    @Before
    public void setUp() {
        TestState.reset();
        e = new LookEditor();
    }

    /** The engine's background clip under clip i, or null. */
    private static NvsVideoClip back(int i) {
        return TimelineUtil2.getClipByTime(MainVideoTimelineHelper.getTimeline(), clip(i).getInPoint() + 100000);
    }

    @Test
    public void colourIsWrittenAsItsPngForTheClipOrAllAndNoneRemovesIt() {
        View view = e.open(6, 701, VideoNewVideoBackColorFragment.class).getView();
        RecyclerView colours = view.findViewById(R.id.rvBackColor);
        tapRow(colours, 7); // #FE8A80
        String png = new File(FileNameUtils.backColorDir, "FE8A80.png").getPath();
        Wait.until(() -> png.equals(info(0).getBackInfo().getFilePath()));
        assertEquals(1080, BitmapFactory.decodeFile(png).getHeight());
        assertEquals(720, info(0).getBackInfo().getWidth());
        assertEquals(png, back(0).getFilePath());
        assertNull(back(1));
        tap(view.findViewById(R.id.tvAll));
        assertEquals(png, back(1).getFilePath());
        tapRow(colours, 0); // none
        assertNull(back(0));
        tap(view.findViewById(R.id.ivFilterTableOk));

        e.reopenDraft();
        assertEquals("", info(0).getBackInfo().getFilePath());
        assertEquals(png, info(1).getBackInfo().getFilePath());
        assertNull(back(0));
        assertEquals(png, back(1).getFilePath());
    }

    @Test
    public void bundledImageNoneAndACroppedPhotoFromThePicker() {
        View view = e.open(6, 702, VideoNewVideoBackTypeFragment.class).getView();
        RecyclerView images = view.findViewById(R.id.rvBackType);
        tapRow(images, 2);
        ImageView thumb = images.getChildAt(2).findViewById(R.id.ivBackImg);
        Wait.until(() -> thumb.getDrawable() != null);
        assertEquals("assets:/back/1.jpg", back(0).getFilePath());
        assertTrue(info(0).getBackInfo().getWidth() > 0);
        tapRow(images, 0);
        assertEquals("", info(0).getBackInfo().getFilePath());
        assertNull(back(0));

        TestMedia photo = TestMedia.photo("sky.png", 160, 120);
        FakeMediaStore.install().add(photo);
        tapRow(images, 1);
        IntentForResult pick = shadowOf(e.editor).getNextStartedActivityForResult();
        assertEquals(2501, pick.intent.getIntExtra("visitMethod", 0));
        VideoPhotoVideoSelectActivity picker = Robolectric.buildActivity(VideoPhotoVideoSelectActivity.class, pick.intent).setup().get();
        Wait.until(() -> picker.findViewById(R.id.rlSelect) != null);
        tap(picker.findViewById(R.id.rlSelect));
        tap(picker.findViewById(R.id.tvNext));
        IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(photo.path, crop.intent.getStringExtra("path"));
        VideoPhotoCutActivity cutter = Robolectric.buildActivity(VideoPhotoCutActivity.class, crop.intent).setup().get();
        View frame = cutter.findViewById(R.id.mpcvPhotoCut);
        int half = frame.getWidth() - frame.getWidth() / 2;
        drag(frame, 0, frame.getWidth() / 2f, frame.getWidth() / 2f); // left side in by half
        tap(cutter.findViewById(R.id.tvNext));
        Wait.until(cutter::isFinishing);
        String cropped = shadowOf(cutter).getResultIntent().getStringExtra("path");
        assertEquals(new File(FileNameUtils.IMAGE_DIR), new File(cropped).getParentFile());
        assertEquals(half, BitmapFactory.decodeFile(cropped).getWidth());
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cutter).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(e.editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(half, info(0).getBackInfo().getWidth());
        assertEquals(cropped, back(0).getFilePath());
        tap(view.findViewById(R.id.ivFilterTableOk));

        e.reopenDraft();
        assertEquals(cropped, back(0).getFilePath());
    }

    @Test
    public void blurredClipBehindItselfTakesItsRadiusSurvivesTheDraftAndNoneRemovesIt() {
        View view = e.open(6, 703, VideoNewVideoBackVideoFragment.class).getView();
        tap(view.findViewById(R.id.flVideo));
        assertEquals(640, info(0).getBackInfo().getWidth());
        assertEquals(info(0).getFilePath(), back(0).getFilePath());
        assertEquals(1, fx(back(0), "Gaussian Blur").getFloatVal("Radius"), 0);
        int r = slide(view.findViewById(R.id.sbBck), 0.5f);
        assertTrue(r > 1);
        assertEquals(r, ((Number) info(0).getBackInfo().getVideoFxInfos().get(0).getFxParam().get("Radius")).intValue());
        assertEquals(r, fx(back(0), "Gaussian Blur").getFloatVal("Radius"), 0);
        assertNull(back(1));
        tap(view.findViewById(R.id.ivFilterTableOk));

        e.reopenDraft();
        assertEquals(info(0).getFilePath(), back(0).getFilePath());
        assertEquals(r, fx(back(0), "Gaussian Blur").getFloatVal("Radius"), 0);
        view = e.open(6, 703, VideoNewVideoBackVideoFragment.class).getView();
        tap(view.findViewById(R.id.flNo));
        assertEquals("", info(0).getBackInfo().getFilePath());
        assertNull(back(0));
        assertFalse(view.findViewById(R.id.sbBck).isShown());
    }
}
