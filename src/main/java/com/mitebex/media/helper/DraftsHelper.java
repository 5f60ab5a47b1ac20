/*
 * Saves the current editing timeline as a JSON draft file plus a database row, and restores a
 * draft file back into TimelineData and ParameterSettingValues. Each save builds a DraftsBean from
 * TimelineData on the caller's thread and puts a DraftRes on resultQueue. A single background
 * thread, started by the constructor, takes the items in order, writes each file and updates its
 * row. saveDraftEntry, which saveNewDraft and restoreDraft also reach, fixes the current draft by
 * setting draftId, draftPath and draftTitle; saveDraft reuses those fields. release queues an end
 * marker that stops the thread and drops the singleton.
 */
package com.mitebex.media.helper;

import android.text.TextUtils;

import com.mitebex.media.R;
import com.mitebex.media.bean.DraftsBean;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.utils.GsonUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.StickerInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.utils.ParameterSettingValues;
import com.nv.sdk.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class DraftsHelper {

    /**
     * Hand-off between callers and the writer thread. Because it is FIFO, drafts are written in
     * the order they were queued.
     */
    private LinkedBlockingQueue<DraftRes> resultQueue;
    private static DraftsHelper instance;

    /**
     * Identifies the current draft. These fields are set only by saveDraftEntry and are read by
     * saveDraft.
     */
    private String draftPath;
    private String draftTitle;
    private long draftId;

    private final static String DRAFT_KEY = "draft_key";
    private final static String DRAFT_NAME_KEY = "draft_name";

    private DraftsHelper() {
        resultQueue = new LinkedBlockingQueue<>();
        // Background writer: persists queued drafts until an end marker arrives
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until an end marker or a null item is taken; take() blocks while the queue
                // is empty.
                while (true) {
                    try {
                        if (resultQueue != null) {
                            DraftRes res = resultQueue.take();
                            if (res != null && !res.end) {
                                // An empty title means no entry was set up, and such an item is
                                // dropped without writing. For example, calling saveDraft before
                                // any saveDraftEntry leaves draftTitle null.
                                if (!TextUtils.isEmpty(res.title)) {
                                    File file = new File(res.path);
                                    if (!file.getParentFile().exists()) {
                                        file.getParentFile().mkdirs();
                                    }
                                    DraftsBean resbean = res.draftsBean;
                                    writeDraftFile(resbean, file);

                                    EditBean mediaBean = new EditBean();
                                    mediaBean.title = res.title;
                                    mediaBean.updateTime = System.currentTimeMillis();
                                    mediaBean.duration = res.duration;
                                    mediaBean.type = EditBean.TYPE_DRAFT;
                                    // The cover falls back from the saved cover, to the first
                                    // clip's file, to an empty string.
                                    String coverPath = "";
                                    if (resbean.getCoverInfo() != null)
                                        coverPath = resbean.getCoverInfo().getFilePath();
                                    else {
                                        if (!resbean.getClipInfos().isEmpty())
                                            coverPath = resbean.getClipInfos().get(0).getFilePath();
                                    }
                                    mediaBean.pathCover = coverPath;
                                    mediaBean.path = file.getAbsolutePath();
                                    mediaBean.ratio = 0;
                                    mediaBean.id = res.id;
                                    // The row was inserted earlier by saveDraftEntry, so the
                                    // writer only updates it here. It refreshes the absolute path,
                                    // the cover, the duration and the update time.
                                    DbHelper.getDraftDbHelper().update(mediaBean);
                                }
                            } else {
                                // Anything queued after the end marker is discarded, and the
                                // thread ends.
                                if (resultQueue != null) {
                                    resultQueue.clear();
                                }
                                return;
                            }
                        } else {
                            return;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns false with a toast when the file is missing, cannot be parsed, or none of its clips
     * still exist. Otherwise it rebuilds the whole timeline state and returns true.
     */
    public static boolean restoreDraft(EditBean editBean) {
        File file = new File(editBean.path);
        if (!file.exists()) {
            ToastUtils.show(R.string.clip_draft_no_exit);
            return false;
        }
        String json = FileUtils.readString(file);
        DraftsBean bean = GsonUtils.fromJson(json, DraftsBean.class);
        if (bean == null) {
            ToastUtils.show(R.string.clip_draft_no_exit);
            return false;
        }
        ArrayList<ClipInfo> clipInfos = bean.getClipInfos();
        // Media whose files were deleted since saving are dropped. For example, a draft of three
        // clips with one deleted file restores two.
        for (Iterator<ClipInfo> it = clipInfos.iterator(); it.hasNext(); ) {
            ClipInfo temp = it.next();
            File tempF = new File(temp.getFilePath());
            if (!tempF.exists())
                it.remove();
        }
        if (clipInfos.isEmpty()) {
            ToastUtils.show(R.string.clip_draft_no_exit);
            return false;
        }
        // Each list is set and then replaced by TimelineData's clone of it. The same pattern
        // repeats for music, recorded audio, captions and stickers, and captions get no file check
        // at all.
        TimelineData.instance().setClipInfoData(clipInfos);
        TimelineData.instance().setClipInfoData(TimelineData.instance().cloneClipInfoData());

        ArrayList<MusicInfo> musicInfos = bean.getMusicInfos();
        for (Iterator<MusicInfo> it = musicInfos.iterator(); it.hasNext(); ) {
            MusicInfo temp = it.next();
            File tempF = new File(temp.getFilePath());
            if (!tempF.exists())
                it.remove();
        }
        TimelineData.instance().setMusicList(musicInfos);
        TimelineData.instance().setMusicList(TimelineData.instance().cloneMusicData());
        TimelineData.instance().setMakeRatio(bean.getMakeRatio());

        ArrayList<RecordAudioInfo> recordAudioInfos = bean.getRecordAudios();
        for (Iterator<RecordAudioInfo> it = recordAudioInfos.iterator(); it.hasNext(); ) {
            BaseInfo temp = it.next();
            File tempF = new File(temp.getPath());
            if (!tempF.exists()) {
                it.remove();
            }
        }
        TimelineData.instance().setRecordAudioData(recordAudioInfos);
        TimelineData.instance().setRecordAudioData(TimelineData.instance().cloneRecordAudioData());
        TimelineData.instance().setCaptionData(bean.getCaptionInfos());
        TimelineData.instance().setCaptionData(TimelineData.instance().cloneCaptionData());
        // Stickers are handed to TimelineData before the loop below removes custom stickers whose
        // images are missing. Only custom stickers are checked, and the clone set afterwards is
        // the one that stays.
        TimelineData.instance().setStickerData(bean.getStickerInfos());
        ArrayList<StickerInfo> stickerInfos = bean.getStickerInfos();
        for (Iterator<StickerInfo> it = stickerInfos.iterator(); it.hasNext(); ) {
            StickerInfo temp = it.next();
            if (temp.isCustomSticker()) {
                File tempF = new File(temp.getCustomImagePath());
                if (!tempF.exists())
                    it.remove();
            }
        }
        TimelineData.instance().setStickerData(TimelineData.instance().cloneStickerData());
        TimelineData.instance().setOriginVideoVolume(bean.getVolem());
        // The cover is cleared first, so a missing cover file does not leave behind a cover from
        // an earlier edit.
        TimelineData.instance().setCoverInfo(null);
        if (bean.getCoverInfo() != null) {
            File tempF = new File(bean.getCoverInfo().getFilePath());
            if (tempF.exists())
                TimelineData.instance().setCoverInfo(bean.getCoverInfo());
        }
        // A zero in either saved dimension falls back to the first surviving clip's size; for
        // example, a saved 0x1080 uses that clip's width and height. The list is non-empty because
        // of the check above.
        if (bean.getDefultWidth() == 0 || bean.getDefultHeight() == 0) {
            ClipInfo clipInfo = clipInfos.get(0);
            ParameterSettingValues.instance().setDefultWidth(clipInfo.getWidth());
            ParameterSettingValues.instance().setDefultHeight(clipInfo.getHeight());
        } else {
            ParameterSettingValues.instance().setDefultWidth(bean.getDefultWidth());
            ParameterSettingValues.instance().setDefultHeight(bean.getDefultHeight());
        }
        TimelineData.instance().setVideoResolution(Util.getVideoResolution(bean.getMakeRatio()));
        TimelineData.instance().setFullTime(bean.getFullTime());
        // Makes this draft current under its existing id, with no insert when the id is 0 or more.
        // It also queues a rewrite of the draft file from the restored state.
        getInstance().saveDraftEntry(editBean.id, editBean.title, editBean.path);
        return true;
    }

    /**
     * Lazy singleton. The lock stops two threads from each building a helper, which would start
     * two writer threads.
     */
    public static DraftsHelper getInstance() {
        if (instance == null) {
            synchronized (DraftsHelper.class) {
                if (instance == null)
                    instance = new DraftsHelper();
            }
        }
        return instance;
    }


    /**
     * Builds the bean from TimelineData's clone methods and ParameterSettingValues. It returns
     * null when there are no clips, which makes both save methods return without queuing anything.
     */
    private DraftsBean buildDraftBean() {
        ArrayList<ClipInfo> clipInfo = TimelineData.instance().cloneClipInfoData();
        if (clipInfo.isEmpty()) {
            return null;
        }

        DraftsBean bean = new DraftsBean();
        bean.setClipInfos(clipInfo);
        bean.setMusicInfos(TimelineData.instance().cloneMusicData());
        bean.setRecordAudios(TimelineData.instance().cloneRecordAudioData());
        bean.setStickerInfos(TimelineData.instance().cloneStickerData());
        bean.setMakeRatio(TimelineData.instance().getMakeRatio());
        bean.setCaptionInfos(TimelineData.instance().cloneCaptionData());
        bean.setVolem(TimelineData.instance().getOriginVideoVolume());
        bean.setCoverInfo(TimelineData.instance().getCoverInfo());
        bean.setDefultWidth(ParameterSettingValues.instance().getDefultWidth());
        bean.setDefultHeight(ParameterSettingValues.instance().getDefultHeight());
        bean.setFullTime(TimelineData.instance().getFullTime());
        return bean;
    }

    /**
     * The end marker goes behind any pending saves, so those are still written before the thread
     * stops. Clearing instance lets getInstance build a new helper with a new queue and thread.
     */
    public void release() {
        try {
            DraftRes res = new DraftRes();
            res.end = true;
            if (resultQueue != null) {
                resultQueue.put(res);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        instance = null;
    }

    /**
     * Relies on a prior saveDraftEntry, since the title, id and path come from the fields it set;
     * only the duration is new here.
     */
    public void saveDraft(long duration) {
        DraftsBean bean = buildDraftBean();
        if (bean == null) {
            return;
        }
        DraftRes res = new DraftRes();
        res.draftsBean = bean;
        res.title = draftTitle;
        res.duration = duration;
        res.id = draftId;
        res.path = draftPath;
        try {
            resultQueue.put(res);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The event is posted once the item is queued, which may be before the writer thread has
        // written the file.
        RxBusHelper.post(2);
    }

    /**
     * Uses the current millisecond time, say T, as both the title and the file name under
     * FileNameUtils.DRAFT_DIR. It passes id -1, so a new row is inserted.
     */
    public void saveNewDraft() {
        String time = String.valueOf(System.currentTimeMillis());
        saveDraftEntry(-1, time, new File(FileNameUtils.DRAFT_DIR, time).getAbsolutePath());
    }

    /**
     * A negative id inserts a new row with an empty cover and zero duration and takes its id from
     * insert; any other id is kept as given. Either way, the id, path and title become the current
     * draft for later saveDraft calls.
     */
    public void saveDraftEntry(long id, String title, String draftPath) {
        DraftsBean bean = buildDraftBean();
        if (bean == null) {
            return;
        }
        DraftRes res = new DraftRes();
        res.draftsBean = bean;
        res.title = title;
        res.duration = 0;
        res.path = draftPath;

        EditBean mediaBean = new EditBean();
        mediaBean.title = title;
        mediaBean.updateTime = System.currentTimeMillis();
        mediaBean.duration = 0;
        mediaBean.pathCover = "";
        mediaBean.path = draftPath;
        mediaBean.ratio = 0;
        mediaBean.type = EditBean.TYPE_DRAFT;
        if (id < 0) {
            res.id = DbHelper.getDraftDbHelper().insert(mediaBean);
        } else {
            res.id = id;
        }
        draftId = res.id;
        this.draftPath = res.path;
        draftTitle = res.title;
        try {
            resultQueue.put(res);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        RxBusHelper.post(2);
    }


    private void writeDraftFile(DraftsBean bean, File file) {
        String json = GsonUtils.toJson(bean);
        FileUtils.writeString(json, file);
    }

    /**
     * One queue item: either a draft to write or, when end is set, the stop signal for the writer
     * thread.
     */
    class DraftRes {
        String title;
        public DraftsBean draftsBean;
        boolean end;
        long duration;
        long id;
        String path;

    }
}
