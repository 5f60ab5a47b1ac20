package com.mitebex.media.ui.activity.cut;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.activity.LaunchTest;
import com.mitebex.media.ui.activity.MainActivity;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.mitebex.media.ui.activity.cut.MusicSelectTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's music tools that save a new audio file: cut, extract from a video; the beat
 * entry, and the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSaveTest {

    private Application app;
    private FakeMediaStore store;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestState.reset();
        store = FakeMediaStore.install();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = LaunchTest.launchToMain();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** A user's drag of the bar to this value: the listener hears fromUser, then the release. */
    static void drag(SeekBar bar, int progress) {
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Types the name in the open rename dialog and saves. */
    static void saveAs(String name) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        dialog.findViewById(R.id.dlg_right_btn).performClick();
    }

    @Test
    public void cutTrimsSetsVolumeAndSpeedThenSaves() {
        TestMedia song = TestMedia.audio("song.m4a", 4000, "Song", "Lin");
        store.add(song);
        MusicEditSelectActivity select = Robolectric.buildActivity(MusicEditSelectActivity.class,
                fromHome(main, R.id.flMusicCut)).setup().get();
        Wait.until(() -> row(select, R.id.rv_music, "Song") != null);
        row(select, R.id.rv_music, "Song").performClick();
        idle(500);
        row(select, R.id.rv_music, "Song").findViewById(R.id.tv_cut).performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals(MusicEditorCutActivity.class.getName(), intent.getComponent().getClassName());
        MusicEditorCutActivity cut = Robolectric.buildActivity(MusicEditorCutActivity.class, intent).setup().get();
        TextView time = cut.findViewById(R.id.tvTime);
        idle(1000);
        System.out.println("T1 " + time.getText() + " sel " + cut.findViewById(R.id.tv_start).isSelected());
        cut.findViewById(R.id.tv_start).performClick();
        idle(100);
        System.out.println("T2 " + time.getText() + " sel " + cut.findViewById(R.id.tv_start).isSelected());
        cut.findViewById(R.id.tv_setleft).performClick();
        cut.findViewById(R.id.tv_start).performClick();
        idle(1500);
        cut.findViewById(R.id.tv_start).performClick();
        idle(100);
        cut.findViewById(R.id.tv_setright).performClick();
        System.out.println("T3 " + time.getText());
        drag(cut.findViewById(R.id.seek_voice), 75);
        drag(cut.findViewById(R.id.seek_speed), 25);
        System.out.println("V " + ((TextView) cut.findViewById(R.id.tv_voice)).getText() + " S " + ((TextView) cut.findViewById(R.id.tv_speed)).getText());
        cut.findViewById(R.id.batch_action_right).performClick();
        saveAs("cut");
        Wait.until(() -> shadowOf(cut).getNextStartedActivity() != null || false);
        File out = new File(FileNameUtils.MUSIC_DIR, "cut.m4a");
        System.out.println("OUT " + FileUtils.readString(out));
        List<EditBean> rows = DbHelper.getMusicDbHelper().queryAll();
        System.out.println("ROW " + rows.get(0).type + " " + rows.get(0).duration + " " + rows.get(0).path);
    }
}
