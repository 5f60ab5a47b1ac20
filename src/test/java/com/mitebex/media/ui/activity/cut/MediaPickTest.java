package com.mitebex.media.ui.activity.cut;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.LaunchTest;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.ui.adapter.VideoPhotoVideoSelectAdapter;
import com.mitebex.media.ui.fragment.MainFragment;
import com.mitebex.media.utils.FileNameUtils;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.syrifen.liblibrary.utils.media.MediaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    private ActivityController<MainActivity> main;
    private FakeMediaStore store;

    @Before
    public void setUp() {
        TestState.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 4 GiB free (blocks of 4 KiB).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        main = LaunchTest.launchToMain();
        store = FakeMediaStore.install();
    }

    /** Taps the home entry and opens the picker it starts, with its media loaded. */
    private VideoPhotoVideoSelectActivity openFromHome(int entryId) {
        MainFragment home = null;
        for (android.support.v4.app.Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) home = (MainFragment) f;
        }
        home.findViewById(entryId).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(VideoPhotoVideoSelectActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    static VideoPhotoVideoSelectActivity open(Intent intent) {
        VideoPhotoVideoSelectActivity picker = Robolectric.buildActivity(VideoPhotoVideoSelectActivity.class, intent).setup().get();
        ViewPager pager = picker.findViewById(R.id.vp_select);
        Wait.until(() -> pager.getAdapter() != null);
        return picker;
    }

    /** The grid of the pager's page at this index, shown. */
    static RecyclerView grid(VideoPhotoVideoSelectActivity picker, int page) {
        ViewPager pager = picker.findViewById(R.id.vp_select);
        pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, page))
                .getView().findViewById(R.id.rvAllVideoPhoto);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    static List<String> paths(RecyclerView grid) {
        List<String> paths = new ArrayList<>();
        for (MediaData m : ((VideoPhotoVideoSelectAdapter) grid.getAdapter()).getData()) paths.add(m.getPath());
        return paths;
    }

    static View cell(RecyclerView grid, String path) {
        grid.layout(0, 0, 1080, 1920);
        return grid.getLayoutManager().findViewByPosition(paths(grid).indexOf(path));
    }

    /** Taps the cell's select corner. */
    static void pick(RecyclerView grid, String path) {
        cell(grid, path).findViewById(R.id.rlSelect).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The order badge of the cell, "" when hidden. */
    static String badge(RecyclerView grid, String path) {
        TextView badge = cell(grid, path).findViewById(R.id.tvPosition);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    static Intent next(Activity picker) {
        picker.findViewById(R.id.tvNext).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(picker).getNextStartedActivity();
    }

    static String tabTitle(VideoPhotoVideoSelectActivity picker, int i) {
        return ((TabLayout) picker.findViewById(R.id.tab_title)).getTabAt(i).getText().toString();
    }

    @Test
    public void cutPicksVideoAndPhotoInTheirOrderAndOpensTheEditorWithTheClips() {
        TestMedia video = TestMedia.video("clip.mp4", 3000, 64, 48, true);
        TestMedia photo = TestMedia.photo("pic.jpg", 40, 30);
        store.add(video, 1700000000L);
        store.add(photo, 1700000100L);
        VideoPhotoVideoSelectActivity picker = openFromHome(R.id.rlMainCut);
        assertEquals(3, ((TabLayout) picker.findViewById(R.id.tab_title)).getTabCount());
        assertEquals(picker.getString(R.string.clip_video_select_video), tabTitle(picker, 0));
        assertEquals(picker.getString(R.string.clip_video_select_photo), tabTitle(picker, 1));
        assertEquals(picker.getString(R.string.clip_video_select_all), tabTitle(picker, 2));
        RecyclerView all = grid(picker, 2);
        assertEquals(List.of(photo.path, video.path), paths(all));
        pick(all, video.path);
        pick(all, photo.path);
        assertEquals("1", badge(all, video.path));
        assertEquals("2", badge(all, photo.path));
        RecyclerView videos = grid(picker, 0);
        assertEquals(List.of(video.path), paths(videos));
        assertEquals("1", badge(videos, video.path));
        assertEquals(List.of(photo.path), paths(grid(picker, 1)));

        Intent editor = next(picker);
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(picker.isFinishing());
        List<ClipInfo> clips = TimelineData.instance().getClipInfoData();
        assertEquals(2, clips.size());
        assertEquals(video.path, clips.get(0).getFilePath());
        assertFalse(clips.get(0).isPhoto());
        assertEquals(photo.path, clips.get(1).getFilePath());
        assertTrue(clips.get(1).isPhoto());
        assertEquals(40, clips.get(1).getWidth());
        assertFalse(Robolectric.buildActivity(VideoEditActivity.class, editor).setup().get().isFinishing());
    }
    @Test
    public void quickCutListsOnlyVideosAndOpensTheCutEditor() {
        TestMedia video = TestMedia.video("clip.mp4", 3000, 64, 48, true);
        store.add(video);
        store.add(TestMedia.photo("pic.png", 40, 30));
        VideoPhotoVideoSelectActivity picker = openFromHome(R.id.llOneyCut);
        assertEquals(View.GONE, picker.findViewById(R.id.tab_title).getVisibility());
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.vp_select)).getAdapter().getCount());
        RecyclerView videos = grid(picker, 0);
        assertEquals(List.of(video.path), paths(videos));
        pick(videos, video.path);
        Intent cut = next(picker);
        assertEquals(VideoCutEditActivity.class.getName(), cut.getComponent().getClassName());
        assertTrue(picker.isFinishing());
        assertEquals(1, TimelineData.instance().getClipInfoData().size());
        assertEquals(video.path, TimelineData.instance().getClipInfoData().get(0).getFilePath());
        assertFalse(Robolectric.buildActivity(VideoCutEditActivity.class, cut).setup().get().isFinishing());
    }

    @Test
    public void selectionRenumbersRefusesMissingOrUnreadableFilesAndNextChecksPicksAndSpace() {
        TestMedia video = TestMedia.video("clip.mp4", 3000, 64, 48, true);
        TestMedia photo = TestMedia.photo("pic.png", 40, 30);
        TestMedia gone = TestMedia.photo("gone.png", 40, 30);
        TestMedia broken = TestMedia.photo("broken.png", 40, 30);
        com.syrifen.liblibrary.utils.file.FileUtils.writeString("not an image", broken.file);
        for (TestMedia m : new TestMedia[]{video, photo, gone, broken}) store.add(m);
        assertTrue(gone.file.delete());
        VideoPhotoVideoSelectActivity picker = openFromHome(R.id.rlMainCut);
        RecyclerView all = grid(picker, 2);
        MediaData damaged = ((VideoPhotoVideoSelectAdapter) all.getAdapter()).getData().get(paths(all).indexOf(broken.path));
        Wait.until(() -> !damaged.isLoadSuccess());

        assertNull(next(picker));
        assertEquals(picker.getString(R.string.select_empty), ShadowToast.getTextOfLatestToast());
        pick(all, gone.path);
        assertEquals(picker.getString(R.string.file_delete_hint), ShadowToast.getTextOfLatestToast());
        pick(all, broken.path);
        assertEquals(picker.getString(R.string.file_destroy_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("", badge(all, gone.path) + badge(all, broken.path));

        pick(all, video.path);
        pick(all, photo.path);
        pick(all, video.path);
        assertEquals("", badge(all, video.path));
        assertEquals("1", badge(all, photo.path));

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 0, 0);
        assertNull(next(picker));
        assertEquals(picker.getString(R.string.ram_less), ShadowToast.getTextOfLatestToast());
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
        VideoPhotoVideoSelectActivity picker = openFromHome(R.id.rlMainCut);
        TextView title = picker.findViewById(R.id.batch_action_title);
        assertEquals(picker.getString(R.string.lib_all_media), title.getText().toString());
        assertEquals(List.of(trip.path, video.path), paths(grid(picker, 2)));

        title.performClick();
        View panel = picker.findViewById(R.id.rlSelectF);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView folders = picker.findViewById(R.id.rvSelectF);
        folders.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        folders.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        View tripRow = null;
        for (int i = 0; i < folders.getChildCount(); i++) {
            TextView name = folders.getChildAt(i).findViewById(R.id.tvName);
            names.add(name.getText().toString());
            if ("Trip".contentEquals(name.getText())) tripRow = folders.getChildAt(i);
        }
        assertEquals(List.of(picker.getString(R.string.lib_all_media), "Trip", "Camera"), names);

        tripRow.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Trip", title.getText().toString());
        assertEquals(List.of(trip.path), paths(grid(picker, 2)));
        assertEquals(List.of(), paths(grid(picker, 0)));

        title.performClick();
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
        VideoPhotoVideoSelectActivity picker = openFromHome(R.id.rlMainCut);
        RecyclerView all = grid(picker, 2);

        cell(all, video.path).performClick();
        Intent videoPreview = shadowOf(picker).getNextStartedActivity();
        VideoSelectPreviewActivity preview = Robolectric.buildActivity(VideoSelectPreviewActivity.class, videoPreview).setup().get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_video).getVisibility());
        assertEquals(video.path, shadowOf((android.widget.VideoView) preview.findViewById(R.id.ijkVideoView)).getVideoPath());

        cell(all, photo.path).performClick();
        Intent photoPreview = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoSelectPreviewActivity.class.getName(), photoPreview.getComponent().getClassName());
        preview = Robolectric.buildActivity(VideoSelectPreviewActivity.class, photoPreview).setup().get();
        assertEquals(View.GONE, preview.findViewById(R.id.ll_video).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_photo).getVisibility());
        assertEquals(preview.getString(R.string.clip_select_photo), ((TextView) preview.findViewById(R.id.tv_ok)).getText().toString());
        preview.findViewById(R.id.tv_ok).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(picker).receiveResult(photoPreview, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("1", badge(all, photo.path));
        assertEquals("1", badge(grid(picker, 1), photo.path));
    }
}
