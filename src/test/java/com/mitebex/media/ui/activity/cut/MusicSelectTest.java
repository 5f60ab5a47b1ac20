package com.mitebex.media.ui.activity.cut;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.LaunchTest;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.ui.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's music tool (MusicEditSelectActivity): local audio, search, the row's player
 * and its file actions.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSelectTest {

    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestState.reset();
        FakeMediaStore.install();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = LaunchTest.launchToMain();
    }

    /** Taps a view of the home page and returns the intent it started. */
    static Intent fromHome(ActivityController<MainActivity> main, int id) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) f.getView().findViewById(id).performClick();
        }
        return shadowOf(main.get()).getNextStartedActivity();
    }

    static List<String> titles(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    static View row(Activity screen, int listId, String title) {
        RecyclerView list = screen.findViewById(listId);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) return row;
        }
        return null;
    }

    @Test
    public void listsSearchesAndPlays() {
        FakeMediaStore store = FakeMediaStore.install();
        TestMedia song = TestMedia.audio("song.m4a", 4000, "Blue Sky", "Lin");
        store.add(song, 100);
        store.add(TestMedia.audio("talk.m4a", 3000, "Talk", "Zhang"), 200);
        store.add(TestMedia.audio("beep.m4a", 500, "Beep", "Lin"), 300);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Intent intent = fromHome(main, R.id.flMusicCut);
        assertEquals(MusicEditSelectActivity.class.getName(), intent.getComponent().getClassName());
        MusicEditSelectActivity screen = Robolectric.buildActivity(MusicEditSelectActivity.class, intent).setup().get();
        Wait.until(() -> titles(screen, R.id.rv_music).size() == 2);
        assertEquals("[Talk, Blue Sky]", titles(screen, R.id.rv_music).toString());
        EditText search = screen.findViewById(R.id.et_search);
        search.setText("lin");
        assertEquals("[Blue Sky]", titles(screen, R.id.rv_music).toString());
        search.setText("nothing");
        assertEquals("未搜索到相关音乐！", ShadowToast.getTextOfLatestToast());
        search.setText("");
        row(screen, R.id.rv_music, "Blue Sky").performClick();
        View play = row(screen, R.id.rv_music, "Blue Sky").findViewById(R.id.iv_play);
        play.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(play.isSelected());
    }
}
