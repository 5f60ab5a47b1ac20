/*
 * Lets the user pick a sound effect for one music or recorded-audio item from a three-column grid.
 * initData finds the item in TimelineData from the "selectPosition" and "audioType" arguments,
 * works out its play window, keeps its current effect id, highlights the matching grid entry and
 * seeks to the item's start. Tapping an entry writes that id to the item, applies it to the
 * timeline and plays the window from its start. A back press puts the kept id back on the item;
 * the OK button only closes. initData reads the adapter that initView creates, so initView must
 * run first.
 */
package com.mitebex.media.ui.fragment.cut;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.bean.RecordFxListItem;
import com.mitebex.media.helper.MusicHelper;
import com.mitebex.media.ui.adapter.RecordFxAdapter;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

/**
 * Uses the same argument rules and window logic as the volume fragment.
 */
@BindLayout(R.layout.fragment_new_audio_whine)
public class VideoNewAudioWhineFragment extends BaseVideoFragment {
    private RecyclerView rv_record_special;
    private BaseInfo mSelectAudioInfo;
    private long playStart;
    private long playEnd;
    private RecordFxAdapter recordFxAdapter;
    /**
     * Effect id read in initData and written back by canOnBackPressed, so a back press undoes grid
     * picks on the item object.
     */
    private String mFxId;

    @Override
    public boolean canOnBackPressed() {
        // Only the item's field is set here; the timeline is not updated again.
        mSelectAudioInfo.setFxID(mFxId);
        return super.canOnBackPressed();
    }

    @Override
    protected void initData() {
        int selectPosition = 0;
        int audioType = 0;
        if (getArguments() != null) {
            selectPosition = getArguments().getInt("selectPosition", 0);
            audioType = getArguments().getInt("audioType", 2);
        }

        // Type 2 reads the music list and type 1 reads the recordings; without arguments the type
        // is 0 and the fragment hides itself.
        if (audioType == 2) {
            mSelectAudioInfo = TimelineData.instance().getMusicData().get(selectPosition);
        } else if (audioType == 1) {
            mSelectAudioInfo = TimelineData.instance().getRecordAudioData().get(selectPosition);
        }

        if (mSelectAudioInfo == null) {
            hidFunsFragment(getClass());
            return;
        }

        playStart = mSelectAudioInfo.getInPoint();
        // The window runs from the in point for the trimmed length, capped at the timeline
        // duration.
        playEnd = mSelectAudioInfo.getInPoint() + (mSelectAudioInfo.getTrimOut() - mSelectAudioInfo.getTrimIn());
        if (playEnd >= mTimeline.getDuration()) {
            //修正播放时间
            playEnd = mTimeline.getDuration();
        }

        mFxId = mSelectAudioInfo.getFxID();
        // Linear search that selects the first entry with an equal id; TextUtils.equals treats two
        // nulls as equal, and with no match the adapter's selection is left as it was.
        for (int i = 0; i < recordFxAdapter.getData().size(); i++) {
            RecordFxListItem recordFxListItem = recordFxAdapter.getData().get(i);
            if (TextUtils.equals(recordFxListItem.fxID, mFxId)) {
                recordFxAdapter.setSelectedPosition(i);
                rv_record_special.smoothScrollToPosition(i);
                break;
            }
        }

        // Moves the playhead to the item's start so the first preview begins there.
        seekTimeline(playStart, 0);
    }

    @Override
    protected void initView() {
        rv_record_special = findViewById(R.id.rv_record_special);
        rv_record_special.setLayoutManager(new GridLayoutManager(mContext, 3));
        recordFxAdapter = new RecordFxAdapter(mContext, new OnItemClickListener<RecordFxListItem>() {
            @Override
            public void itemClick(RecordFxListItem model, int position, View view, RvBaseAdapter adapter) {
                // Each tap stores the id, rebuilds that item's effect on the timeline and replays
                // the whole window from playStart.
                mSelectAudioInfo.setFxID(model.fxID);
                if (mSelectAudioInfo instanceof RecordAudioInfo) {
                    TimelineUtil2.updateRecordAudioFx(mTimeline, (RecordAudioInfo) mSelectAudioInfo);
                } else if (mSelectAudioInfo instanceof MusicInfo) {
                    TimelineUtil2.updateMusicFx(mTimeline, (MusicInfo) mSelectAudioInfo);
                }
                startPlay(playStart, playEnd, false);
            }
        });
        rv_record_special.setAdapter(recordFxAdapter);
        // The list is filled here, before initData looks for the current effect in it.
        recordFxAdapter.setData(MusicHelper.getRecordFxList());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivFilterTableOk) {
            hidFunsFragment(getClass());
        }
    }

    @Override
    public boolean toPlay() {
        if (isPlay()) {
            stopEngine();
        } else {
            long currentPosition = TimelineUtil2.getCurrentPosition(mTimeline);
            // Resumes from the playhead only if it is in the window and more than 40,000 before
            // its end; otherwise it plays from playStart.
            if (currentPosition < playEnd - 40 * 1000
                    && currentPosition >= playStart) {
                startPlay(currentPosition, playEnd);
            } else {
                startPlay(playStart, playEnd);
            }
        }
        return true;
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableOk);
    }
}
