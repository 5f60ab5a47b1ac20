/*
 * Picks a transition for one clip from tabbed groups and sets its duration, previewing about a
 * second either side of the point the timeline reports for it. initView asks the asset manager to
 * search reserved assets and builds a horizontal list whose taps call startTransition. It also
 * parses an inline JSON catalog into TransBean groups, adding one tab per group with the group as
 * its tag. initData reads the clip at the "selectPosition" argument, selects the tab holding its
 * current transition, fills and marks the list, and sets the duration label and seek bar. Dragging
 * the seek bar changes only the duration and replays the preview; OK closes the panel.
 */
package com.mitebex.media.ui.fragment.cut;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.TransBean;
import com.mitebex.media.helper.TransHelper;
import com.mitebex.media.ui.adapter.VideoTransAdapter;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.utils.GsonUtils;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.FilterItem;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.dataInfo.TransitionInfo;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.assets.NvAssetManager;

import java.util.List;
import java.util.Objects;

@BindLayout(R.layout.fragment_new_video_transition)
public class VideoNewTransitionFragment extends BaseVideoFragment {

    private TabLayout tabTrans;
    private VideoTransAdapter videoTransAdapter;
    private int selectPosition;
    /**
     * Groups parsed in initView; initData reads from it, so it must be filled first.
     */
    private List<TransBean> transBeanList;
    private SeekBar sb_video_trans;
    private TextView tvQd;
    private View llQiangDu;

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableOk);
        sb_video_trans.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ten progress steps make one level, and each level adds 100,000 units to a
                // 500,000 base. Progress 50 gives level 5 and 1,000,000 (one second); progress 37
                // gives level 3 and 800,000.
                int processLevel = seekBar.getProgress() / 10;
                ClipInfo clipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
                // A missing clip leaves the transition unchanged and plays nothing.
                if (clipInfo == null) return;
                clipInfo.getTransitionInfo().setTransTime(processLevel*100000 + 500000);
                // applyTransition returns a timeline position that anchors the preview window. The
                // window spans one second either side of it and is clipped to 0 and to the
                // timeline duration.
                long finalStart = TimelineUtil2.applyTransition(mTimeline, clipInfo);
                long start = finalStart - 1000000;
                long end = finalStart + 1000000;
                if (start < 0) start = 0;
                if (end > mTimeline.getDuration()) end = mTimeline.getDuration();
                startPlay(start, end, false);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int processLevel, boolean fromUser) {
                if (fromUser) {
                    // Uses the same stepping as the stored time: processLevel/10 is integer
                    // division, so progress 37 shows 0.8s. Only user drags update the label here;
                    // programmatic changes set the text directly.
                    float seconds = processLevel/10 * 1.0f / 10 + 0.5f;
                    String format = String.format("%.1f", seconds);
                    tvQd.setText(format + "s");
                }
            }
        });

        tabTrans.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab carries its group as the tag set in initView, and the list is swapped
                // to that group's items.
                TransBean transBean = (TransBean) tab.getTag();
                if(transBean!=null) {
                    videoTransAdapter.setData(transBean.getData());
                }
            }

        });
    }

    /**
     * Applies the tapped transition with its duration reset to one second. An empty id hides the
     * duration row and, after applying, only seeks to the window start instead of playing.
     */
    private void startTransition(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            llQiangDu.setVisibility(View.GONE);
        } else {
            llQiangDu.setVisibility(View.VISIBLE);
        }

        // Progress 50 maps to 1,000,000 units, matching the 1s label and the trans time set below.
        sb_video_trans.setProgress(50);
        tvQd.setText("1s");
        ClipInfo clipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
        if (clipInfo == null) return;
        int transitionMode = FilterItem.FILTERMODE_PACKAGE;

        // Ids listed in TransHelper.transitionIds are set as built-in; every other id, an empty
        // one included, is set as a package transition.
        if (TransHelper.transitionIds.contains(itemId)) {
            transitionMode = FilterItem.FILTERMODE_BUILTIN;
        }
        clipInfo.getTransitionInfo().setTransitionId(itemId);
        clipInfo.getTransitionInfo().setTransTime(1000000);

        if (transitionMode == FilterItem.FILTERMODE_PACKAGE) {
            clipInfo.getTransitionInfo().setTransitionMode(TransitionInfo.TRANSITIONMODE_PACKAGE);
        } else {
            clipInfo.getTransitionInfo().setTransitionMode(TransitionInfo.TRANSITIONMODE_BUILTIN);
        }
        long finalStart = TimelineUtil2.applyTransition(mTimeline, clipInfo);
        long start = finalStart -  1000000;
        long end = finalStart + 1000000;
        // Window example: an anchor at 500,000 gives a start of -500,000, clamped to 0, and an end
        // of 1,500,000 unless the timeline is shorter.
        if (start < 0) start = 0;
        if (end > mTimeline.getDuration()) end = mTimeline.getDuration();
        if (TextUtils.isEmpty(itemId)){
            seekTimeline(start, 0);
        }else {
            startPlay(start, end, false);
        }
    }

    @Override
    protected void initData() {
        selectPosition = 0;
        if (getArguments() != null) {
            selectPosition = getArguments().getInt("selectPosition", 0);
        }
        ClipInfo clipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
        String transitionId = clipInfo.getTransitionInfo().getTransitionId();
        // Index of the tab to select. It stays 0 when the clip has no transition, when its id is
        // not in the catalog, or when it lies in the first group.
        int select = 0;

        TransBean selectTransBean = transBeanList.get(select);
        if (!TextUtils.isEmpty(transitionId)) {
            for (int i = 0; i < transBeanList.size(); i++) {
                for (TransBean.DataBean dataBean : transBeanList.get(i).getData()) {
                    if (TextUtils.equals(dataBean.getId(), transitionId)) {
                        select = i;
                        // This break leaves only the item loop; the check below then stops the
                        // group loop once a later group has matched.
                        break;
                    }
                }
                if (select != 0) {
                    selectTransBean = transBeanList.get(i);
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(transitionId)) {
            llQiangDu.setVisibility(View.GONE);
            tvQd.setText("1s");
            sb_video_trans.setProgress(50);
        } else {
            llQiangDu.setVisibility(View.VISIBLE);
            float transTime = clipInfo.getTransitionInfo().getTransTime();
            float time =  transTime * 1.0f / 1000000;
            String format = String.format("%.1f", time);
            tvQd.setText(format + "s");
            // Inverse of the seek bar mapping: 1.0 s gives (1.0 - 0.5) * 100 = 50, and 0.8 s gives
            // 30.
            sb_video_trans.setProgress((int) ((time - 0.5) * 100));
        }
        //设置默认值
        Objects.requireNonNull(tabTrans.getTabAt(select)).select();
        if (selectTransBean != null) {
            videoTransAdapter.setData(selectTransBean.getData());
        }
        // Marks the item whose id matches the clip's transition in the list just filled.
        videoTransAdapter.selectById(transitionId);
    }

    @Override
    protected void initView() {
        NvAssetManager.getInstance().searchReservedAssets(5, "trans");
        sb_video_trans = findViewById(R.id.sb_video_trans);
        llQiangDu = findViewById(R.id.llQiangDu);
        tabTrans = findViewById(R.id.tabTrans);
        tvQd = findViewById(R.id.tvQd);


        RecyclerView rvTrans = findViewById(R.id.rvTrans);
        rvTrans.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Tapping an item applies it at once through startTransition, with no separate confirm
        // step.
        videoTransAdapter = new VideoTransAdapter(mContext, new OnItemClickListener<TransBean.DataBean>() {
            @Override
            public void itemClick(TransBean.DataBean transitionInfo, int pos, View itemView, RvBaseAdapter adapter) {
               startTransition(transitionInfo.getId());
            }
        });
        rvTrans.setAdapter(videoTransAdapter);


        String json = "[\n" +
                "  {\n" +
                "    \"name\": \"基础转场\",\n" +
                "    \"data\": [\n" +
                "      {\n" +
                "        \"id\": \"FCC6384D-1459-4C44-B05F-496AFC472A83\",\n" +
                "        \"name\": \"下移\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": \"54C93F85-C026-4EBE-80CD-F51C31D5E07D\",\n" +
                "        \"name\": \"上移\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": \"641DC0DC-FDF9-4DF7-A268-C5F5B0E3293E\",\n" +
                "        \"name\": \"右移\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": \"0F241EB7-BD8C-491F-BC46-8776FEDA4C97\",\n" +
                "        \"name\": \"左移\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"name\": \"运镜转场\",\n" +
                "    \"data\": [\n" +
                "      {\n" +
                "        \"id\": \"71EB679A-4B0F-4218-8F38-1B4BCBD48266\",\n" +
                "        \"name\": \"顺时针旋转\"\n" +
                "      },{\n" +
                "        \"id\": \"EB2B0E57-C3BF-4361-802A-90620C5CCEDE\",\n" +
                "        \"name\": \"逆时针旋转\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": \"C94516F7-0380-430E-AADC-83D9ED386790\",\n" +
                "        \"name\": \"放大\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": \"9CA48E0E-9523-4408-BEEA-DCCF7B5A4024\",\n" +
                "        \"name\": \"缩小\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": \"4C66FD8A-CBA6-4895-8470-4D565EA57DD2\",\n" +
                "        \"name\": \"快门\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": \"1E7BD4FB-016E-41F7-97F9-9D1D1686C5E7\",\n" +
                "        \"name\": \"圆扇\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"name\": \"特效转场\",\n" +
                "    \"data\": [\n" +
                "      {\n" +
                "        \"id\": \"A26CD44D-3AA9-4AD3-9926-AFDD405CD0E9\",\n" +
                "        \"name\": \"老电视\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": \"D256C746-16A5-41AB-B01F-284A92F50E3A\",\n" +
                "        \"name\": \"扭动\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": \"A459DC49-B9E7-4190-A614-B8DBD1D1AFF9\",\n" +
                "        \"name\": \"色差故障\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": \"FFD63929-3B8E-4A3B-9327-BD569EC39618\",\n" +
                "        \"name\": \"故障\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": \"9FFBDDB6-8C5C-4D58-AA6C-585FCE15CE1D\",\n" +
                "        \"name\": \"扩散\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": \"Page Curl\",\n" +
                "        \"name\": \"翻书1\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": \"8298527D-C479-4A14-B363-BE0528397E2E\",\n" +
                "        \"name\": \"翻书2\"\n" +
                "      }\n" +
                "    ]\n" +
                "  }\n" +
                "]";

        // Tab order follows the group order in the JSON, and the index found in initData refers to
        // that same order.
        transBeanList = GsonUtils.jsonToList(json, TransBean.class);
        for (TransBean transBean : transBeanList) {
            tabTrans.addTab(tabTrans.newTab().setText(transBean.getName()).setTag(transBean));
        }
    }

    @Override
    public void onClick(View v) {

        // The base class handles the click first; OK then hides this panel.
        super.onClick(v);
        if (v.getId() == R.id.ivFilterTableOk) {
            hidFunsFragment(getClass());
        }
    }
}
