/*
 * Builds stickers through the same activity chain a user goes through, and checks each against two
 * records: the StickerInfo list in TimelineData and the animated stickers on the main timeline.
 * makeSticker walks that chain from tab 401 through the picker and the crop screen, handing each
 * result back in turn, so a test can start from a placed sticker. Gestures go to the player frame
 * at points that onPlayer derives from a sticker's bounding vertices. Every kept change is checked
 * again after the draft is reopened.
 */
package com.mitebex.media.ui.fragment.cut;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;

import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.mitebex.media.R;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.cut.VideoPhotoVideoSelectActivity;
import com.mitebex.media.ui.activity.cut.VideoStickerCutActivity;
import com.mitebex.media.ui.funs.built.BuiltSticker;
import com.mitebex.media.utils.FileNameUtils;
import com.nv.sdk.dataInfo.StickerInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.utils.assets.NvAssetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.List;

import static com.mitebex.media.testing.EditorStart.*;
import static com.mitebex.media.testing.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stickers from the editor's sticker tab: a custom sticker made from a photo (picker and sticker
 * crop), stored ones re-used from the history panel, and moving, scaling, rotating, flipping and
 * deleting one on the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class StickerTest {

    private EditorStart e;

    @Before
    public void setUp() {
        TestState.reset();
        e = EditorStart.open(2);
        e.tab(4);
    }

    /** Tab 401: picks the photo, crops it with the sticker crop's defaults; returns the pick request. */
    private ShadowActivity.IntentForResult makeSticker(String photoName) {
        // A 64x48 photo registered in the fake media store, so it is the item pickFirst chooses.
        TestMedia photo = TestMedia.photo(photoName, 64, 48);
        FakeMediaStore.install().add(photo);
        e.tab(401);
        // Tab 401 starts the picker for a result. Its intent is kept both to build the picker and
        // to route the picker's result back to the editor.
        ShadowActivity.IntentForResult pick = shadowOf(e.editor()).getNextStartedActivityForResult();
        VideoPhotoVideoSelectActivity picker = pickFirst(pick.intent);
        // The picker in turn starts the crop screen for a result and passes it the photo's path.
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(photo.path, crop.intent.getStringExtra("path"));
        // The crop screen is built from that intent, and the looper is idled so its setup finishes
        // before Next is pressed with the default crop.
        VideoStickerCutActivity cut = Robolectric.buildActivity(VideoStickerCutActivity.class, crop.intent).setup().get();
        ShadowLooper.idleMainLooper();
        cut.findViewById(R.id.tvNext).performClick();
        // The crop screen does not finish at once on Next, so the test polls until it does.
        Wait.until(cut::isFinishing);
        // Results travel back in order: the crop result to the picker, then the picker's result to
        // the editor. The looper is idled so the sticker is placed before returning.
        pass(picker, crop.intent, cut);
        handBack(e.editor(), pick.intent, picker);
        ShadowLooper.idleMainLooper();
        return pick;
    }

    private static List<StickerInfo> infos() {
        return TimelineData.instance().getStickerData();
    }

    /**
     * Walks the timeline's sticker list from the first one, i steps along. sticker(0) returns
     * whatever getFirstAnimatedSticker gives, which the delete test expects to be null once
     * nothing is left.
     */
    private static NvsTimelineAnimatedSticker sticker(int i) {
        NvsTimelineAnimatedSticker s = MainVideoTimelineHelper.getTimeline().getFirstAnimatedSticker();
        for (; i > 0; i--) s = MainVideoTimelineHelper.getTimeline().getNextAnimatedSticker(s);
        return s;
    }

    @Test
    public void aPhotoCroppedIntoACustomStickerIsPlacedOnTheTimeline() {
        ShadowActivity.IntentForResult pick = makeSticker("pic.png");
        assertEquals(2500, pick.intent.getIntExtra("visitMethod", 0));
        // The cropped image is stored as a custom sticker in the image directory, and the same
        // path and uuid reach the StickerInfo and the timeline sticker.
        NvAssetManager.NvCustomStickerInfo made = NvAssetManager.getInstance().getCustomStickers().get(0);
        assertEquals(FileNameUtils.IMAGE_DIR, new File(made.imagePath).getParent());
        assertEquals(1, infos().size());
        assertEquals(made.imagePath, infos().get(0).getCustomImagePath());
        assertEquals(made.uuid, sticker(0).getAnimatedStickerPackageId());
        // With the playhead at 0 the sticker spans the default four seconds, and its span view is
        // selected.
        assertEquals(0, sticker(0).getInPoint());
        assertEquals(4000000, sticker(0).getOutPoint());
        assertTrue(e.spans().getChildAt(0).isSelected());

        // After reopening, the sticker is rebuilt from the stored image path and uuid.
        e.reopen(new File(made.imagePath).getName());
        assertEquals(made.imagePath, infos().get(0).getCustomImagePath());
        assertEquals(made.uuid, sticker(0).getAnimatedStickerPackageId());
    }

    @Test
    public void theNewestStickerIsAppliedAndTheHistoryReusesAStoredOneOnTop() {
        makeSticker("first.png");
        makeSticker("second.png");
        List<NvAssetManager.NvCustomStickerInfo> stored = NvAssetManager.getInstance().getCustomStickers();
        assertEquals(2, stored.size());
        // The stored list puts the newest sticker first, with order 1, and that sticker is the
        // second one placed.
        assertEquals(stored.get(0).uuid, sticker(1).getAnimatedStickerPackageId());
        assertEquals(1, stored.get(0).order);
        // Tab 402 opens the history panel, which lists both stored stickers; row 1 is the older
        // one.
        e.tab(402);
        RecyclerView history = e.fragment(VideoNewVideoStickerHistoryFragment.class).getView().findViewById(R.id.rvStickerHis);
        assertEquals(2, history.getAdapter().getItemCount());
        row(history, 1);
        assertEquals(stored.get(1).uuid, sticker(2).getAnimatedStickerPackageId());
        assertEquals(3, infos().size());
        assertEquals(stored.get(1).customPath, infos().get(2).getCustomImagePath());
        // Z values follow placement order 1, 2, 3, so the sticker reused from history lies on top.
        assertEquals(1, sticker(0).getZValue(), 0);
        assertEquals(2, sticker(1).getZValue(), 0);
        assertEquals(3, sticker(2).getZValue(), 0);
        // OK in the history fragment commits the change. The reopened draft still has three
        // stickers, and the third keeps its uuid and z value.
        e.fragment(VideoNewVideoStickerHistoryFragment.class).getView().findViewById(R.id.ivFilterTableOk).performClick();

        e.reopen("\"animateStickerZVal\":3");
        assertEquals(3, infos().size());
        assertEquals(stored.get(1).uuid, sticker(2).getAnimatedStickerPackageId());
        assertEquals(3, sticker(2).getZValue(), 0);
    }

    @Test
    public void theStickerIsMovedScaledTurnedFlippedKeptAndDeleted() {
        makeSticker("pic.png");
        // onPlayer maps a sticker's bounding vertices to a point on the player: -1 serves as the
        // sticker's centre for drags and taps, and the corner indexes as its buttons.
        PointF centre = e.onPlayer(sticker(0).getBoundingRectangleVertices(), -1);
        touch(e.frame(), centre, new PointF(centre.x + 40, centre.y + 20));
        PointF moved = sticker(0).getTranslation();
        // A drag right and down gives a positive x and a negative y translation, so the timeline's
        // y grows upward.
        assertTrue(moved.x > 0 && moved.y < 0);
        e.scaleAndTurn(sticker(0).getBoundingRectangleVertices());
        assertEquals(2, sticker(0).getScale(), 0.01);
        assertEquals(90, sticker(0).getRotationZ(), 0.01);
        // Corner 1 is the flip button.
        touch(e.frame(), e.onPlayer(sticker(0).getBoundingRectangleVertices(), 1));
        assertTrue(sticker(0).getHorizontalFlip());
        // The StickerInfo record mirrors every change the gestures made to the timeline sticker.
        StickerInfo info = infos().get(0);
        assertEquals(2, info.getScaleFactor(), 0.01);
        assertEquals(90, info.getRotation(), 0.01);
        assertTrue(info.isHorizFlip());
        assertEquals(moved.x, info.getTranslation().x, 0.01);

        e.reopen("\"horizFlip\":true");
        assertEquals(2, sticker(0).getScale(), 0.01);
        assertEquals(90, sticker(0).getRotationZ(), 0.01);
        assertTrue(sticker(0).getHorizontalFlip());
        // The reopened sticker keeps its scale, turn, flip and position.
        assertEquals(moved.y, sticker(0).getTranslation().y, 0.01);
        // Reopened: the sticker tab, a tap selects the sticker, its delete button (the flipped
        // frame's first corner) removes it.
        e.tab(4);
        touch(e.frame(), e.onPlayer(sticker(0).getBoundingRectangleVertices(), -1));
        touch(e.frame(), e.onPlayer(sticker(0).getBoundingRectangleVertices(), 3));
        // Deleting removes the sticker from the timeline, its StickerInfo from the list and its
        // span view from the strip.
        assertNull(sticker(0));
        assertTrue(infos().isEmpty());
        assertEquals(0, e.spans().getChildCount());
    }

    @Test
    public void theMuteButtonOfAStickerWithSoundSilencesIt() throws Exception {
        // The tool bar only adds custom stickers, which have no sound; a sticker package holding a
        // sound is placed through the same builder call with the packaged-sticker type.
        File pack = new File(e.editor().getFilesDir(), "5EC0A1D2-0000-4000-8000-000000000001.animatedsticker");
        // A sticker package holding only a sound entry of 16 zero bytes. It is named with the same
        // uuid that is passed to the builder below.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("sound.mp3"));
            zip.write(new byte[16]);
        }
        // The package is installed as an animated sticker package before the builder is given its
        // uuid.
        NvsStreamingContext.getInstance().getAssetPackageManager().installAssetPackage(pack.getPath(), null,
                NvsAssetPackageManager.ASSET_PACKAGE_TYPE_ANIMATEDSTICKER, true, new StringBuilder());
        Map<String, Object> params = new HashMap<>();
        params.put(BuiltSticker.KEY_UUID, "5EC0A1D2-0000-4000-8000-000000000001");
        // Given only the uuid, applyParams places the packaged sticker. The looper is idled so the
        // sticker is on the timeline before the mute button's point is worked out.
        e.editor().getBuiltSticker().applyParams(params);
        ShadowLooper.idleMainLooper();
        // On this sticker, which has sound, corner 3 is the mute button.
        PointF mute = e.onPlayer(sticker(0).getBoundingRectangleVertices(), 3);
        touch(e.frame(), mute);
        // Muting sets the gain to 0 on both the sticker and its StickerInfo, and a second tap
        // restores 1.
        assertEquals(0, sticker(0).getVolumeGain().leftVolume, 0);
        assertEquals(0, infos().get(0).getVolumeGain(), 0);
        touch(e.frame(), mute);
        assertEquals(1, sticker(0).getVolumeGain().rightVolume, 0);
        assertEquals(1, infos().get(0).getVolumeGain(), 0);
    }
}
