/*
 * Robolectric tests start the picker straight from an intent that carries a visit method and the
 * extras an editor panel sends, then follow Next to its outcome. That outcome is either a result
 * returned to the caller or a crop screen whose written file is measured. setUp resets shared
 * state and opens the home screen before installing a fresh store, and media are added before each
 * picker opens. The picker helper builds the intent, size reads a file's pixel size without
 * decoding it, and crops opens both crop screens on one photo; grid, pick, badge and next come
 * from MediaPickTest.
 */
package com.mitebex.media.ui.activity.cut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitebex.media.R;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.utils.FileNameUtils;
import com.nv.sdk.dataInfo.BackupData;
import com.nv.sdk.utils.assets.NvAssetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static com.mitebex.media.testing.Ui.pass;
import static com.mitebex.media.testing.Ui.touch;
import static com.mitebex.media.ui.activity.cut.MediaPickTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Next of the picker for the editor panels' visit methods (1002 add clips, 4002 cover, 2501
 * background photo crop, 2500 custom sticker), started with the extras those panels pass; the
 * photo and sticker crop screens' layout and crops.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRouteTest {

    private FakeMediaStore store;

    @Before
    public void setUp() {
        // The editor is reached through the main screen, which starts the engine and the folders.
        TestState.reset();
        EditorStart.home();
        store = FakeMediaStore.install();
    }

    private static VideoPhotoVideoSelectActivity picker(int visitMethod, boolean onePhoto) {
        // The visit method is the only extra both forms share. The one-photo form adds a
        // single-pick limit and media type 3; the other form adds the insert position that the
        // add-clips route echoes back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPhotoVideoSelectActivity.class)
                .putExtra("visitMethod", visitMethod);
        if (onePhoto) intent.putExtra("maxSelectCount", 1).putExtra("mediaType", 3);
        else intent.putExtra("toAddPosition", 1);
        return EditorStart.picker(intent);
    }

    private static int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header, returns no bitmap and
        // leaves the width and height in the options.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    @Test
    public void addClipsReturnsThePickedClipsToTheEditor() {
        TestMedia video = TestMedia.video("clip.mp4", 3000, 64, 48, true);
        TestMedia photo = TestMedia.photo("pic.png", 40, 30);
        store.add(video, 1700000000L);
        store.add(photo, 1700000100L);
        VideoPhotoVideoSelectActivity picker = picker(1002, false);
        RecyclerView all = grid(picker, 2);
        pick(all, photo.path);
        pick(all, video.path);
        // For this route Next returns a result instead of starting a screen, so no intent is
        // recorded while the picker finishes with RESULT_OK.
        assertNull(next(picker));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The insert position passed in by the caller comes back unchanged in the result.
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("toAddPosition", -1));
        assertEquals(2, BackupData.instance().getAddClipInfoList().size());
        assertEquals(photo.path, BackupData.instance().getAddClipInfoList().get(0).getFilePath());
        assertEquals(video.path, BackupData.instance().getAddClipInfoList().get(1).getFilePath());
    }

    @Test
    public void coverListsPhotosKeepsOnePickRefusesOneGoneSinceAndReturnsThePath() {
        TestMedia lost = TestMedia.photo("lost.png", 40, 30);
        TestMedia photo = TestMedia.photo("pic.png", 40, 30);
        store.add(lost, 1700000000L);
        store.add(photo, 1700000100L);
        store.add(TestMedia.video("clip.mp4", 3000, 64, 48, true));
        VideoPhotoVideoSelectActivity picker = picker(4002, true);
        assertEquals(View.GONE, picker.findViewById(R.id.tab_title).getVisibility());
        RecyclerView photos = grid(picker, 0);
        assertEquals(List.of(photo.path, lost.path), paths(photos));
        pick(photos, lost.path);
        assertTrue(lost.file.delete());
        assertNull(next(picker));
        assertEquals("图片已损坏,请选择其他图片", ShadowToast.getTextOfLatestToast());
        // With one pick allowed, picking the second photo replaces the first: the first photo's
        // badge goes and the new one is numbered 1.
        pick(photos, photo.path);
        assertEquals("", badge(photos, lost.path));
        assertEquals("1", badge(photos, photo.path));
        assertNull(next(picker));
        assertTrue(picker.isFinishing());
        // The cover route returns the chosen path in a path extra and starts nothing.
        assertEquals(photo.path, shadowOf(picker).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void backgroundPhotoCropWritesAPngWhosePathComesBack() {
        TestMedia photo = TestMedia.photo("pic.png", 64, 48);
        store.add(photo);
        VideoPhotoVideoSelectActivity picker = picker(2501, true);
        pick(grid(picker, 0), photo.path);
        next(picker);
        // The crop screen is started for a result, so Robolectric records it as an IntentForResult
        // rather than a plain started activity.
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(VideoPhotoCutActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(photo.path, started.intent.getStringExtra("path"));

        // Untouched, the frame covers the whole picture: the picture itself comes back.
        VideoPhotoCutActivity whole = Robolectric.buildActivity(VideoPhotoCutActivity.class, started.intent).setup().get();
        // Idling lets the screen finish sizing its frame before Next is pressed.
        ShadowLooper.idleMainLooper();
        whole.findViewById(R.id.tvNext).performClick();
        assertEquals(photo.path, shadowOf(whole).getResultIntent().getStringExtra("path"));

        VideoPhotoCutActivity crop = Robolectric.buildActivity(VideoPhotoCutActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        View frame = crop.findViewById(R.id.mpcvPhotoCut);
        int w = frame.getWidth(), h = frame.getHeight();
        // The frame keeps the photo's 64 by 48 shape, so four of its heights equal three of its
        // widths.
        assertEquals(4 * h, 3 * w);
        // Dragging from (2, 2) to (42, 22) pulls the frame's top-left corner 40 right and 20 down.
        // The written crop is therefore 40 pixels narrower and 20 lower than the frame; a 400 by
        // 300 frame gives a 360 by 280 file.
        touch(frame, new PointF(2, 2), new PointF(42, 22));
        crop.findViewById(R.id.tvNext).performClick();
        // The crop is written asynchronously, so the test waits for the screen to finish before
        // reading its result.
        Wait.until(crop::isFinishing);
        String out = shadowOf(crop).getResultIntent().getStringExtra("path");
        assertEquals(FileNameUtils.IMAGE_DIR, new File(out).getParent());
        assertTrue(out.endsWith(".png"));
        assertArrayEquals(new int[]{w - 40, h - 20}, size(out));
        // Handing the crop's result to the picker makes the picker finish with the same path as
        // its own result.
        pass(picker, started.intent, crop);
        assertEquals(out, shadowOf(picker).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void customStickerShapesWriteTheStickerAndStoreIt() {
        TestMedia photo = TestMedia.photo("pic.png", 64, 48);
        store.add(photo);
        VideoPhotoVideoSelectActivity picker = picker(2500, true);
        pick(grid(picker, 0), photo.path);
        next(picker);
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(VideoStickerCutActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(photo.path, started.intent.getStringExtra("path"));

        // Each mode runs on a fresh screen: free, square and circle write a new file, and
        // defultImg keeps the original photo.
        int[] modes = {R.id.freeMode, R.id.squareMode, R.id.circleMode, R.id.defultImg};
        String[] made = new String[modes.length];
        VideoStickerCutActivity cut = null;
        for (int i = 0; i < modes.length; i++) {
            cut = Robolectric.buildActivity(VideoStickerCutActivity.class, started.intent).setup().get();
            ShadowLooper.idleMainLooper();
            cut.findViewById(modes[i]).performClick();
            ViewGroup.LayoutParams image = cut.findViewById(R.id.customAnimateImage).getLayoutParams();
            // The starting square's side is the smaller side of the shown image, capped at 400; a
            // 400 by 300 image gives a side of 300.
            int side = Math.min(400, Math.min(image.width, image.height));
            // The frame starts as a centred square; its bottom-right corner is dragged 40 up.
            View frame = cut.findViewById(R.id.customDrawRect);
            float right = image.width / 2f + side / 2f, bottom = image.height / 2f + side / 2f;
            if (modes[i] != R.id.defultImg) touch(frame, new PointF(right - 1, bottom - 1), new PointF(right - 1, bottom - 41));
            cut.findViewById(R.id.tvNext).performClick();
            // cut is reassigned in the loop, so the lambda needs this effectively final copy.
            VideoStickerCutActivity shown = cut;
            Wait.until(shown::isFinishing);
            // The sticker made last is read from index 0, so each run's sticker is expected at the
            // head of the list.
            made[i] = NvAssetManager.getInstance().getCustomStickers().get(0).imagePath;
            // Only the free mode keeps the drag as is and loses 40 in height; square and circle
            // stay square, so both sides lose 40. With a side of 300 that is 300 by 260 against
            // 260 by 260.
            int[] expected = i == 0 ? new int[]{side, side - 40} : new int[]{side - 40, side - 40};
            // Only the three cutting modes produce a file in the image folder; the fourth is
            // checked after the loop against the original path.
            if (i < 3) {
                assertEquals(FileNameUtils.IMAGE_DIR, new File(made[i]).getParent());
                assertArrayEquals(expected, size(made[i]));
            }
        }
        assertEquals(photo.path, made[3]);
        assertEquals(4, NvAssetManager.getInstance().getCustomStickers().size());
        // The sticker list is also saved as JSON in the app's files directory, and every path made
        // above must appear in it.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "customStickers.json");
        String json = com.syrifen.liblibrary.utils.file.FileUtils.readString(saved);
        for (String path : made) assertTrue(json.contains(path));
        pass(picker, started.intent, cut);

        // The photo is gone since the screen opened: the circle crop says so and stores nothing.
        VideoStickerCutActivity gone = Robolectric.buildActivity(VideoStickerCutActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        gone.findViewById(R.id.circleMode).performClick();
        // The file is removed after the screen opened and circle was chosen, and invalid image
        // data is forbidden, so decoding at Next fails.
        assertTrue(photo.file.delete());
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        gone.findViewById(R.id.tvNext).performClick();
        Wait.until(() -> "画面裁剪失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gone.isFinishing());
        // The failed crop adds no sticker, so the count stays at the four made above.
        assertEquals(4, NvAssetManager.getInstance().getCustomStickers().size());
    }

    /** The photo and sticker crop screens opened on this photo. */
    private static Activity[] crops(String path) {
        // One intent serves both screens: setClass retargets it to the sticker screen after the
        // photo screen is built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPhotoCutActivity.class).putExtra("path", path);
        Activity photo = Robolectric.buildActivity(VideoPhotoCutActivity.class, intent).setup().get();
        Activity sticker = Robolectric.buildActivity(VideoStickerCutActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), VideoStickerCutActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return new Activity[]{photo, sticker};
    }

    @Test
    public void cropScreensFitANearlySquareUprightPhotoInsideTheScreen() {
        // At 320 by 600 dp a 90 by 100 photo is limited by the width: the image is 320 wide and
        // about 356 high, keeping the 0.9 ratio, and each crop frame takes the same size.
        RuntimeEnvironment.setQualifiers("w320dp-h600dp");
        Activity[] cut = crops(TestMedia.photo("pic.png", 90, 100).path);
        int[] images = {R.id.ivPhotoCut, R.id.customAnimateImage};
        int[] frames = {R.id.mpcvPhotoCut, R.id.customDrawRect};
        for (int i = 0; i < 2; i++) {
            ViewGroup.LayoutParams image = cut[i].findViewById(images[i]).getLayoutParams();
            assertEquals(320, image.width);
            assertEquals(0.9, image.width / (double) image.height, 0.01);
            assertEquals(image.width, cut[i].findViewById(frames[i]).getLayoutParams().width);
            assertEquals(image.height, cut[i].findViewById(frames[i]).getLayoutParams().height);
        }
    }

    @Test
    public void cropsOfAPhotoStoredTurnedAreTakenFromThePhotoAsShown() throws Exception {
        // Stored 64x48, left half black, right half white, shown turned a quarter clockwise:
        // black above, white below, so each row of a crop is of one color.
        Bitmap stored = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        int[] black = new int[32 * 48];
        Arrays.fill(black, Color.BLACK);
        stored.eraseColor(Color.WHITE);
        // setPixels with a stride of 32 paints the 32 by 48 block at the left edge black.
        stored.setPixels(black, 0, 32, 0, 0, 32, 48);
        File file = new File(Environment.getExternalStorageDirectory(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy even at quality 100, which is why the colour comparison below allows a
            // difference of 40.
            stored.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Only the orientation tag changes and the stored pixels stay 64 by 48, so the screens
        // must read this tag to show the photo upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Activity[] cut = crops(file.getPath());
        for (int image : new int[]{R.id.ivPhotoCut, R.id.customAnimateImage}) {
            ImageView preview = (image == R.id.ivPhotoCut ? cut[0] : cut[1]).findViewById(image);
            Wait.until(() -> preview.getDrawable() != null);
            // Turned a quarter, the shown picture must be taller than wide.
            assertTrue(preview.getDrawable().getIntrinsicHeight() > preview.getDrawable().getIntrinsicWidth());
        }
        // Only the photo screen's frame is moved; the sticker screen crops with its starting
        // square.
        touch(cut[0].findViewById(R.id.mpcvPhotoCut), new PointF(2, 2), new PointF(42, 22));
        for (Activity screen : cut) {
            screen.findViewById(R.id.tvNext).performClick();
            Wait.until(screen::isFinishing);
        }
        String[] made = {shadowOf(cut[0]).getResultIntent().getStringExtra("path"),
                NvAssetManager.getInstance().getCustomStickers().get(0).imagePath};
        for (String path : made) {
            Bitmap crop = BitmapFactory.decodeFile(path);
            // Pixels near the two ends of the crop's row 2 must match within 40. In the upright
            // picture each row is of one colour, while a row of the unturned pixels would pair
            // black with white, 255 apart.
            assertEquals(Color.red(crop.getPixel(2, 2)), Color.red(crop.getPixel(crop.getWidth() - 3, 2)), 40);
        }
    }
}
