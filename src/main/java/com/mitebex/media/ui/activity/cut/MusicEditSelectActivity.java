/*
 * Loads local audio files, drops very short ones, and lists them for a text filter and
 * multi-selection. The "intoType" extra picks the flow. With 0 the screen opens in browse mode,
 * and its merge button switches the adapter into selection mode; confirming needs two or more
 * items, stores them as merge data and returns to browsing. With any other value the screen opens
 * straight in selection mode; confirming needs at least one item, stores the items as select data
 * and finishes with a result. Confirmed items are cloned and coloured before they go to the
 * MusicTimelineData singleton; initData uses the views found in initView, and search always
 * filters mData rather than the list currently shown.
 */
package com.mitebex.media.ui.activity.cut;

import android.Manifest;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.ui.adapter.MusciEditSelectAdapter;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.click.LibTextWatcher;
import com.syrifen.liblibrary.helper.soft.SoftInputHelper;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.Utils;
import com.syrifen.liblibrary.utils.media.AudioUtils;
import com.syrifen.liblibrary.utils.media.LocalAudioCallback;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.nv.sdk.dataInfo.MusicTimelineData;

import java.util.ArrayList;
import java.util.List;

/**
 * 制作音乐：本地音乐 混合编辑
 */
@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_music_edit_select)
@BindPermissionManifest({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
public class MusicEditSelectActivity extends BaseActivity {
    // Every loaded audio item that passed the length check; initMedia refills it, and search reads
    // it but never changes it.
    private ArrayList<MusicInfo> mData = new ArrayList<>();
    private EditText mEtSearch;
    private RecyclerView mRvMusic;
    private MusciEditSelectAdapter editSelectAdapter;
    private View ll_button;
    private View tv_cancel;
    private View tv_ok;
    // 0 means browse mode with the button bar, where back first leaves selection mode; any other
    // value starts in selection mode and ends the screen on confirm.
    private int intoType = 0;
    // Read only in onResume, where true triggers one reload and is reset first.
    private boolean neadRefresh = false;

    // Works on the clone of each item and assigns one of three background colours by position in
    // the list: indexes 0, 3, 6 take the first, 1, 4 the second, 2, 5 the third, so neighbouring
    // items differ.
    private ArrayList<MusicInfo> getCloneColorInfo(List<MusicInfo> selectedList) {
        ArrayList<MusicInfo> selectClone = new ArrayList<>();
        int index = 0;
        for (MusicInfo musicInfo : selectedList) {
            musicInfo = musicInfo.clone();
            if (index % 3 == 0) {
                musicInfo.setBackColor("#2da2b4");
            } else if (index % 3 == 1) {
                musicInfo.setBackColor("#f3a23a");
            } else {
                musicInfo.setBackColor("#a63faa");
            }
            selectClone.add(musicInfo);
            index++;
        }
        return selectClone;
    }

    private void initMedia() {
        // The loading view shown here is dismissed only inside the callback.
        getLoading().show(null);
        AudioUtils.loadLocalAudio(this, new LocalAudioCallback() {
            @Override
            public void onAudioLoaded(List<MusicInfo> audiosList) {
                getLoading().dismiss(null);
                // Clearing first keeps a reload from duplicating entries.
                mData.clear();
                for (MusicInfo mu : audiosList) {
                    // Items whose getDuration is under 1000 are left out: 999 is dropped, 1000 is
                    // kept.
                    if (mu.getDuration() < 1000) {
                        continue;
                    }
                    mData.add(mu);
                }
                // The adapter shows the full list here; a query typed earlier is not reapplied.
                editSelectAdapter.setData(mData);
            }
        });
    }

    @Override
    protected void initClick() {
        mEtSearch.addTextChangedListener(new LibTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the filter on the trimmed text, so the list follows the field
                // as the user types.
                search(mEtSearch.getText().toString().trim());
            }
        });

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the next action is handled: it hides the keyboard, and returning true
                // consumes the event; other actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    SoftInputHelper.hideSoftInput(mEtSearch);
                    return true;
                }

                return false;
            }
        });
        setOnClickListener(R.id.iv_back);
        setOnClickListener(R.id.tv_merge);
        setOnClickListener(R.id.tv_video_music);
        setOnClickListener(tv_cancel);
        setOnClickListener(tv_ok);

    }


    // An item matches when its title or artist contains the key either as typed or ignoring case;
    // for key "love", a title "LOVE Song" fails the first test but passes the lower-cased one.
    // Empty titles or artists never match, and an empty key matches every item that has a title or
    // artist. With no match a toast is shown and the adapter keeps its previous list.
    private void search(String key) {
        List<MusicInfo> resultList = new ArrayList<>();
        String lowerKey = key.toLowerCase();
        for (MusicInfo musicInfo : mData) {
            String lowerTitle = "";
            String lowerArtist = "";
            if (!Utils.isEmpty(musicInfo.getTitle())) {
                lowerTitle = musicInfo.getTitle().toLowerCase();
            }
            if (!Utils.isEmpty(musicInfo.getArtist())) {
                lowerArtist = musicInfo.getArtist().toLowerCase();
            }
            if ((!Utils.isEmpty(musicInfo.getTitle()) && musicInfo.getTitle().contains(key))
                    || (!Utils.isEmpty(musicInfo.getArtist()) && musicInfo.getArtist().contains(key))
                    || (!Utils.isEmpty(lowerTitle) && lowerTitle.contains(lowerKey))
                    || (!Utils.isEmpty(lowerArtist) && lowerArtist.contains(lowerKey))) {
                resultList.add(musicInfo);
            }
        }
        if (resultList.isEmpty()) {
            ToastUtils.show("未搜索到相关音乐！");
        } else {
            editSelectAdapter.setData(resultList);
        }
    }

    @Override
    protected void initData() {
        intoType = getIntent().getIntExtra("intoType", 0);
        mEtSearch.setHorizontallyScrolling(true);
        // Starts with no data; rows appear once initMedia's callback calls setData.
        editSelectAdapter = new MusciEditSelectAdapter(this, null);
        mRvMusic.setLayoutManager(new LinearLayoutManager(this));
        mRvMusic.setAdapter(editSelectAdapter);
        // A non-zero intoType skips the browse state: the button bar is hidden and cancel and
        // confirm are shown from the start.
        if (intoType != 0) {
            ll_button.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.VISIBLE);
            tv_ok.setVisibility(View.VISIBLE);
            editSelectAdapter.setEditMode(true);
        }
        initMedia();
    }

    @Override
    protected void initView() {
        mEtSearch = findViewById(R.id.et_search);
        mRvMusic = findViewById(R.id.rv_music);
        ll_button = findViewById(R.id.ll_button);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_ok = findViewById(R.id.tv_ok);
    }


    @Override
    public void onBackPressed() {
        // In browse mode, back only leaves selection mode when cancel is showing, restoring the
        // button bar; otherwise, or for any other intoType, the screen closes.
        if (intoType == 0) {
            if (tv_cancel.getVisibility() == View.VISIBLE) {
                ll_button.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.GONE);
                tv_ok.setVisibility(View.GONE);
                editSelectAdapter.setEditMode(false);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Mirrors onBackPressed so both back paths behave alike.
                if (intoType == 0) {
                    if (tv_cancel.getVisibility() == View.VISIBLE) {
                        ll_button.setVisibility(View.VISIBLE);
                        tv_cancel.setVisibility(View.GONE);
                        tv_ok.setVisibility(View.GONE);
                        editSelectAdapter.setEditMode(false);
                        return;
                    }
                }
                finish();
                break;
            case R.id.tv_merge:
                ll_button.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.VISIBLE);
                tv_ok.setVisibility(View.VISIBLE);
                editSelectAdapter.setEditMode(true);
                break;
            case R.id.tv_video_music:
                // Opens the video-based music picker, passing type 1601.
                UiHelper.with(this).putExtra("type", 1601)
                        .startActivity(MusicVideoSelectActivity.class);
                break;
            case R.id.tv_cancel:
                ll_button.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.GONE);
                tv_ok.setVisibility(View.GONE);
                editSelectAdapter.setEditMode(false);
                break;
            case R.id.tv_ok:
                List<MusicInfo> selectedList = editSelectAdapter.getSelectedList();
                // In browse mode, fewer than two selected items do nothing and the screen stays in
                // selection mode; a valid choice is stored as merge data and the screen returns to
                // browsing.
                if (intoType == 0) {
                    if (selectedList.size() < 2) {
                        return;
                    }
                    ArrayList<MusicInfo> selectClone = getCloneColorInfo(selectedList);
                    MusicTimelineData.getInstance().setMergeData(selectClone);
                    ll_button.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.GONE);
                    tv_ok.setVisibility(View.GONE);
                    editSelectAdapter.setEditMode(false);
                } else {
                    // With no selection the tap is ignored; otherwise the items go to the
                    // singleton as select data and UiHelper finishes the screen with a result.
                    if (selectedList.isEmpty()) {
                        return;
                    }
                    ArrayList<MusicInfo> selectClone = getCloneColorInfo(selectedList);
                    MusicTimelineData.getInstance().setSelectData(selectClone);
                    UiHelper.with(this)
                            .andFinish()
                            .setResult();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (neadRefresh) {
            neadRefresh = false;
            initMedia();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
