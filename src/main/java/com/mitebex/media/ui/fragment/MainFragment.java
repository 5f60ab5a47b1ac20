/*
 * Home screen that holds entry buttons for the cutting and music activities and a list with three
 * tabs (works, drafts, music) of EditBean records, each tab read from its own DbHelper table.
 * tabSelect marks one tab and then runs all three refresh methods: the selected tab loads its full
 * list into the one shared adapter, and the other two only update their count labels. Integer
 * codes received over RxBus reload a tab or reset a count, and code 2 puts off the draft reload
 * until the next onResume. Tapping an item opens a viewer, the video editor with a restored draft,
 * or the music result screen, chosen by editBean.type.
 */
package com.mitebex.media.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.DraftsHelper;
import com.mitebex.media.ui.activity.cut.MusicEditSelectActivity;
import com.mitebex.media.ui.activity.cut.MusicEditorOverActivity;
import com.mitebex.media.ui.activity.cut.MusicStuckSelectActivity;
import com.mitebex.media.ui.activity.cut.MusicVideoSelectActivity;
import com.mitebex.media.ui.activity.cut.VideoEditActivity;
import com.mitebex.media.ui.activity.cut.VideoPhotoVideoSelectActivity;
import com.mitebex.media.ui.activity.cut.ViewVideoActivity;
import com.mitebex.media.ui.adapter.VideoWorkDraftAdapter;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.http.rx.RxBusCallback;
import com.syrifen.liblibrary.http.rx.RxBusInit;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.lib.pay.um.MobclickHelper;

import java.util.List;

@BindLayout(R.layout.fragment_main)
public class MainFragment extends BaseFragment implements OnItemClickListener<EditBean> {

    private View rlWork;
    private View rlDraft;
    private View rlMusic;
    private View vWorkLine;
    private TextView tvWorkCount;
    private TextView tvDraftCount;
    private View vDraftLine;
    private View vMusicLine;
    private TextView tvMusicCount;
    private RecyclerView rlWorkDraft;
    private VideoWorkDraftAdapter workDraftAdapter;
    private View tvEmtyDes;

    /**
     * Replaces the adapter's list only while the draft tab is selected; otherwise it runs count()
     * and updates just the label, e.g. with works selected the list keeps the works and the draft
     * label shows the table's count.
     */
    private void refreshDraftSize() {
        if (rlDraft.isSelected()) {
            List<EditBean> draft = DbHelper.getDraftDbHelper().queryAll();
            // Drafts are listed without multi-select, whereas works and music turn it on.
            workDraftAdapter.setMultiSelect(false);
            if (draft.isEmpty()) {
                tvEmtyDes.setVisibility(View.VISIBLE);
            } else {
                tvEmtyDes.setVisibility(View.GONE);
            }
            // All three tabs share this adapter, so the list shows whichever tab last refreshed
            // while it was selected.
            workDraftAdapter.setData(draft);
            rlWorkDraft.scrollToPosition(0);
            tvDraftCount.setText(String.valueOf(draft.size()));
        } else {
            int size = DbHelper.getDraftDbHelper().count();
            tvDraftCount.setText(String.valueOf(size));
        }
    }

    private void refreshMusicSize() {
        if (rlMusic.isSelected()) {
            List<EditBean> music = DbHelper.getMusicDbHelper().queryAll();
            workDraftAdapter.setMultiSelect(true);
            if (music.isEmpty()) {
                tvEmtyDes.setVisibility(View.VISIBLE);
            } else {
                tvEmtyDes.setVisibility(View.GONE);
            }
            workDraftAdapter.setData(music);
            rlWorkDraft.scrollToPosition(0);
            tvMusicCount.setText(String.valueOf(music.size()));
        } else {
            int size = DbHelper.getMusicDbHelper().count();
            tvMusicCount.setText(String.valueOf(size));
        }
    }

    private void refreshWorkSize() {
        if (rlWork.isSelected()) {
            List<EditBean> alls = DbHelper.getEditDbHelper().queryAll();
            workDraftAdapter.setMultiSelect(true);
            if (alls.isEmpty()) {
                tvEmtyDes.setVisibility(View.VISIBLE);
            } else {
                tvEmtyDes.setVisibility(View.GONE);
            }
            workDraftAdapter.setData(alls);
            rlWorkDraft.scrollToPosition(0);
            tvWorkCount.setText(String.valueOf(alls.size()));
        } else {
            int size = DbHelper.getEditDbHelper().count();
            tvWorkCount.setText(String.valueOf(size));
        }
    }

    /**
     * i is a clicked view id; the selection flags are set before the refresh calls because each
     * refresh method reads isSelected to decide between loading the list and counting.
     */
    private void tabSelect(int i) {
        rlWork.setSelected(i == R.id.rlWork);
        rlDraft.setSelected(i == R.id.rlDraft);
        rlMusic.setSelected(i == R.id.rlMusic);
        vWorkLine.setVisibility(i == R.id.rlWork ? View.VISIBLE : View.GONE);
        vDraftLine.setVisibility(i == R.id.rlDraft ? View.VISIBLE : View.GONE);
        vMusicLine.setVisibility(i == R.id.rlMusic ? View.VISIBLE : View.GONE);
        // All three run on every tab change, so each switch queries all three tables: one full
        // load and two counts.
        refreshWorkSize();
        refreshDraftSize();
        refreshMusicSize();
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.rlMainCut);
        setOnClickListener(R.id.rlMusicCd);
        setOnClickListener(rlWork);
        setOnClickListener(rlDraft);
        setOnClickListener(rlMusic);
        setOnClickListener(R.id.llOneyCut);
        setOnClickListener(R.id.flMusicTu);
        setOnClickListener(R.id.flMusicCut);
    }

    @Override
    protected void initView() {
        rlWork = findViewById(R.id.rlWork);
        rlDraft = findViewById(R.id.rlDraft);
        rlMusic = findViewById(R.id.rlMusic);
        tvWorkCount = findViewById(R.id.tvWorkCount);
        vWorkLine = findViewById(R.id.vWorkLine);
        tvDraftCount = findViewById(R.id.tvDraftCount);
        vDraftLine = findViewById(R.id.vDraftLine);
        vMusicLine = findViewById(R.id.vMusicLine);
        tvMusicCount = findViewById(R.id.tvMusicCount);
        tvEmtyDes = findViewById(R.id.tvEmtyDes);
        rlWorkDraft = findViewById(R.id.rlWorkDraft);
        rlWorkDraft.setLayoutManager(new LinearLayoutManager(mContext));
        workDraftAdapter = new VideoWorkDraftAdapter(mContext, this);
        rlWorkDraft.setAdapter(workDraftAdapter);
        // Subscribes to Integer events tied to this fragment. Code 1 reloads works and 5 reloads
        // music (each only counts when its tab is not selected), and 2 marks drafts for reload on
        // resume. Codes 3, 4 and 6 copy the adapter's current size into the works, draft and music
        // labels without querying the database.
        new RxBusInit<>(Integer.class, this, new RxBusCallback<Integer>() {
            @Override
            public void onReceive(Integer code) {
                switch (code) {
                    case 1:
                        refreshWorkSize();
                        break;
                    case 2:
                        neadRefreshDraft = true;
                        break;
                    case 3:
                        // The adapter size matches the works count only while the works tab is the
                        // one loaded into the adapter.
                        tvWorkCount.setText(String.valueOf(workDraftAdapter.getData().size()));
                        break;
                    case 4:
                        tvDraftCount.setText(String.valueOf(workDraftAdapter.getData().size()));
                        break;
                    case 5:
                        refreshMusicSize();
                        break;
                    case 6:
                        tvMusicCount.setText(String.valueOf(workDraftAdapter.getData().size()));
                        break;
                }
                // For these three codes no refresh method runs, so the empty hint is set here from
                // the adapter's current list.
                if (code == 3 || code == 4 || code == 6) {
                    if (workDraftAdapter.getData().isEmpty()) {
                        tvEmtyDes.setVisibility(View.VISIBLE);
                    } else {
                        tvEmtyDes.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlDraft:
            case R.id.rlMusic:
            case R.id.rlWork:
                tabSelect(v.getId());
                break;
            case R.id.rlMainCut:
                // Each entry logs an event name through MobclickHelper before starting its
                // activity.
                MobclickHelper.onEvent(mContext, "MainFragment_video_cut");
                UiHelper.with(this)
                        .putExtra("visitMethod", 1001)
                        .startActivity(VideoPhotoVideoSelectActivity.class);
                break;
            case R.id.llOneyCut:
                MobclickHelper.onEvent(mContext, "MainFragment_video_cut_only");
                // This entry opens the same picker as rlMainCut, but passes mediaType 2 and
                // visitMethod 1600 instead of visitMethod 1001.
                UiHelper.with(this)
                        .putExtra("mediaType", 2)
                        .putExtra("visitMethod", 1600)
                        .startActivity(VideoPhotoVideoSelectActivity.class);
                break;
            case R.id.flMusicCut:
                MobclickHelper.onEvent(mContext, "MainFragment_music_cut");
                UiHelper.with(this).startActivity(MusicEditSelectActivity.class);
                break;
            case R.id.flMusicTu:
                MobclickHelper.onEvent(mContext, "MainFragment_music_tq");
                UiHelper.with(this)
                        .setRequestCode(100)
                        .putExtra("type", 1601)
                        .startActivity(MusicVideoSelectActivity.class);
                break;
            case R.id.rlMusicCd:
                UiHelper.with(this).startActivity(MusicStuckSelectActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so later resumes skip it until another code 2
        // arrives.
        if (neadRefreshDraft) {
            neadRefreshDraft = false;
            refreshDraftSize();
        }
    }

    /**
     * Set by bus code 2 and read in onResume.
     */
    private boolean neadRefreshDraft = false;

    @Override
    public void itemClick(EditBean editBean, int i, View view, RvBaseAdapter rvBaseAdapter) {
        // Types 1 and 4 open ViewVideoActivity with the item's path, 2 restores a draft, and 3 and
        // 5 open MusicEditorOverActivity; any other type does nothing.
        switch (editBean.type) {
            case 1:
            case 4:
                UiHelper.with(this).putExtra("path", editBean.path).startActivity(ViewVideoActivity.class);
                break;
            case 2:
                try {
                    // The editor opens only when restoreDraft returns true; any exception from
                    // restoring shows a toast instead and opens nothing.
                    boolean isReCut = DraftsHelper.restoreDraft(editBean);
                    if (isReCut) {
                        UiHelper.with(this).startActivity(VideoEditActivity.class, "draft");
                    }
                } catch (Exception e) {
                    ToastUtils.show("草稿已损坏");
                }
                break;
            case 3:
            case 5:
                UiHelper.with(this).putExtra("path", editBean.path).startActivity(MusicEditorOverActivity.class);
                break;
        }
    }

    @Override
    protected void initData() {
        // The first data load selects the works tab, which fills the list with works and sets all
        // three counts.
        tabSelect(R.id.rlWork);
    }
}
