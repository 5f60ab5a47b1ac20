/*
 * Lets the user pick videos and photos from local folders, shown in up to three tabs (videos,
 * photos, all) that share one selection list, and then acts on that selection according to
 * visitMethod. initView decides which fragments exist from mediaType. initData gives each fragment
 * the shared selectMediaData and the selection limit, then loads the folders asynchronously. It
 * drops the app's own output folders, fills the per-type lists from the first folder left and only
 * then builds the ViewPager. Each fragment pulls its list in onFragmentInitialized, and a
 * selection change in any fragment refreshes the other two. The crop screens opened from here
 * report back through onActivityResult with request codes 200 and 201.
 */
package com.mitebex.media.ui.activity.cut;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.ui.activity.test.VideoThemeEditActivity;
import com.mitebex.media.ui.adapter.VideoPhotoFAdapter;
import com.mitebex.media.ui.fragment.MediaSelectFragment;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.adapter.FmtBaseAdapter;
import com.syrifen.liblibrary.adapter.model.FmtModel;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.BucketBean;
import com.syrifen.liblibrary.utils.media.LocalMediaCallback2;
import com.syrifen.liblibrary.utils.media.MediaData;
import com.syrifen.liblibrary.utils.media.MediaUtils2;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.nv.sdk.NvSdk;
import com.nv.sdk.dataInfo.BackupData;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.utils.assets.NvAsset;
import com.nv.sdk.utils.assets.NvAssetManager;

import java.util.ArrayList;
import java.util.List;

@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_video_photo_select)
@BindPermissionManifest({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
public class VideoPhotoVideoSelectActivity extends BaseActivity {
    // Selects the branch taken on tvNext. It is read from the intent in initData, with 1001 (build
    // a timeline and open VideoEditActivity) as the default.
    private int        visitMethod = 1001;
    private TabLayout            tab_title;
    // The three fragments stay null unless mediaType asks for them, so every use is null-checked.
    private MediaSelectFragment  photoFragment;
    private MediaSelectFragment  videoFragment;
    private MediaSelectFragment  videoPhotoFragment;
    // Combined video and photo list for the current folder; setMedia clears and refills it along
    // with the two lists below.
    private List<MediaData> addMediaData = new ArrayList<>();
    // Videos (type 2) of the current folder.
    private List<MediaData> addMediaVideoData = new ArrayList<>();
    // Photos (type 3) of the current folder that the SDK accepts.
    private List<MediaData> addMediaPhotoData = new ArrayList<>();
    // The single selection list given to every fragment; tvNext reads it, so a pick in any tab
    // counts toward the same total.
    private List<MediaData> selectMediaData = new ArrayList<>();
    private RelativeLayout       rlSelectF;
    private TextView             batch_action_title;
    private VideoPhotoFAdapter   videoPhotoFAdapter;
    private ViewPager vp_select;
    private int toAddPosition;
    private int mediaType;

    @Override
    protected void initView() {
        // 2 shows only the video list and 3 only the photo list, both without tabs. Any other
        // value builds all three tabs. The same value is passed to MediaUtils2.loadMediaBuckets.
        mediaType = getIntent().getIntExtra("mediaType",1);
        tab_title = findViewById(R.id.tab_title);
        vp_select = findViewById(R.id.vp_select);
        rlSelectF = findViewById(R.id.rlSelectF);
        RecyclerView rvSelectF = findViewById(R.id.rvSelectF);
        batch_action_title = findViewById(R.id.batch_action_title);
        rvSelectF.setLayoutManager(new LinearLayoutManager(this));
        // Choosing a folder closes the panel, refills the three lists and hands each one again to
        // its fragment.
        rvSelectF.setAdapter(videoPhotoFAdapter = new VideoPhotoFAdapter(this,new OnItemClickListener<BucketBean>() {

            @Override
            public void itemClick(BucketBean bucketBean, int pos, View convertView, RvBaseAdapter adapter) {
                showFolderPanel(false);
                setMedia(bucketBean);
                if (videoFragment!=null){
                    videoFragment.setAdapterList(addMediaVideoData);
                }
                if (photoFragment!=null){
                    photoFragment.setAdapterList(addMediaPhotoData);
                }
                if (videoPhotoFragment!=null){
                    videoPhotoFragment.setAdapterList(addMediaData);
                }
            }
        }));

        if(mediaType == 2){
            videoFragment = new MediaSelectFragment();
            tab_title.setVisibility(View.GONE);
            setActionTitle(ResourceUtils.getString(R.string.app_video_select));
        }else if(mediaType == 3){
            photoFragment = new MediaSelectFragment();
            tab_title.setVisibility(View.GONE);
        }else{
            tab_title.setVisibility(View.VISIBLE);
            videoPhotoFragment = new MediaSelectFragment();
            videoFragment = new MediaSelectFragment();
            photoFragment = new MediaSelectFragment();

        }
    }

    @Override
    protected void initData() {
        // Intent defaults: visitMethod 1001, toAddPosition -1, and maxSelectCount
        // Integer.MAX_VALUE, which puts no practical limit on the count.
        visitMethod = getIntent().getIntExtra("visitMethod",1001);
        toAddPosition = getIntent().getIntExtra("toAddPosition",-1);
        int max = getIntent().getIntExtra("maxSelectCount",Integer.MAX_VALUE);
        // Cleared before it is shared, so each fragment starts with an empty selection.
        selectMediaData.clear();
        if (videoPhotoFragment != null) {
            videoPhotoFragment.setSelectMedia(selectMediaData);
            videoPhotoFragment.setMaxSelectCount(max);
        }
        if (videoFragment != null) {
            videoFragment.setSelectMedia(selectMediaData);
            videoFragment.setMaxSelectCount(max);

        }
        if (photoFragment != null) {
            photoFragment.setSelectMedia(selectMediaData);
            photoFragment.setMaxSelectCount(max);
        }
        // The loading dialog is dismissed inside the callback, after the folders have been
        // processed.
        getLoading().show(null);
        MediaUtils2.loadMediaBuckets(this, mediaType, new LocalMediaCallback2() {
            @Override
            public void onBucketsLoaded(List<BucketBean> list) {
                // With no folders the callback stops here: no adapter data, no media lists and no
                // tabs are set up.
                if (list.size()<=0){
                    return;
                }
                List<BucketBean> temp = new ArrayList<>();
                for (BucketBean bucketBean:list){//显示所有的，应该排除掉我们制造的素材
                    // Folders with an empty getFolderPath() are always kept.
                    if (!TextUtils.isEmpty(bucketBean.getFolderPath())){
                        // Drops folders whose path lies under FileNameUtils.VIDEO_DIR or
                        // FileNameUtils.IMAGE_DIR.
                        if (bucketBean.getFolderPath().contains(FileNameUtils.VIDEO_DIR)||bucketBean.getFolderPath().contains(FileNameUtils.IMAGE_DIR)){
                            continue;
                        }
                    }
                    temp.add(bucketBean);
                }


                videoPhotoFAdapter.setData(temp);
                // The first remaining folder is shown at start; tabs are built only after its
                // lists are filled.
                setMedia(temp.get(0));
                getLoading().dismiss(null);
                initViewData();
            }
        });
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.tvNext);
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(batch_action_title);
        // Each fragment gets its list once its view exists, and on a selection change it refreshes
        // the other two so that checked items match in all tabs.
        if (videoPhotoFragment!=null){
            videoPhotoFragment.setFragmentIniCallback(new MediaSelectFragment.MediaFraggmentCallback() {
                @Override
                public void onFragmentInitialized() {
                    if (videoPhotoFragment!=null){
                        videoPhotoFragment.setAdapterList(addMediaData);
                    }
                }

                @Override
                public void onSelectionChanged() {
                    if (videoFragment!=null){
                        videoFragment.refreshAdapter();
                    }
                    if (photoFragment!=null){
                        photoFragment.refreshAdapter();
                    }
                }
            });
        }

        // Same wiring for the video tab, which receives addMediaVideoData.
        if (videoFragment!=null){
            videoFragment.setFragmentIniCallback(new MediaSelectFragment.MediaFraggmentCallback() {
                @Override
                public void onFragmentInitialized() {
                    if (videoFragment!=null){
                        videoFragment.setAdapterList(addMediaVideoData);
                    }
                }

                @Override
                public void onSelectionChanged() {

                    if (videoPhotoFragment!=null){
                        videoPhotoFragment.refreshAdapter();
                    }
                    if (photoFragment!=null){
                        photoFragment.refreshAdapter();
                    }
                }
            });
        }

        // Same wiring for the photo tab, which receives addMediaPhotoData.
        if (photoFragment!=null){
            photoFragment.setFragmentIniCallback(new MediaSelectFragment.MediaFraggmentCallback() {
                @Override
                public void onFragmentInitialized() {
                    if (photoFragment!=null){
                        photoFragment.setAdapterList(addMediaPhotoData);
                    }
                }

                @Override
                public void onSelectionChanged() {

                    if (videoPhotoFragment!=null){
                        videoPhotoFragment.refreshAdapter();
                    }
                    if (videoFragment!=null){
                        videoFragment.refreshAdapter();
                    }
                }
            });
        }
    }


    // Builds the tab pages. With visitMethod 1004 the photo tab comes before the video tab,
    // otherwise video comes first; the combined tab is always last when it exists. With mediaType
    // 2 or 3 there is just one page.
    private void initViewData() {
        List<FmtModel> list = new ArrayList<>();
        if (visitMethod == 1004) {
            if (photoFragment != null) {
                list.add(new FmtModel(photoFragment, ResourceUtils.getString(R.string.clip_video_select_photo)));
            }
            if (videoFragment != null) {
                list.add(new FmtModel(videoFragment, ResourceUtils.getString(R.string.clip_video_select_video)));
            }
        } else {
            if (videoFragment != null) {
                list.add(new FmtModel(videoFragment, ResourceUtils.getString(R.string.clip_video_select_video)));
            }
            if (photoFragment != null) {
                list.add(new FmtModel(photoFragment, ResourceUtils.getString(R.string.clip_video_select_photo)));
            }
        }

        if (videoPhotoFragment != null) {
            list.add(new FmtModel(videoPhotoFragment, ResourceUtils.getString(R.string.clip_video_select_all)));
        }
        // Called before the adapter is set; with false as the second argument, the tabs are not
        // rebuilt automatically when the adapter's data changes.
        tab_title.setupWithViewPager(vp_select, false);
        FmtBaseAdapter fmtBaseAdapter = new FmtBaseAdapter(getSupportFragmentManager(), list);
        vp_select.setAdapter(fmtBaseAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.batch_action_back:
                leftClick();
                break;
            case R.id.tvNext:
                if (selectMediaData.isEmpty()) {
                    ToastUtils.show(R.string.select_empty);
                    return;
                }
                // Required free space is estimated from the total selected size: below 1 GiB it is
                // doubled, so 300 MiB needs 600 MiB; otherwise 2 GiB is added, so 1.5 GiB needs
                // 3.5 GiB.
                long spaceSize = 0L;
                for (MediaData mediaData : selectMediaData) {
                    spaceSize+=mediaData.getSize();
                }
                if(spaceSize<1024*1024*1024){
                    spaceSize*=2L;
                }else{
                    spaceSize+= 2048L*1024*1024;
                }
                if(!FileUtils.hasEnoughFreeSpace(spaceSize)) {
                    ToastUtils.show(R.string.ram_less);
                    return;
                }
                // Path 1004 needs the "uuid" extra to find the theme asset; without it the click
                // does nothing.
                if (visitMethod == 1004) {
                    String uuidString = getIntent().getStringExtra("uuid");
                    if (TextUtils.isEmpty(uuidString)) {
                        return;
                    }
                    NvAsset nvAsset = NvAssetManager.getInstance().findAsset(uuidString, 1);
                    int maxWHRatio = -1;
                    int RatioArrayLength = NvAsset.RatioArray.length;
                    // Each RatioArray entry whose bit is set in aspectRatio overwrites maxWHRatio.
                    // A match on the last entry can reset it to -1, which routes to NvSdk.buildTimelineData(List).
                    for (int i = 0; i < RatioArrayLength; i++) {
                        // When several non-last entries match, the later one wins. If the bits for
                        // entries 0 and 2 are set, maxWHRatio ends up as RatioArray[2].
                        if ((nvAsset.aspectRatio & NvAsset.RatioArray[i]) != 0) {
                            if (i == RatioArrayLength - 1) {
                                if (nvAsset.aspectRatio >= NvAsset.RatioArray[i]) {
                                    maxWHRatio = -1;
                                }
                            } else {
                                maxWHRatio = NvAsset.RatioArray[i];
                            }
                        }
                    }
                    if (maxWHRatio != -1) {
                        NvSdk.buildTimelineData(selectMediaData, maxWHRatio);
                    } else {
                        NvSdk.buildTimelineData(selectMediaData);
                    }
                    // The theme editor opens without finishing this screen, and all incoming
                    // extras are passed on.
                    UiHelper.with(this).putExtras(getIntent().getExtras()).startActivity(VideoThemeEditActivity.class);
                } else if (visitMethod == 1001) {
                    // Path 1001 builds a timeline from all selected items, opens the editor with
                    // the incoming extras and closes this screen.
                    NvSdk.buildTimelineData(selectMediaData);
                    UiHelper.with(this).putExtras(getIntent().getExtras()).andFinish().startActivity(VideoEditActivity.class);
                } else if (visitMethod==2501){
                    // Path 2501 uses only the first selected item. The file must be readable by
                    // the SDK before the photo crop screen opens with request code 200.
                    NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(selectMediaData.get(0).getPath());
                    if (info==null){
                        ToastUtils.show("图片已损坏,请选择其他图片");
                        return;
                    }
                    UiHelper.with(this).putExtra("path",selectMediaData.get(0).getPath()).setRequestCode(200).startActivity(VideoPhotoCutActivity.class);
                }else if (visitMethod==2500){
                    // Path 2500 checks the first item the same way, then opens the sticker crop
                    // screen with request code 201.
                    NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(selectMediaData.get(0).getPath());
                    if (info==null){
                        ToastUtils.show("图片已损坏,请选择其他图片");
                        return;
                    }
                    UiHelper.with(this).putExtra("path",selectMediaData.get(0).getPath()).setRequestCode(201).startActivity(VideoStickerCutActivity.class);
                }else if (visitMethod == 4002){
                    // Path 4002 returns the first item's path directly to the caller after the
                    // readability check.
                    NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(selectMediaData.get(0).getPath());
                    if (info==null){
                        ToastUtils.show("图片已损坏,请选择其他图片");
                        return;
                    }
                    UiHelper.with(this).putExtra("path",selectMediaData.get(0).getPath()).andFinish().setResult();
                }else if (visitMethod == 1002){
                    // Path 1002 stores the new clip list in the BackupData singleton and echoes
                    // the incoming extras back with RESULT_OK.
                    ArrayList<ClipInfo> clipInfos = NvSdk.createClipList(selectMediaData);
                    BackupData.instance().setAddClipInfoList(clipInfos);
                    Intent intent = new Intent();
                    intent.putExtras(getIntent());
                    setResult(RESULT_OK,intent);
                    finish();
                } else if (visitMethod==1600){
                    // Path 1600 builds a timeline and opens the cut editor, closing this screen.
                    NvSdk.buildTimelineData(selectMediaData);
                    UiHelper.with(this).putExtras(getIntent().getExtras()).andFinish().startActivity(VideoCutEditActivity.class);
                }
                break;
            case R.id.batch_action_title:
                // The title's selected state doubles as the panel's open flag, so each tap toggles
                // the panel.
                showFolderPanel(!v.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through leftClick so that an open folder panel closes before the screen is left.
        leftClick();
    }

    private void setMedia(BucketBean bucketBean) {
        // A folder with the same name as the current title is a no-op, so choosing the current
        // folder again keeps the lists as they are.
        if (TextUtils.equals(batch_action_title.getText(), bucketBean.getName())) {
            return;
        }
        addMediaVideoData.clear();
        addMediaPhotoData.clear();
        addMediaData.clear();
        batch_action_title.setText(bucketBean.getName());

        for (MediaData mediaData : bucketBean.getMediaList()) {
            // Items under the app's own output directories are skipped even inside kept folders.
            if (mediaData.getPath().contains(FileNameUtils.VIDEO_DIR)||mediaData.getPath().contains(FileNameUtils.IMAGE_DIR)){
                continue;
            }
            // Type 2 goes to the video and combined lists. Type 3 goes in only when NvSdk.isSupportedImageFormat
            // accepts it. Other types are dropped.
            if (mediaData.getType() == 2) {
                addMediaData.add(mediaData);
                addMediaVideoData.add(mediaData);
            } else {
                if(mediaData.getType() == 3){
                    if(NvSdk.isSupportedImageFormat(FileUtils.getExtension(mediaData.getPath()))){
                        addMediaData.add(mediaData);
                        addMediaPhotoData.add(mediaData);
                    }

                }
            }
        }

    }

    @Override
    protected void leftClick() {
        // While the folder panel is open, back closes it instead of leaving the screen.
        if (batch_action_title.isSelected()) {
            showFolderPanel(false);
            return;
        }
        super.leftClick();
    }


    private void showFolderPanel(boolean show) {
        if (show) {
            rlSelectF.setVisibility(View.VISIBLE);
        } else {
            rlSelectF.setVisibility(View.GONE);
        }
        batch_action_title.setSelected(show);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored, and this screen stays open.
        if (resultCode!=RESULT_OK){
            return;
        }
        if (requestCode==200){
            // A result from the photo crop screen (200) is passed on to this screen's caller with
            // its extras, so the cropped path reaches it. A sticker crop result (201) only
            // finishes with an OK result and no extras.
            UiHelper.with(this).putExtras(data.getExtras()).andFinish().setResult();
        }else if (requestCode==201){
            UiHelper.with(this).andFinish().setResult();
        }
    }

}
