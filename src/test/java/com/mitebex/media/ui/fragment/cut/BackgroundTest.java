/*
 * Opens the editor through EditorStart, picks a background tool by tab and code, and drives it
 * through list rows, taps and the slider. Each check reads both the clip's saved back info and the
 * engine's background clip found by back. Each test confirms with ivFilterTableOk and reopens the
 * draft with e.reopen, checking that the saved choice is restored on the engine. The image test
 * drives the photo picker and the cropper activities by hand and hands their results back in
 * order.
 */
package com.mitebex.media.ui.fragment.cut;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.meicam.sdk.NvsVideoClip;
import com.mitebex.media.R;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.EditorStart;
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

import static com.mitebex.media.testing.EditorStart.*;
import static com.mitebex.media.testing.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background row (tab 6): a colour (701), an image (702) and the clip itself blurred (703),
 * each on the engine's background track under its clip.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private EditorStart e;

    @Before
    public void setUp() {
        TestState.reset();
        // The tests use clips 0 and 1 of the editor opened here; clip 1 shows whether a change
        // reached more than the selected clip.
        e = EditorStart.open(2);
    }

    /** The engine's background clip under clip i, or null. */
    private static NvsVideoClip back(int i) {
        // The lookup uses a time 100000 past the clip's in point, a point just inside clip i
        // rather than its start, which could fall on the boundary with the clip before.
        return TimelineUtil2.getBackClipByTime(MainVideoTimelineHelper.getTimeline(), clip(i).getInPoint() + 100000);
    }

    @Test
    public void colourIsWrittenAsItsPngForTheClipOrAllAndNoneRemovesIt() {
        View view = e.tool(6, 701, VideoNewVideoBackColorFragment.class);
        RecyclerView colours = view.findViewById(R.id.rvBackColor);
        row(colours, 7); // #FE8A80
        // The chosen colour is written as a PNG named by its hex value in backColorDir.
        String png = new File(FileNameUtils.backColorDir, "FE8A80.png").getPath();
        // The path appears on the clip info only once the PNG is written, so the test polls for
        // it.
        Wait.until(() -> png.equals(info(0).getBackInfo().getFilePath()));
        assertEquals(1080, BitmapFactory.decodeFile(png).getHeight());
        assertEquals(720, info(0).getBackInfo().getWidth());
        assertEquals(png, back(0).getFilePath());
        // Until tvAll is tapped, only the selected clip 0 has the background.
        assertNull(back(1));
        tap(view.findViewById(R.id.tvAll));
        assertEquals(png, back(1).getFilePath());
        // Row 0 removes the background from clip 0 only; after reopening, clip 1 still has it.
        row(colours, 0); // none
        assertNull(back(0));
        tap(view.findViewById(R.id.ivFilterTableOk));

        e.reopen("FE8A80.png");
        assertEquals("", info(0).getBackInfo().getFilePath());
        assertEquals(png, info(1).getBackInfo().getFilePath());
        assertNull(back(0));
        assertEquals(png, back(1).getFilePath());
    }

    @Test
    public void bundledImageNoneAndACroppedPhotoFromThePicker() {
        View view = e.tool(6, 702, VideoNewVideoBackTypeFragment.class);
        RecyclerView images = view.findViewById(R.id.rvBackType);
        // Row 2 is a bundled image read from the assets' back folder; row 0 is none and row 1
        // opens the picker.
        row(images, 2);
        ImageView thumb = images.getChildAt(2).findViewById(R.id.ivBackImg);
        // The test waits for the row's thumbnail to load before reading the engine clip.
        Wait.until(() -> thumb.getDrawable() != null);
        assertEquals("assets:/back/1.jpg", back(0).getFilePath());
        assertTrue(info(0).getBackInfo().getWidth() > 0);
        row(images, 0);
        assertEquals("", info(0).getBackInfo().getFilePath());
        assertNull(back(0));

        TestMedia photo = TestMedia.photo("sky.png", 160, 120);
        // Adding the photo to the store gives the picker an item to pick.
        FakeMediaStore.install().add(photo);
        row(images, 1);
        IntentForResult pick = shadowOf(e.editor()).getNextStartedActivityForResult();
        assertEquals(2501, pick.intent.getIntExtra("visitMethod", 0));
        // Picking starts the cropper for the photo's path, which the next assertion checks.
        VideoPhotoVideoSelectActivity picker = pickFirst(pick.intent);
        IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(photo.path, crop.intent.getStringExtra("path"));
        VideoPhotoCutActivity cutter = Robolectric.buildActivity(VideoPhotoCutActivity.class, crop.intent).setup().get();
        View frame = cutter.findViewById(R.id.mpcvPhotoCut);
        // half is the width minus half the width rounded down; for example, a width of 101 gives
        // 51, which is what is left when the left edge is dragged to the middle.
        int half = frame.getWidth() - frame.getWidth() / 2;
        PointF mid = new PointF(frame.getWidth() / 2f, frame.getHeight() / 2f);
        touch(frame, new PointF(0, mid.y), mid, mid); // left side in by half
        tap(cutter.findViewById(R.id.tvNext));
        // Cropping is done once the cutter finishes, and its result intent carries the new path.
        Wait.until(cutter::isFinishing);
        String cropped = shadowOf(cutter).getResultIntent().getStringExtra("path");
        // The cropped image is saved in IMAGE_DIR.
        assertEquals(new File(FileNameUtils.IMAGE_DIR), new File(cropped).getParentFile());
        assertEquals(half, BitmapFactory.decodeFile(cropped).getWidth());
        // Results are handed back in order, cutter to picker and then picker to editor, each with
        // the intent that started it.
        pass(picker, crop.intent, cutter);
        handBack(e.editor(), pick.intent, picker);
        // The recorded width comes from the cropped image, not the original photo.
        assertEquals(half, info(0).getBackInfo().getWidth());
        assertEquals(cropped, back(0).getFilePath());
        tap(view.findViewById(R.id.ivFilterTableOk));

        e.reopen(new File(cropped).getName());
        assertEquals(cropped, back(0).getFilePath());
    }

    @Test
    public void blurredClipBehindItselfTakesItsRadiusSurvivesTheDraftAndNoneRemovesIt() {
        View view = e.tool(6, 703, VideoNewVideoBackVideoFragment.class);
        tap(view.findViewById(R.id.flVideo));
        assertEquals(640, info(0).getBackInfo().getWidth());
        assertEquals(info(0).getFilePath(), back(0).getFilePath());
        // The blur starts with a radius of 1.
        assertEquals(1, fx(back(0), "Gaussian Blur").getFloatVal("Radius"), 0);
        // slide returns the radius reached; halfway along the bar it is above 1.
        int r = slide(view.findViewById(R.id.sbBck), 0.5f);
        assertTrue(r > 1);
        // The same radius is stored in the first fx info's params and set on the engine's Gaussian
        // Blur fx.
        assertEquals(r, ((Number) info(0).getBackInfo().getVideoFxInfos().get(0).getFxParam().get("Radius")).intValue());
        assertEquals(r, fx(back(0), "Gaussian Blur").getFloatVal("Radius"), 0);
        // The blurred background goes to clip 0 only.
        assertNull(back(1));
        tap(view.findViewById(R.id.ivFilterTableOk));

        e.reopen("Gaussian Blur");
        assertEquals(info(0).getFilePath(), back(0).getFilePath());
        assertEquals(r, fx(back(0), "Gaussian Blur").getFloatVal("Radius"), 0);
        view = e.tool(6, 703, VideoNewVideoBackVideoFragment.class);
        // flNo removes the background from both the info and the engine, and hides the radius
        // slider.
        tap(view.findViewById(R.id.flNo));
        assertEquals("", info(0).getBackInfo().getFilePath());
        assertNull(back(0));
        assertFalse(view.findViewById(R.id.sbBck).isShown());
    }
}
