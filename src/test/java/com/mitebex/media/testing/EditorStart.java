package com.mitebex.media.testing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.mitebex.media.R;
import com.mitebex.media.ui.activity.LaunchTest;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.ui.activity.cut.VideoEditActivity;
import com.mitebex.media.ui.activity.cut.VideoPhotoVideoSelectActivity;
import com.mitebex.media.ui.adapter.VideoPhotoVideoSelectAdapter;
import com.syrifen.liblibrary.utils.media.MediaData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the video editor as the user does: the home screen (through the splash), a home button,
 * the picker VideoPhotoVideoSelectActivity with clips the support code makes, its Next, then the
 * editor the picker starts, set up and idled.
 */
public final class EditorStart {

    /** The main screen the job started from. */
    public ActivityController<MainActivity> main;
    /** The picked clips in pick order: clipN.mp4, (N + 2) s, 640x360, with audio. */
    public final List<TestMedia> clips = new ArrayList<>();
    /** The picker, after its Next. */
    public VideoPhotoVideoSelectActivity picker;
    /** The intent the picker started the editor with. */
    public Intent intent;
    /** The editor (VideoEditActivity, or VideoCutEditActivity for quick cut), set up. */
    public ActivityController<? extends Activity> controller;

    /** rlMainCut with n clips picked: the full editor. */
    public static EditorStart open(int n) {
        return start(R.id.rlMainCut, n);
    }

    /** llOneyCut with one clip picked: the quick cut editor VideoCutEditActivity. */
    public static EditorStart openQuickCut() {
        return start(R.id.llOneyCut, 1);
    }

    public VideoEditActivity editor() {
        return (VideoEditActivity) controller.get();
    }

    /** The editor's fragment of this class (player, main panel, an open tool panel), or null. */
    public <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : ((FragmentActivity) controller.get()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static EditorStart start(int homeButton, int n) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        EditorStart s = new EditorStart();
        s.main = LaunchTest.launchToMain();
        // The picker's Next checks the free space (StatFs, none under Robolectric): 400 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        FakeMediaStore store = FakeMediaStore.install();
        for (int i = 1; i <= n; i++) {
            TestMedia clip = TestMedia.video("clip" + i + ".mp4", (i + 2) * 1000, 640, 360, true);
            store.add(clip, 1700000000L - i); // clip1 newest: first in the grid
            s.clips.add(clip);
        }
        s.main.get().findViewById(homeButton).performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(s.main.get()).getNextStartedActivity();
        assertEquals(VideoPhotoVideoSelectActivity.class.getName(), pick.getComponent().getClassName());
        s.picker = Robolectric.buildActivity(VideoPhotoVideoSelectActivity.class, pick).setup().get();
        ViewPager pager = s.picker.findViewById(R.id.vp_select);
        Wait.until(() -> pager.getAdapter() != null && pager.findViewById(R.id.rvAllVideoPhoto) != null
                && ((RecyclerView) pager.findViewById(R.id.rvAllVideoPhoto)).getChildCount() >= n);
        // The first tab is the video grid in both modes.
        RecyclerView grid = pager.findViewById(R.id.rvAllVideoPhoto);
        List<MediaData> shown = ((VideoPhotoVideoSelectAdapter) grid.getAdapter()).getData();
        for (TestMedia clip : s.clips) {
            int row = -1;
            for (int i = 0; i < shown.size(); i++) {
                if (shown.get(i).getPath().equals(clip.path)) row = i;
            }
            grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rlSelect).performClick();
            ShadowLooper.idleMainLooper();
        }
        s.picker.findViewById(R.id.tvNext).performClick();
        ShadowLooper.idleMainLooper();
        s.intent = shadowOf(s.picker).getNextStartedActivity();
        try {
            s.controller = Robolectric.buildActivity(
                    Class.forName(s.intent.getComponent().getClassName()).asSubclass(Activity.class), s.intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        return s;
    }
}
