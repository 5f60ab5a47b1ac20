/*
 * Builds one project in the shared TimelineData before each test, then saves it as a draft and
 * checks what DraftsHelper.restoreDraft rebuilds. The project holds a trimmed, sped-up video, a
 * photo, two songs, a caption and a cover. The tests then delete files or save the project again
 * before restoring. Saving finishes later on a writer thread, so each test polls the draft table
 * until the expected row is there before it asserts. NvSdk.reset runs before each restore, so the
 * values checked are those the restore put back.
 */
package com.mitebex.media.helper;

import android.app.Application;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.FakeMediaStore;
import com.mitebex.media.testing.TestMedia;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.ui.App;
import com.nv.sdk.NvSdk;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.utils.ParameterSettingValues;
import com.syrifen.liblibrary.utils.media.AudioUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;

/**
 * Drafts: DraftsHelper saves the project in TimelineData (file + draft row) and restoreDraft puts
 * it back, leaving out what no longer exists.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestMedia video, photo, song, gone, cover;

    @Before
    public void setUp() {
        TestState.reset();
        ((App) app).initSdks();
        NvSdk.initStreamingContext(app);
        FakeMediaStore store = FakeMediaStore.install();
        video = TestMedia.video("walk.mp4", 4000, 640, 360, true);
        photo = TestMedia.photo("sea.png", 320, 240);
        // The video is dated 200 and the photo 100, so the newest-first listing puts the video
        // first, and clip 0 below is the video.
        store.add(video, 200);
        store.add(photo, 100);
        // Builds the project from the picker's listing, in that order: the video, then the photo.
        NvSdk.buildTimelineData(FakeMediaStore.listed());

        ClipInfo clip = TimelineData.instance().getClipInfoData().get(0);
        // Trims use the same microsecond scale as the music trim-out checked later, where the 3000
        // ms song ends at 3000000. Here 500000 to 3500000 keeps 3 s of the 4 s video.
        clip.changeTrimIn(500000);
        clip.changeTrimOut(3500000);
        clip.setSpeed(1.5f);
        song = TestMedia.audio("song.m4a", 3000, "Song", null);
        // gone is deleted in the first test, so its music entry must be left out on restore.
        gone = TestMedia.audio("gone.wav", 2000);
        TimelineData.instance().getMusicData().add(AudioUtils.getMusicInfo(song.path));
        TimelineData.instance().getMusicData().add(AudioUtils.getMusicInfo(gone.path));
        CaptionInfo caption = new CaptionInfo();
        caption.setText("海边");
        caption.setInPoint(200000);
        caption.setDuration(1000000);
        TimelineData.instance().getCaptionData().add(caption);
        // The cover is separate from the clips, so its file can vanish on its own in the last
        // test.
        cover = TestMedia.photo("cover.jpg", 320, 180);
        ClipInfo coverInfo = new ClipInfo();
        coverInfo.setFilePath(cover.path);
        coverInfo.setPhoto(true);
        TimelineData.instance().setCoverInfo(coverInfo);
    }

    /** Saves a new draft and waits for the writer thread to finish its row. */
    private EditBean saveDraft() {
        DraftsHelper.getInstance().saveNewDraft();
        return EditorStart.draftRow();
    }

    @Test
    public void restoredDraftGivesBackTheProjectWithoutVanishedFiles() {
        EditBean draft = saveDraft();
        assertEquals(cover.path, draft.pathCover);
        // Deleting the photo and the gone song leaves one clip file and one song for the restore
        // to keep.
        assertTrue(photo.file.delete());
        assertTrue(gone.file.delete());
        NvSdk.reset();
        // These defaults, 360x640, differ from the 1280x720 asserted below, so the checked
        // resolution did not come from them.
        ParameterSettingValues.instance().setDefultWidth(360);
        ParameterSettingValues.instance().setDefultHeight(640);

        assertTrue(DraftsHelper.restoreDraft(draft));
        List<ClipInfo> clips = TimelineData.instance().getClipInfoData();
        // The photo's clip is dropped, so one clip remains, with the trim and speed it was saved
        // with.
        assertEquals(1, clips.size());
        assertEquals(video.path, clips.get(0).getFilePath());
        assertEquals(500000, clips.get(0).getTrimIn());
        assertEquals(3500000, clips.get(0).getTrimOut());
        assertEquals(1.5f, clips.get(0).getSpeed(), 0);
        List<MusicInfo> music = TimelineData.instance().getMusicData();
        assertEquals(1, music.size());
        assertEquals(song.path, music.get(0).getFilePath());
        assertEquals("Song", music.get(0).getTitle());
        // The 3000 ms song's trim-out of 3000000 is its full length on the microsecond scale.
        assertEquals(3000000, music.get(0).getTrimOut());
        CaptionInfo caption = TimelineData.instance().getCaptionData().get(0);
        assertEquals("海边", caption.getText());
        assertEquals(200000, caption.getInPoint());
        assertEquals(1000000, caption.getDuration());
        assertEquals(cover.path, TimelineData.instance().getCoverInfo().getFilePath());
        assertEquals(1280, TimelineData.instance().getVideoResolution().imageWidth);
        assertEquals(720, TimelineData.instance().getVideoResolution().imageHeight);
    }

    @Test
    public void aLaterSaveOfTheProjectUpdatesItsDraft() {
        EditBean first = saveDraft();
        // Removes the photo's clip at index 1, so a restore of this later save shows one clip
        // rather than the two of the first save.
        TimelineData.instance().getClipInfoData().remove(1);
        TimelineData.instance().setFullTime(35);
        // Passes 1234567 as the draft's duration; the wait below polls until the row carries that
        // value.
        DraftsHelper.getInstance().saveDraft(1234567);
        Wait.until(() -> DbHelper.getDraftDbHelper().queryAll().get(0).duration == 1234567);
        List<EditBean> rows = DbHelper.getDraftDbHelper().queryAll();
        assertEquals(1, rows.size());
        // The id matches the first save, so the later save updated the row instead of adding a
        // second one.
        assertEquals(first.id, rows.get(0).id);
        NvSdk.reset();
        assertTrue(DraftsHelper.restoreDraft(rows.get(0)));
        assertEquals(1, TimelineData.instance().getClipInfoData().size());
        // Restoring queues the draft again (its row's duration back to 0); the file keeps its full time.
        Wait.until(() -> DbHelper.getDraftDbHelper().queryAll().get(0).duration == 0);
        NvSdk.reset();
        assertTrue(DraftsHelper.restoreDraft(rows.get(0)));
        // The full time of 35 set before the later save comes back from the file, even though the
        // row's duration was reset to 0.
        assertEquals(35, TimelineData.instance().getFullTime(), 0);
    }

    @Test
    public void draftWithoutClipFilesOrFileIsRefusedAndAVanishedCoverIsDropped() {
        EditBean draft = saveDraft();
        assertTrue(cover.file.delete());
        // A missing cover does not refuse the draft; only its cover info is left out.
        assertTrue(DraftsHelper.restoreDraft(draft));
        assertNull(TimelineData.instance().getCoverInfo());

        assertTrue(video.file.delete() && photo.file.delete());
        // With both clip files gone, no clip can be restored and the restore returns false.
        assertFalse(DraftsHelper.restoreDraft(draft));
        draft.path = draft.path + ".missing";
        // A row whose draft file does not exist is refused as well.
        assertFalse(DraftsHelper.restoreDraft(draft));
        // Idles the main looper so a posted toast is shown before the latest one is read.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.clip_draft_no_exit), ShadowToast.getTextOfLatestToast());
    }
}
