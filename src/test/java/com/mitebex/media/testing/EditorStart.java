/*
 * Wraps the whole way into the editor in one object. open and openQuickCut fill main, clips,
 * picker, intent and controller in that order, and every instance method then reaches the editor
 * through controller, so one of them must run first. reopen replaces controller with a freshly
 * built editor while main stays the same home screen. Static helpers read state shared across the
 * app instead: the draft table through DbHelper, the project in TimelineData and the engine
 * timeline from MainVideoTimelineHelper. They poll with Wait.until wherever a background thread
 * fills that state later, and taps and idling go through Ui and ShadowLooper so posted work runs
 * before the next check.
 */
package com.mitebex.media.testing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoTrack;
import com.mitebex.media.R;
import com.mitebex.media.bean.DraftsBean;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.ui.activity.LaunchTest;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.ui.activity.cut.VideoEditActivity;
import com.mitebex.media.ui.activity.cut.VideoPhotoVideoSelectActivity;
import com.mitebex.media.ui.adapter.VideoPhotoVideoSelectAdapter;
import com.mitebex.media.ui.fragment.cut.VideoNewMainFragment;
import com.mitebex.media.ui.fragment.cut.VideoPlayerFragment;
import com.mitebex.media.ui.widget.cut.main.MainVideoShowView;
import com.nv.sdk.LiveWindow;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.syrifen.liblibrary.tab.CleanBaseTable;
import com.syrifen.liblibrary.utils.GsonUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.MediaData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the video editor as the user does: the home screen (through the splash), a home button,
 * the picker VideoPhotoVideoSelectActivity with clips the support code makes, its Next, then the
 * editor the picker starts, set up and idled. Then drives it: tool bar tabs and panels, the strip
 * scrolled to the playhead, the player's frame, the picker it starts, leaving and reopening the draft.
 */
public final class EditorStart {

    /** The main screen the editor was opened from. */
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
        // Walks the fragment manager's current fragments and returns the first instance of the
        // class in that list.
        for (Fragment f : ((FragmentActivity) controller.get()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static EditorStart start(int homeButton, int n) {
        EditorStart s = new EditorStart();
        // The home screen comes first; start taps one of its buttons, and reopen later uses it
        // again for the draft list.
        s.main = home();
        FakeMediaStore store = FakeMediaStore.install();
        // Dates are 1700000000 minus i seconds, so clip1 gets 1699999999 and clip2 1699999998, and
        // the grid order follows i.
        for (int i = 1; i <= n; i++) {
            TestMedia clip = TestMedia.video("clip" + i + ".mp4", (i + 2) * 1000, 640, 360, true);
            store.add(clip, 1700000000L - i); // clip1 newest: first in the grid
            s.clips.add(clip);
        }
        s.picker = picker(s.main, homeButton);
        ViewPager pager = s.picker.findViewById(R.id.vp_select);
        // Waits until the video grid exists and shows a view for each clip, since the holders
        // looked up below must be laid out.
        Wait.until(() -> pager.findViewById(R.id.rvAllVideoPhoto) != null
                && ((RecyclerView) pager.findViewById(R.id.rvAllVideoPhoto)).getChildCount() >= n);
        // The first tab is the video grid in both modes.
        RecyclerView grid = pager.findViewById(R.id.rvAllVideoPhoto);
        List<MediaData> shown = ((VideoPhotoVideoSelectAdapter) grid.getAdapter()).getData();
        // Taps the clips in pick order, so the picker's selection order follows s.clips.
        for (TestMedia clip : s.clips) {
            int row = -1;
            // Matches the grid's data by path rather than by position, so other listed media do
            // not shift the tap.
            for (int i = 0; i < shown.size(); i++) {
                if (shown.get(i).getPath().equals(clip.path)) row = i;
            }
            grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rlSelect).performClick();
            // Idles after each tap so the selection is registered before the next one.
            ShadowLooper.idleMainLooper();
        }
        s.picker.findViewById(R.id.tvNext).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric does not start the next activity itself; the intent the picker fired is
        // taken from its shadow and built by hand below.
        s.intent = shadowOf(s.picker).getNextStartedActivity();
        try {
            // The class comes from the intent, so the same code builds whichever editor the picker
            // chose and runs it through setup to resumed.
            s.controller = Robolectric.buildActivity(
                    Class.forName(s.intent.getComponent().getClassName()).asSubclass(Activity.class), s.intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        return s;
    }

    /**
     * The home screen reached through the splash (LaunchTest.launchToMain), with the storage and
     * microphone permissions granted and 400 MB free (the picker's Next checks StatFs, 0 under Robolectric).
     */
    public static ActivityController<MainActivity> home() {
        // Grants these permissions before launch so the app's permission checks pass on the home
        // screen and in the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Registers 100000 blocks as total, free and available for external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        return LaunchTest.launchToMain();
    }

    /** Taps this button of the home screen; returns the picker it starts, set up. */
    public static VideoPhotoVideoSelectActivity picker(ActivityController<MainActivity> main, int homeButton) {
        main.get().findViewById(homeButton).performClick();
        ShadowLooper.idleMainLooper();
        // The second overload opens the picker from the intent the button fired.
        return picker(shadowOf(main.get()).getNextStartedActivity());
    }

    /** The picker this intent starts, set up, once its pages are made. */
    public static VideoPhotoVideoSelectActivity picker(Intent intent) {
        VideoPhotoVideoSelectActivity picker = Ui.open(VideoPhotoVideoSelectActivity.class, intent);
        // The pager's adapter is set once the picker has made its pages; until then the tabs have
        // no views to find.
        Wait.until(() -> ((ViewPager) picker.findViewById(R.id.vp_select)).getAdapter() != null);
        return picker;
    }

    /** The picker this intent starts, its first listed item selected and Next tapped. */
    public static VideoPhotoVideoSelectActivity pickFirst(Intent intent) {
        VideoPhotoVideoSelectActivity picker = picker(intent);
        // Waits for a select box to exist; findViewById then returns the first one in the view
        // tree, the first listed item.
        Wait.until(() -> picker.findViewById(R.id.rlSelect) != null);
        Ui.tap(picker.findViewById(R.id.rlSelect));
        Ui.tap(picker.findViewById(R.id.tvNext));
        return picker;
    }

    /** Lists only this file on the device, picks it in the picker the editor started, hands the result back. */
    public TestMedia pick(TestMedia media) {
        // install registers a fresh store, so the listing holds only this file and pickFirst
        // selects it.
        FakeMediaStore.install().add(media);
        // The caller must already have made the editor start the picker; the editor's shadow hands
        // out that intent.
        Intent intent = shadowOf(editor()).getNextStartedActivity();
        VideoPhotoVideoSelectActivity picker = pickFirst(intent);
        Ui.handBack(editor(), intent, picker);
        Ui.idle();
        return media;
    }

    /** The clip strip of the main panel. */
    public MainVideoShowView strip() {
        return fragment(VideoNewMainFragment.class).getView().findViewById(R.id.mvsvThum);
    }

    /** The caption and sticker spans under the strip. */
    public ViewGroup spans() {
        // Relies on the child order of the timeline editor: the spans are its second child.
        return (ViewGroup) strip().getTimelineEditor().getChildAt(1);
    }

    /** Taps the tool bar's tab (MainBottomTabView: main row or sub row) with this id. */
    public void tab(int id) {
        // Searches the main row first, then the sub row, and taps the first tab whose index tag
        // equals id; every child of both rows is read as a CleanBaseTable.
        for (int row : new int[]{R.id.crMainTable, R.id.mainChangeTab}) {
            ViewGroup tabs = editor().findViewById(row);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                if (((CleanBaseTable) tabs.getChildAt(i)).getIndexTag() == id) {
                    Ui.tap(tabs.getChildAt(i));
                    return;
                }
            }
        }
        throw new AssertionError("no tab " + id);
    }

    /** The view of the tool panel of this class showing. */
    public View panel(Class<? extends Fragment> type) {
        for (Fragment f : editor().getSupportFragmentManager().getFragments()) {
            // Only a visible fragment counts, so a hidden panel of the same class is skipped.
            if (type.isInstance(f) && f.isVisible()) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " is not showing");
    }

    /** Taps the main row's tab, then the sub row's; returns the tool panel shown. */
    public View tool(int tab, int sub, Class<? extends Fragment> panel) {
        tab(tab);
        // The sub tab is looked up after the main tab is tapped, so the sub row shown by then is
        // the one searched.
        tab(sub);
        return panel(panel);
    }

    /** Scrolls the strip with a finger until this time is under the playhead. */
    public void seek(long us) {
        // Scrolls the thumbnail view by the strip's pixel offset for us, then checks that the
        // strip reports the same time, so the time-to-pixel mapping must round back exactly.
        Ui.scroll(strip().getTimelineEditor().getMultiThumbnailSequenceView(), strip().timeToPixel(us));
        assertEquals(us, strip().getCurrentTime());
    }

    /** The player's frame of the selected caption or sticker, which takes its touches. */
    public View frame() {
        return fragment(VideoPlayerFragment.class).getView().findViewById(R.id.draw_rect);
    }

    /** A corner (0..3) of the object's box or, for -1, its centre, in the player's pixels. */
    public PointF onPlayer(List<PointF> box, int corner) {
        LiveWindow window = fragment(VideoPlayerFragment.class).getView().findViewById(R.id.lvWindow);
        PointF c = new PointF();
        // Adds each point divided by the count, so c is the mean of the box: for corners (0,0),
        // (4,0), (4,2) and (0,2), c is (2,1).
        for (PointF v : box) c.offset(v.x / box.size(), v.y / box.size());
        // Maps the chosen point from the box's canonical coordinates to the live window's view
        // pixels.
        return window.mapCanonicalToView(corner < 0 ? c : box.get(corner));
    }

    /** Drags the frame's scale button (corner 2) to twice its distance from the centre, a quarter turn on. */
    public void scaleAndTurn(List<PointF> box) {
        PointF c = onPlayer(box, -1), corner = onPlayer(box, 2);
        // With d = corner - c, the drag ends at c + (2·d.y, -2·d.x), which is d turned a quarter
        // and doubled. For c (100,100) and corner (150,120), d is (50,20) and the drag ends at
        // (140,0).
        Ui.touch(frame(), corner, new PointF(c.x + 2 * (corner.y - c.y), c.y - 2 * (corner.x - c.x)));
    }

    /**
     * Leaves the editor by its back button (which saves the draft), waits until the draft file
     * holds mark, then reopens the draft from the home screen's draft list as after a restart of
     * the app (TestState.reset(): a new engine and asset manager). Returns the engine's timeline.
     */
    public NvsTimeline reopen(String mark) {
        // Taken before the tap so the wait below only accepts a row written afterwards.
        long left = System.currentTimeMillis();
        Ui.tap(editor().findViewById(R.id.batch_action_back));
        assertTrue(editor().isFinishing());
        // The writer thread writes in order; the back button's save is the last.
        Wait.until(() -> {
            EditBean row = DbHelper.getDraftDbHelper().queryAll().get(0);
            // Both must hold: a newer updateTime alone could belong to an earlier queued save, and
            // the mark shows the file holds the last state.
            return row.updateTime >= left && FileUtils.readString(new File(row.path)).contains(mark);
        });
        // Runs only after the wait, once the row and the file hold the back button's save.
        TestState.reset();
        Ui.tap(main.get().findViewById(R.id.rlDraft));
        RecyclerView list = main.get().findViewById(R.id.rlWorkDraft);
        // Waits until exactly the one draft is listed before tapping it.
        Wait.until(() -> list.getChildCount() == 1);
        Ui.tap(list.getChildAt(0));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), intent.getComponent().getClassName());
        // main stays; only controller changes, so later instance calls act on the reopened editor.
        controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return MainVideoTimelineHelper.getTimeline();
    }

    /** Waits until the draft writer has filled the one draft row (duration, cover), and returns it. */
    public static EditBean draftRow() {
        Wait.until(() -> {
            List<EditBean> rows = DbHelper.getDraftDbHelper().queryAll();
            // A non-empty cover path marks the row as filled by the writer, not just inserted.
            return rows.size() == 1 && !rows.get(0).pathCover.isEmpty();
        });
        return DbHelper.getDraftDbHelper().queryAll().get(0);
    }

    /** Waits until the draft file holds what the condition asks for, and returns it. */
    public static DraftsBean draft(Predicate<DraftsBean> condition) {
        // The one-element array lets the lambda keep the last parsed bean, which is returned once
        // the condition held for it.
        DraftsBean[] d = new DraftsBean[1];
        Wait.until(() -> {
            File file = new File(DbHelper.getDraftDbHelper().queryAll().get(0).path);
            // A missing file counts as not yet written and keeps the wait going.
            d[0] = file.exists() ? GsonUtils.fromJson(FileUtils.readString(file), DraftsBean.class) : null;
            return d[0] != null && condition.test(d[0]);
        });
        return d[0];
    }

    /** The main video track of the engine's timeline. */
    public static NvsVideoTrack track() {
        return TimelineUtil2.getMainVideoTrack(MainVideoTimelineHelper.getTimeline());
    }

    public static ClipInfo info(int i) {
        return TimelineData.instance().getClipInfoData().get(i);
    }

    /** The engine clip made from clip data i. */
    public static NvsVideoClip clip(int i) {
        return TimelineUtil2.getVideoClip(MainVideoTimelineHelper.getTimeline(), info(i));
    }

    /** The clip's effect of this built-in name or package id, or null. */
    public static NvsVideoFx fx(NvsVideoClip clip, String name) {
        // Goes through the effects by index and returns the first that matches by built-in name or
        // by package id.
        for (int i = 0; i < clip.getFxCount(); i++) {
            NvsVideoFx fx = clip.getFxByIndex(i);
            if (name.equals(fx.getBuiltinVideoFxName()) || name.equals(fx.getVideoFxPackageId())) return fx;
        }
        return null;
    }
}
