/*
 * Robolectric tests drive the media picker that the home screen opens. They feed it through a
 * FakeMediaStore and check its tabs, grids, badges, toasts and the activity that Next starts.
 * Before each test the shared test state is reset, the home activity is started and a fresh store
 * is installed, so each test adds its media and only then opens the picker. The static helpers
 * form one chain: grid shows a pager page and lays its list out, cell finds a row by file path,
 * pick and badge act on that cell, and next presses Next and returns the started intent, or null
 * when nothing starts. MediaRouteTest imports these helpers statically, so both classes share
 * their behaviour.
 */
package com.mitebex.media.ui.activity.cut;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.meicam.sdk.NvsVideoTrack;
import com.mitebex.media.R;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Ui;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.ui.adapter.VideoPhotoVideoSelectAdapter;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.MediaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media picker (VideoPhotoVideoSelectActivity) opened from the home screen: tabs, folders,
 * selection with its badges and refusals, the preview, and Next into the editors.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickTest {

    /**
     * Kept as a controller so each test can open the picker from the running home screen.
     */
    private ActivityController<MainActivity> main;
    private FakeMediaStore store;

    @Before
    public void setUp() {
        // The reset comes first so nothing a previous test left in shared state reaches the new
        // home screen or store.
        TestState.reset();
        main = EditorStart.home();
        store = FakeMediaStore.install();
    }

    /** The grid of the pager's page at this index, shown and laid out. */
    static RecyclerView grid(Activity picker, int page) {
        ViewPager pager = picker.findViewById(R.id.vp_select);
        // Switching without smooth scrolling and then idling the looper lets the pager create the
        // page's fragment before it is fetched, and instantiateItem then hands back that fragment
        // so its view can be searched.
        pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        return layOut(((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.rvAllVideoPhoto));
    }

    static RecyclerView layOut(RecyclerView list) {
        // Without an exact measure and layout the RecyclerView has no child views, and
        // findViewByPosition in cell would find nothing; 1080 by 1920 pixels gives the few test
        // items room to be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static List<MediaData> items(RecyclerView grid) {
        // Reads the adapter's own data list in display order; a grid with another adapter type
        // fails with a ClassCastException.
        return ((VideoPhotoVideoSelectAdapter) grid.getAdapter()).getData();
    }

    static List<String> paths(RecyclerView grid) {
        List<String> paths = new ArrayList<>();
        // Order is kept, so tests compare whole ordered lists and check sorting as well as
        // membership.
        for (MediaData m : items(grid)) paths.add(m.getPath());
        return paths;
    }

    static View cell(RecyclerView grid, String path) {
        // Laying out again picks up changes posted since the last layout, such as a rebind after a
        // selection; a path that is not in the grid gives index -1, no view is found and the
        // caller fails on null.
        grid.layout(0, 0, 1080, 1920);
        return grid.getLayoutManager().findViewByPosition(paths(grid).indexOf(path));
    }

    /** Taps the cell's select corner. */
    static void pick(RecyclerView grid, String path) {
        cell(grid, path).findViewById(R.id.rlSelect).performClick();
        // Idling runs what the click posted, so badges and toasts are current when the test reads
        // them.
        ShadowLooper.idleMainLooper();
    }

    /** The order badge of the cell, "" when hidden. */
    static String badge(RecyclerView grid, String path) {
        TextView badge = cell(grid, path).findViewById(R.id.tvPosition);
        // A hidden badge reads as the empty string, which lets a test join two badges and expect
        // nothing.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    static Intent next(Activity picker) {
        picker.findViewById(R.id.tvNext).performClick();
        // Robolectric's getNextStartedActivity returns null when no activity was started, which is
        // how tests see that Next was refused or that the picker returned a result instead of
        // starting a screen.
        ShadowLooper.idleMainLooper();
        return shadowOf(picker).getNextStartedActivity();
    }

    /** Files of the clips on the editor's timeline. */
    static List<String> editorClips() {
        NvsVideoTrack track = EditorStart.track();
        List<String> files = new ArrayList<>();
        // Clips are read by index, so the list is in timeline order and can be compared with the
        // order of the picks.
        for (int i = 0; i < track.getClipCount(); i++) files.add(track.getClipByIndex(i).getFilePath());
        return files;
    }

    @Test
    public void cutPicksVideoAndPhotoInTheirOrderAndOpensTheEditorWithTheClips() {
        TestMedia video = TestMedia.video("clip.mp4", 3000, 64, 48, true);
        TestMedia photo = TestMedia.photo("pic.jpg", 40, 30);
        store.add(video, 1700000000L);
        store.add(photo, 1700000100L);
        VideoPhotoVideoSelectActivity picker = EditorStart.picker(main, R.id.rlMainCut);
        TabLayout tabs = picker.findViewById(R.id.tab_title);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        // This tab order fixes the page indices used throughout: 0 for videos, 1 for photos, 2 for
        // all.
        assertEquals(List.of("视频", "照片", "全部"), titles);
        RecyclerView videos = grid(picker, 0);
        assertEquals(List.of(video.path), paths(videos));
        pick(videos, video.path);
        RecyclerView photos = grid(picker, 1);
        assertEquals(List.of(photo.path), paths(photos));
        pick(photos, photo.path);
        assertEquals("2", badge(photos, photo.path));
        RecyclerView all = grid(picker, 2);
        assertEquals(List.of(photo.path, video.path), paths(all));
        assertEquals("1", badge(all, video.path));
        assertEquals("2", badge(all, photo.path));

        Intent editor = next(picker);
        // The picker closes itself once it has started the editor.
        assertTrue(picker.isFinishing());
        assertFalse(Ui.open(VideoEditActivity.class, editor).isFinishing());
        assertEquals(List.of(video.path, photo.path), editorClips());
    }

    @Test
    public void quickCutListsOnlyVideosAndOpensTheCutEditor() {
        TestMedia video = TestMedia.video("clip.mp4", 3000, 64, 48, true);
        store.add(video);
        store.add(TestMedia.photo("pic.png", 40, 30));
        VideoPhotoVideoSelectActivity picker = EditorStart.picker(main, R.id.llOneyCut);
        assertEquals(View.GONE, picker.findViewById(R.id.tab_title).getVisibility());
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.vp_select)).getAdapter().getCount());
        RecyclerView videos = grid(picker, 0);
        assertEquals(List.of(video.path), paths(videos));
        pick(videos, video.path);
        Intent cut = next(picker);
        assertTrue(picker.isFinishing());
        assertFalse(Ui.open(VideoCutEditActivity.class, cut).isFinishing());
        assertEquals(List.of(video.path), editorClips());
    }

    @Test
    public void selectionRenumbersRefusesMissingOrUnreadableFilesAndNextChecksPicksAndSpace() {
        TestMedia video = TestMedia.video("clip.mp4", 3000, 64, 48, true);
        TestMedia photo = TestMedia.photo("pic.png", 40, 30);
        TestMedia gone = TestMedia.photo("gone.png", 40, 30);
        TestMedia broken = TestMedia.photo("broken.png", 40, 30);
        // Writing text into the file and forbidding invalid image data makes Robolectric's bitmap
        // decoding fail for it, so the picker marks that item as not loaded.
        FileUtils.writeString("not an image", broken.file);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        for (TestMedia m : new TestMedia[]{video, photo, gone, broken}) store.add(m);
        // Deleted after it was added, so the store still lists the photo while its file is
        // missing.
        assertTrue(gone.file.delete());
        VideoPhotoVideoSelectActivity picker = EditorStart.picker(main, R.id.rlMainCut);
        RecyclerView all = grid(picker, 2);
        MediaData damaged = items(all).get(paths(all).indexOf(broken.path));
        // The load check runs asynchronously; waiting for the flag makes the later pick meet the
        // damaged state rather than a load still in progress.
        Wait.until(() -> !damaged.isLoadSuccess());

        assertNull(next(picker));
        assertEquals("请先选择素材", ShadowToast.getTextOfLatestToast());
        pick(all, gone.path);
        assertEquals("文件已被删除", ShadowToast.getTextOfLatestToast());
        pick(all, broken.path);
        assertEquals("文件已损坏，无法选择", ShadowToast.getTextOfLatestToast());
        // Neither refused item got a badge.
        assertEquals("", badge(all, gone.path) + badge(all, broken.path));

        pick(all, video.path);
        pick(all, photo.path);
        // Picking the video, then the photo, gives them 1 and 2; picking the video again removes
        // it, and the photo moves up from 2 to 1.
        pick(all, video.path);
        assertEquals("", badge(all, video.path));
        assertEquals("1", badge(all, photo.path));

        // Registers the external storage directory with 1 << 20 blocks, none of them free or
        // available, so any space check sees zero bytes left.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 0, 0);
        assertNull(next(picker));
        assertEquals("存储空间不足", ShadowToast.getTextOfLatestToast());
        // Refused for space, the picker stays open with the photo still picked.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void folderChooserShowsTheDeviceFoldersButNotTheAppsOwnOutput() {
        TestMedia video = TestMedia.video("clip.mp4", 3000, 64, 48, true);
        TestMedia trip = TestMedia.photo("Pictures/Trip/sea.jpg", 40, 30);
        store.add(video, 1700000000L);
        store.add(trip, 1700000100L);
        store.add(TestMedia.photo("anim.gif", 40, 30), 1600000000L);
        store.add(TestMedia.video(FileNameUtils.VIDEO_DIR + "/export.mp4", 1000, 64, 48, true));
        store.add(TestMedia.photo(FileNameUtils.IMAGE_DIR + "/crop.png", 40, 30));
        VideoPhotoVideoSelectActivity picker = EditorStart.picker(main, R.id.rlMainCut);
        TextView title = picker.findViewById(R.id.batch_action_title);
        assertEquals("全部", title.getText().toString());
        assertEquals(List.of(trip.path, video.path), paths(grid(picker, 2)));

        title.performClick();
        View panel = picker.findViewById(R.id.rlSelectF);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView folders = layOut(picker.findViewById(R.id.rvSelectF));
        assertEquals(List.of("全部", "Trip", "Camera"), Ui.texts(folders, R.id.tvName));

        // Row 1 is Trip. Choosing it closes the panel, renames the title and filters every page,
        // so the all page keeps only the Trip photo and the video page is empty because Trip holds
        // no video.
        folders.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Trip", title.getText().toString());
        assertEquals(List.of(trip.path), paths(grid(picker, 2)));
        assertEquals(List.of(), paths(grid(picker, 0)));

        title.performClick();
        // With the folder panel open, back only closes the panel; a second back finishes the
        // picker.
        picker.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void previewShowsOneItemAndItsOkAddsItToTheSelection() {
        TestMedia video = TestMedia.video("clip.mp4", 3000, 64, 48, true);
        TestMedia photo = TestMedia.photo("pic.png", 40, 30);
        store.add(video, 1700000000L);
        store.add(photo, 1700000100L);
        VideoPhotoVideoSelectActivity picker = EditorStart.picker(main, R.id.rlMainCut);
        RecyclerView all = grid(picker, 2);

        // Tapping the cell itself, not its select corner, starts the preview for that one item.
        cell(all, video.path).performClick();
        ActivityController<VideoSelectPreviewActivity> shown =
                Robolectric.buildActivity(VideoSelectPreviewActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        assertEquals(View.VISIBLE, shown.get().findViewById(R.id.ll_video).getVisibility());
        assertEquals(video.path, shadowOf((VideoView) shown.get().findViewById(R.id.ijkVideoView)).getVideoPath());
        // The first preview is torn down before the second is built, so only one preview activity
        // is alive at a time.
        shown.pause().stop().destroy();

        cell(all, photo.path).performClick();
        Intent photoPreview = shadowOf(picker).getNextStartedActivity();
        shown = Robolectric.buildActivity(VideoSelectPreviewActivity.class, photoPreview).setup();
        VideoSelectPreviewActivity preview = shown.get();
        assertEquals(View.GONE, preview.findViewById(R.id.ll_video).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_photo).getVisibility());
        assertEquals("选择照片", ((TextView) preview.findViewById(R.id.tv_ok)).getText().toString());
        // The ok button finishes the preview with RESULT_OK; Ui.handBack then delivers that result
        // to the picker as its activity result.
        preview.findViewById(R.id.tv_ok).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shown.pause().stop().destroy();
        Ui.handBack(picker, photoPreview, preview);
        ShadowLooper.idleMainLooper();
        // The photo picked through the preview is numbered 1 on both the all page and the photos
        // page.
        assertEquals("1", badge(all, photo.path));
        assertEquals("1", badge(grid(picker, 1), photo.path));
    }
}
