/*
 * Tests the theme flow under Robolectric along three paths. A cover tap in the theme list yields a
 * preview intent, and the preview downloads the package from the directory that the `cdn.base`
 * system property names, then opens the picker. With no network, or with an empty source, the
 * download is refused or fails and the OK button comes back. A theme package already in the theme
 * folder is applied by the editor, which changes volumes, edits the captions at both ends and
 * exports. `setUp` and `tearDown` wrap every test so shared state, SDKs, permissions and
 * `cdn.base` never carry over.
 */
package com.mitebex.media.ui.activity.test;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCaption;
import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Ui;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.App;
import com.mitebex.media.ui.activity.cut.VideoPhotoVideoSelectActivity;
import com.mitebex.media.ui.activity.cut.VideoSaveSuccessShowActivity;
import com.nv.sdk.LiveWindow;
import com.nv.sdk.NvSdk;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.assets.NvAssetManager;
import com.syrifen.liblibrary.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Themes: the theme list in MuBanFragment opens the preview, which downloads the theme
 * package from where cdn.base points (stubs/cdn by default) and opens the picker with visitMethod
 * 1004; the picked video opens the theme editor, which edits and exports. README starts:
 * VideoThemPreviewActivity `mvn -B test -Dtest=ThemeTest#themeListOpensPreviewThatDownloadsAndOpensPicker`,
 * VideoThemeEditActivity `mvn -B test -Dtest=ThemeTest#pickedVideoOpensThemeEditorThatEditsAndExports`.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    /**
     * One id serves several roles: the package and preview file names under stubs/cdn/theme, the
     * picker's uuid extra and the timeline's expected current theme id.
     */
    private static final String TRAVEL = "5D0B7A3E-2C61-4F8D-9E14-B7A0C3D58F21";

    @Before
    public void setUp() {
        // Grants storage and audio permissions on the shadow application so permission checks in
        // the code under test pass without prompts.
        TestState.reset();
        ((App) RuntimeEnvironment.getApplication()).initSdks();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // One test points `cdn.base` at an empty folder; clearing it here keeps later tests in the
        // same JVM downloading from the default location.
        System.clearProperty("cdn.base");
    }

    @Test
    public void themeListOpensPreviewThatDownloadsAndOpensPicker() {
        // The theme at index 0 still needs a download, as the progress bar after the first OK
        // shows; the `dataBean` extra carries its id and name for later checks.
        Intent intent = previewIntentFromThemeList(0);
        VideoThemResponse.DatasBean bean = (VideoThemResponse.DatasBean) intent.getSerializableExtra("dataBean");
        VideoThemPreviewActivity preview = Robolectric.buildActivity(VideoThemPreviewActivity.class, intent).setup().get();
        String video = shadowOf((VideoView) preview.findViewById(R.id.ijkVideoView)).getVideoPath();
        // The preview plays a file URI that must resolve to `<id>.mp4` under the default source
        // folder and must exist.
        assertTrue(video, new File(URI.create(video)).getPath().endsWith("stubs/cdn/theme/" + bean.id + ".mp4"));
        assertTrue(new File(URI.create(video)).isFile());

        preview.findViewById(R.id.tv_ok).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.down_process).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.tv_ok).getVisibility());
        // Wait.until polls until the preview starts the picker, which happens only after the
        // download completes.
        Wait.until(() -> shadowOf(preview).peekNextStartedActivity() != null);
        assertPicker(shadowOf(preview).getNextStartedActivity(), bean);
        // After the download, the asset manager has the package registered as usable.
        assertTrue(NvAssetManager.getInstance().findAsset(bean.id, 1).isUsable());

        // Usable now: OK opens the picker at once, without a download.
        preview.findViewById(R.id.tv_ok).performClick();
        assertPicker(shadowOf(preview).getNextStartedActivity(), bean);
        // No download starts this time, so the button never hides.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.tv_ok).getVisibility());
    }

    @Test
    public void notUsableThemeNeedsNetworkAndAFailedDownloadGivesTheButtonBack() {
        Intent intent = previewIntentFromThemeList(1);
        VideoThemPreviewActivity preview = Robolectric.buildActivity(VideoThemPreviewActivity.class, intent).setup().get();
        View ok = preview.findViewById(R.id.tv_ok);
        ConnectivityManager cm = preview.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, OK must do nothing: the button stays and no progress is shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        ok.performClick();
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.down_process).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The network is back, but `cdn.base` now names a folder under the cache dir holding
        // nothing, so the download fails after the button hides; the test waits for the button to
        // return, then checks the failure toast and that no picker was started.
        System.setProperty("cdn.base", new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty").getPath());
        ok.performClick();
        assertEquals(View.GONE, ok.getVisibility());
        Wait.until(() -> ok.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, preview.findViewById(R.id.down_process).getVisibility());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void pickedVideoOpensThemeEditorThatEditsAndExports() throws Exception {
        // A theme package downloaded before lies in the theme folder; loading the list installs it.
        Context app = RuntimeEnvironment.getApplication();
        // The streaming context is initialised before the package is copied into files/asset1, and
        // `loadTheme` then installs it.
        NvSdk.initStreamingContext(app);
        File themes = new File(app.getFilesDir(), "asset1");
        themes.mkdirs();
        Files.copy(new File("stubs/cdn/theme/" + TRAVEL + ".theme").toPath(), new File(themes, TRAVEL + ".theme").toPath());
        VideoThemResponse[] list = new VideoThemResponse[1];
        // The callback stores the response in a one-element array, because a lambda cannot assign
        // a local; the wait ends once it is set.
        VideoThemHelper.loadTheme(response -> list[0] = response);
        Wait.until(() -> list[0] != null);

        // One 8000 ms, 640×360 video in the fake media store; its length is why the end time later
        // reads "00:08".
        FakeMediaStore.install().add(TestMedia.video("trip.mp4", 8000, 640, 360, true));
        // Registers block counts for external storage so any free-space query there sees nonzero
        // space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Builds the picker intent directly with the same extras that `assertPicker` expects the
        // preview to send.
        Intent pick = new Intent(app, VideoPhotoVideoSelectActivity.class).putExtra("visitMethod", 1004)
                .putExtra("uuid", TRAVEL).putExtra("isVip", false).putExtra("name", "旅行");
        VideoPhotoVideoSelectActivity picker = EditorStart.pickFirst(pick);

        VideoThemeEditActivity editor = Ui.next(picker, VideoThemeEditActivity.class);
        // Idling lets the editor finish building its timeline before the asserts read it.
        ShadowLooper.idleMainLooper();
        NvsTimeline timeline = editor.getTimeline();
        assertEquals(TRAVEL, timeline.getCurrentThemeId());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tv_des).getVisibility());
        assertEquals("00:08", ((TextView) editor.findViewById(R.id.tvTimeEnd)).getText().toString());

        // Volumes: the video track's and the theme music's.
        SeekBar videoVolume = editor.findViewById(R.id.sb_ys_volem);
        assertEquals(100, videoVolume.getProgress());
        // The listener is called directly with fromUser true; progress maps to gain as
        // progress/100, so 40 gives 0.4 on the main video track.
        shadowOf(videoVolume).getOnSeekBarChangeListener().onProgressChanged(videoVolume, 40, true);
        assertEquals(0.4f, TimelineUtil2.getMainVideoTrack(timeline).getVolumeGain().leftVolume, 0.001f);
        SeekBar themeVolume = editor.findViewById(R.id.sb_theme_volem);
        // Likewise 25 sets the theme-music gain to 0.25 and the label to "25%".
        shadowOf(themeVolume).getOnSeekBarChangeListener().onProgressChanged(themeVolume, 25, true);
        assertEquals(0.25f, timeline.getThemeMusicVolumeGain().leftVolume, 0.001f);
        assertEquals("25%", ((TextView) editor.findViewById(R.id.tv_sp_theme)).getText().toString());

        // The title at the start; then the strip dragged to 6.5 s (20 s a screen width) and the trailer.
        editCaptionUnderPlayhead(editor, "我的旅行");
        View strip = editor.findViewById(R.id.nvsView);
        // A down event comes first; the strip then scrolls in 0.25 s steps. At 20 s per screen
        // width, a 1080 px screen puts 6.5 s at round(54 × 6.5) = 351 px. The float steps 6, 6.25
        // and 6.5 are exact, so the loop stops after 6.5.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (float seconds = 6; seconds <= 6.5f; seconds += 0.25f) {
            strip.scrollTo(Math.round(ResourceUtils.getScreenWidth() / 20f * seconds), 0);
        }
        ShadowLooper.idleMainLooper();
        // Pixel rounding makes the playhead inexact, so a 100,000 µs tolerance is allowed.
        assertEquals(6500000, TimelineUtil2.getCurrentPosition(timeline), 100000);
        // At 6.5 s a different theme caption lies under the playhead; it is the one expected with
        // role=2 in the render.
        editCaptionUnderPlayhead(editor, "再见");

        // Export: name, compile, an edit row of type 1 and the success screen.
        editor.findViewById(R.id.batch_action_right).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.etName)).setText("旅行片");
        rename.findViewById(R.id.dlg_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent done = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoSaveSuccessShowActivity.class.getName(), done.getComponent().getClassName());
        File out = new File(done.getStringExtra("path"));
        // The output file name is the name typed in the dialog plus ".mp4".
        assertEquals("旅行片.mp4", out.getName());
        String rendered = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // The rendered text must name the theme and both edited captions with the category and
        // role tags shown.
        assertTrue(rendered, rendered.contains("theme " + TRAVEL) && rendered.contains("\"我的旅行\" category=2 role=1")
                && rendered.contains("\"再见\" category=2 role=2"));
        List<EditBean> rows = DbHelper.getEditDbHelper().queryAll();
        assertEquals(1, rows.size());
        // Exactly one edit row of type 1, pointing at the exported file.
        assertEquals(1, rows.get(0).type);
        assertEquals(out.getAbsolutePath(), rows.get(0).path);
    }

    /** Taps the theme caption's frame under the playhead and enters the text. */
    private static void editCaptionUnderPlayhead(VideoThemeEditActivity editor, String text) {
        NvsTimeline timeline = editor.getTimeline();
        // Takes the first caption at the current position; the test assumes at least one exists
        // there.
        NvsTimelineCaption caption = timeline.getCaptionsByTimelinePosition(TimelineUtil2.getCurrentPosition(timeline)).get(0);
        LiveWindow window = editor.findViewById(R.id.lvWindow);
        float x = 0, y = 0;
        // Averages the four bounding vertices after mapping them from canonical to view
        // coordinates, giving the centre; for example (0,0), (100,0), (100,50), (0,50) gives
        // (50,25).
        for (PointF p : caption.getBoundingRectangleVertices()) {
            PointF v = window.mapCanonicalToView(p);
            x += v.x / 4;
            y += v.y / 4;
        }
        // A touch at that centre on the drawing overlay selects the caption, and `Ui.type` then
        // enters the text.
        Ui.touch(editor.findViewById(R.id.draw_rect), new PointF(x, y));
        Ui.type(text);
    }

    /** MuBanFragment, as the main screen's engine start leaves it, and a tap on a theme cover. */
    private static Intent previewIntentFromThemeList(int index) {
        // A bare AppCompatActivity hosts MuBanFragment, with the streaming context initialised
        // first, as the main screen does.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NvSdk.initStreamingContext(host.getApplicationContext());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MuBanFragment()).commitNow();
        // Waits until the list shows exactly two covers and the chosen cover's image has loaded,
        // so `index` must be 0 or 1.
        Wait.until(() -> {
            RecyclerView covers = host.findViewById(R.id.rvTheme);
            return covers != null && covers.getChildCount() == 2 && ((ImageView) covers.getChildAt(index)
                    .findViewById(R.id.iv_theme)).getDrawable() != null;
        });
        ((RecyclerView) host.findViewById(R.id.rvTheme)).getChildAt(index).performClick();
        // The tap must start the preview; its intent is returned for building that activity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoThemPreviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertPicker(Intent picker, VideoThemResponse.DatasBean bean) {
        assertEquals(VideoPhotoVideoSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1004, picker.getIntExtra("visitMethod", 0));
        assertEquals(bean.id, picker.getStringExtra("uuid"));
        assertEquals(bean.name, picker.getStringExtra("name"));
        // `isVip` defaults to true when absent, so this passes only if the extra was sent as
        // false.
        assertFalse(picker.getBooleanExtra("isVip", true));
    }
}
