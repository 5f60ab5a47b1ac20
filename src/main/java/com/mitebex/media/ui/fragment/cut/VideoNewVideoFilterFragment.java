/*
 * Lets the user pick a colour filter for one clip of the shared TimelineData, tune its strength,
 * and preview only that clip. initView builds two horizontal lists from an embedded JSON
 * catalogue: groups on top, and the filters of the chosen group below. initData then reads the
 * "selectPosition" argument, finds the clip, and preselects the entry whose id equals the clip's
 * current fx id. Choosing a filter writes mode, id and an intensity of 1.0 into the clip's
 * VideoClipFxInfo and applies it to mTimeline, while the seek bar rewrites only the intensity.
 * toPlay and videoTimeInfoChange together keep playback inside the clip's start and end times.
 */
package com.mitebex.media.ui.fragment.cut;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.FilterBean;
import com.mitebex.media.ui.activity.cut.base.VideoTimeInfo;
import com.mitebex.media.ui.adapter.VideoFilterDataAdapter;
import com.mitebex.media.ui.adapter.VideoFilterTitleAdapter;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.utils.GsonUtils;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.dataInfo.VideoClipFxInfo;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.assets.NvAssetManager;

import java.util.List;

/**
 * 视频滤镜
 */
@BindLayout(R.layout.fragment_new_funs_filter)
public class VideoNewVideoFilterFragment extends BaseVideoFragment {
    private RecyclerView rc_filter_title, rc_filter_data;
    private VideoFilterTitleAdapter titleAdapter;
    private VideoFilterDataAdapter filterAdapter;
    /**
     * Two values from TimelineUtil2.getClipStartEndTime for the selected clip: index 0 is the
     * start and index 1 the end. Both playback methods compare the current position against them.
     */
    private long[] startEndTime;//播放的开始和结束的位置
    /**
     * Index into TimelineData's clip list, read from the "selectPosition" argument in initData and
     * used again on every intensity or filter change.
     */
    private int selectPosition;//clipinfo对象在第几个
    private SeekBar sb_filter_strong;
    private View ll_filter_strong;
    private TextView tvQd;

    @Override
    protected void initClick() {
        setOnClickListener(R.id.fl_no_filter);
        setOnClickListener(R.id.ivFilterTableOk);
        sb_filter_strong.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user write to the timeline. The setProgress call in
                // setSeekFilterProcess also reaches this listener, with fromUser false, and must
                // not reapply the effect.
                if (fromUser) {
                    tvQd.setText(progress + "%");
                    // Turns the bar's percent into a 0–1 intensity: progress 75 gives 0.75f and
                    // the label "75%".
                    float intensity = progress / 100f;
                    ClipInfo curClipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
                    if (curClipInfo == null) {
                        return;
                    }
                    VideoClipFxInfo videoClipFxInfo = curClipInfo.getVideoClipFxInfo();
                    videoClipFxInfo.setFxIntensity(intensity);
                    TimelineUtil2.applyClipFxIntensity(mTimeline, curClipInfo);
                    // Seeks to where the timeline already is, so the displayed frame is rendered
                    // again with the new intensity.
                    seekTimeline(getTimelineCurrentPosition(), 0);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Relies on initView having run first, since it reads titleAdapter, filterAdapter and both
        // lists built there. Without a "selectPosition" argument, the first clip is used.
        Bundle arguments = getArguments();
        selectPosition = 0;
        if (arguments != null) {
            selectPosition = arguments.getInt("selectPosition", 0);
        }
        ClipInfo curClipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
        // Computed once per initData; toPlay and videoTimeInfoChange both read it.
        startEndTime = TimelineUtil2.getClipStartEndTime(mTimeline, curClipInfo);
        String fxId = curClipInfo.getVideoClipFxInfo().getFxId();
        // Moves the strength bar to the clip's stored intensity before the catalogue is searched,
        // so the bar is right whichever branch follows.
        setSeekFilterProcess(curClipInfo);
        // Walks every group and every filter in it; the first filter whose id equals the clip's fx
        // id selects both lists, shows that group's filters, scrolls to them and shows the
        // strength panel. For example, an id found as the third filter of the second group scrolls
        // the groups to 1 and the filters to 2.
        if (!TextUtils.isEmpty(fxId)) {
            for (int i = 0; i < titleAdapter.getData().size(); i++) {
                FilterBean titleBean = titleAdapter.getData().get(i);
                for (int j = 0; j < titleBean.getData().size(); j++) {
                    FilterBean.DataBean dataBean = titleBean.getData().get(j);
                    if (TextUtils.equals(fxId, dataBean.getId())) {
                        titleAdapter.setSelected(titleBean);
                        filterAdapter.setSelected(dataBean);
                        filterAdapter.setData(titleBean.getData());
                        rc_filter_title.smoothScrollToPosition(i);
                        rc_filter_data.smoothScrollToPosition(j);
                        ll_filter_strong.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
        }
        // Reached when the clip has no fx id or its id is not in the catalogue. The strength panel
        // is hidden, nothing is selected, and the first group's filters are shown if any group
        // exists.
        ll_filter_strong.setVisibility(View.GONE);
        titleAdapter.setSelected(null);
        filterAdapter.setSelected(null);
        if (titleAdapter.getData().size() > 0)
            filterAdapter.setData(titleAdapter.getData().get(0).getData());
        rc_filter_title.smoothScrollToPosition(0);
        rc_filter_data.smoothScrollToPosition(0);
        // The filter list is refreshed once more 500 ms later, after the scrolls above have been
        // started.
        HanderUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                filterAdapter.refresh();
            }
        }, 500);
    }

    @Override
    protected void initView() {
        NvAssetManager.getInstance().searchReservedAssets(2, "filter");
        sb_filter_strong = findViewById(R.id.sb_filter_strong);
        tvQd = findViewById(R.id.tvQd);
        ll_filter_strong = findViewById(R.id.ll_filter_strong);
        rc_filter_title = findViewById(R.id.rc_filter_title);
        rc_filter_title.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Tapping a group only swaps the lower list to that group's filters and scrolls it to the
        // start; the timeline is not changed until a filter is tapped. The listener reads
        // filterAdapter at click time, so it works even though filterAdapter is created further
        // down.
        titleAdapter = new VideoFilterTitleAdapter(mContext, new OnItemClickListener<FilterBean>() {
            @Override
            public void itemClick(FilterBean group, int position, View v, RvBaseAdapter adapter) {
                filterAdapter.setData(group.getData());
                rc_filter_data.smoothScrollToPosition(0);
            }
        });
        rc_filter_title.setAdapter(titleAdapter);

        // Fixed catalogue: a JSON array of groups, each with a "name" and a "data" array of
        // filters. Each filter holds a display "name" and the "id" that is written as the clip's
        // fx id; initData matches clip ids against these.
        List<FilterBean> beanList = GsonUtils.jsonToList("[\n" +
                "  {\n" +
                "    \"name\": \"环境\",\n" +
                "    \"data\": [\n" +
                "      {\n" +
                "        \"name\": \"蓝莓之夜\",\n" +
                "        \"id\": \"C065B295-CDAE-490A-8B21-A4F0AF7A2A39\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"菊次郎的夏天\",\n" +
                "        \"id\": \"F0BC6FFE-DF82-460D-8DD2-B28DE56E1894\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"重返20岁\",\n" +
                "        \"id\": \"D8F92281-890E-42B6-949C-52828DD27A9B\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"阳光灿烂的日子\",\n" +
                "        \"id\": \"365B7799-673F-40F4-A685-F8B9BD8CA324\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"风语\",\n" +
                "        \"id\": \"BD9D5DA9-581E-4B80-95D4-218D95FC78F2\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"冰淇凌\",\n" +
                "        \"id\": \"6439CF7E-42D5-4239-8187-358323292FF4\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"奶油\",\n" +
                "        \"id\": \"43C64DC3-7108-47D7-8E7B-E8B2064FB49F\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"name\": \"胶卷\",\n" +
                "    \"data\":[\n" +
                "      {\n" +
                "        \"name\": \"拍立得\",\n" +
                "        \"id\": \"8E678DEA-1792-47E6-9705-B125D72AADD2\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"补光\",\n" +
                "        \"id\": \"435B9BD0-A9EE-4C08-BA03-5E1E592ED4AD\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"筑地\",\n" +
                "        \"id\": \"E1202F90-F2C8-4A14-BFCB-8F62BBD72F56\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"切尔西\",\n" +
                "        \"id\": \"B7F1F498-B310-4E2D-9A75-7D8AFBBC71D8\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"漫画书\",\n" +
                "        \"id\": \"2DB2FE38-02BF-4D25-BE25-78A1B2771142\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"华尔街\",\n" +
                "        \"id\": \"2655CFE4-FCD1-4D1E-967A-CD97507178C2\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"insJakata\",\n" +
                "        \"id\": \"6E3A0E72-7490-4320-9291-E785EEFBF4F9\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"insrio\",\n" +
                "        \"id\": \"D85032A7-882E-4B13-8949-2FEA222B6911\"\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                "  {\n" +
                "    \"name\": \"光线\",\n" +
                "    \"data\":[\n" +
                "      {\n" +
                "        \"name\": \"日杂\",\n" +
                "        \"id\": \"2215EC1E-A9EE-4B5C-89CB-BF488178C910\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"樱花\",\n" +
                "        \"id\": \"B13B8120-05E3-4445-9529-B36A0C939DC2\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"花儿与少年\",\n" +
                "        \"id\": \"4EFE3455-C58D-499C-B311-D445F752D567\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"元气\",\n" +
                "        \"id\": \"7E803D6E-82B4-4ED0-8D1A-8EBBE5C2091F\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"日系\",\n" +
                "        \"id\": \"C8C90F0B-2120-4D1A-A538-F59BA39D8F52\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"蜜桃\",\n" +
                "        \"id\": \"D65436B7-D19F-47E0-9A2A-28CECC73D4F2\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"name\": \"青春\",\n" +
                "        \"id\": \"C9CE10F1-7C77-423C-BB7F-7F090C33D5C5\"\n" +
                "      }\n" +
                "    ]\n" +
                "  }\n" +
                "]", FilterBean.class);
        titleAdapter.setData(beanList);

        rc_filter_data = findViewById(R.id.rc_filter_data);
        rc_filter_data.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Tapping a filter marks it selected and applies its id to the clip, with the intensity
        // reset to full.
        filterAdapter = new VideoFilterDataAdapter(mContext, new OnItemClickListener<FilterBean.DataBean>() {
            @Override
            public void itemClick(FilterBean.DataBean bean, int position, View v, RvBaseAdapter adapter) {
                filterAdapter.setSelected(bean);
                refreshFilterToTimeline(bean.getId());
            }
        });
        rc_filter_data.setAdapter(filterAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // refreshFilterToTimeline makes the strength panel visible, so hiding it has to come
            // after that call. The empty id clears the clip's filter.
            case R.id.fl_no_filter:
                refreshFilterToTimeline("");
                filterAdapter.setSelected(null);
                ll_filter_strong.setVisibility(View.GONE);
                break;
            case R.id.ivFilterTableOk:
                hidFunsFragment(getClass());
                break;

        }
    }

    /**
     * Posts to the seek bar's queue so the value is set later on the UI thread, then copies the
     * bar's resulting progress to the label. The cast truncates, so an intensity of 0.555 gives
     * progress 55 and the label "55%".
     */
    private void setSeekFilterProcess(final ClipInfo clipInfo) {
        sb_filter_strong.post(new Runnable() {
            @Override
            public void run() {
                sb_filter_strong.setProgress((int) (clipInfo.getVideoClipFxInfo().getFxIntensity() * 100));
                tvQd.setText(sb_filter_strong.getProgress() + "%");
            }
        });
    }

    @Override
    public boolean toPlay() {
        // A press while playing stops playback. Otherwise playback resumes from the current
        // position when it lies in [start, end − 40000); if not, it restarts from the clip start,
        // and both cases stop at the clip end. Example: with start 0 and end 5,000,000, a current
        // position of 4,970,000 is past 4,960,000, so playback restarts at 0.
        if (isPlay()) {
            stopEngine();
        } else {
            long currentPosition = getTimelineCurrentPosition();
            if (currentPosition < startEndTime[1] - 40000 && currentPosition >= startEndTime[0]) {
                startPlay(currentPosition, startEndTime[1]);
            } else {
                startPlay(startEndTime[0], startEndTime[1]);
            }
        }
        // The press is always reported as handled.
        return true;
    }

    /**
     * 选完滤镜刷新效果
     */
    private void refreshFilterToTimeline(String fxId) {
        // Returns early when the clip list holds null at selectPosition.
        ClipInfo curClipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
        if (curClipInfo == null) {
            return;
        }
        VideoClipFxInfo videoClipFxInfo = curClipInfo.getVideoClipFxInfo();
        // Every newly chosen filter, including the no-filter choice, starts at full intensity, so
        // the bar jumps to 100%.
        float defaultFxIntensity = 1.0F;
        videoClipFxInfo.setFxIntensity(defaultFxIntensity);

        // An empty id switches the clip to built-in mode with a null id. Any other id selects
        // package mode with that id.
        if (TextUtils.isEmpty(fxId)) {
            videoClipFxInfo.setFxMode(VideoClipFxInfo.FXMODE_BUILTIN);
            videoClipFxInfo.setFxId(null);
        } else {
            videoClipFxInfo.setFxMode(VideoClipFxInfo.FXMODE_PACKAGE);
            videoClipFxInfo.setFxId(fxId);
        }
        ll_filter_strong.setVisibility(View.VISIBLE);
        setSeekFilterProcess(curClipInfo);

        TimelineUtil2.applyClipFx(mTimeline, curClipInfo);
        // Plays from the current position to the end of the whole timeline. videoTimeInfoChange
        // seeks back to the clip start once the position reaches the clip's end margin.
        startPlay(getTimelineCurrentPosition(), mTimeline.getDuration());
    }


    @Override
    public void videoTimeInfoChange(VideoTimeInfo videoTimeInfo) {
        long currentTime = videoTimeInfo.currentTime;
        // Keeps the preview inside the clip: a position before the clip start, or within 40000 of
        // its end, jumps back to the start. For example, with start 1,000,000 and end 3,000,000, a
        // time of 2,965,000 seeks to 1,000,000.
        if (currentTime >= startEndTime[1] - 40000 || currentTime < startEndTime[0]) {
            seekTimeline(startEndTime[0], 0);
        }
    }
}
