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
}
