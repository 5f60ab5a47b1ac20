/*
 * Lists saved videos, drafts and audio items from EditBean records, adapting each row's controls
 * to the record's type. A single options dialog, built in the constructor, shares or deletes the
 * chosen record. Deletion removes the record from its matching database table, from the list and
 * from disk, then posts a code through RxBusHelper. The export button runs VipManager.checkTrial
 * and then requests storage permission through the hosting BaseActivity. Once permission is
 * granted, it copies the file into a new media entry and on success marks the record as exported,
 * saves it and rebinds its row.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.RxBusHelper;
import com.mitebex.media.ui.dialog.WorkDrafMoreDialog;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileStreamCallback;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.lib.pay.ShareUtils;
import com.lib.pay.WxShare;
import com.login.UserManager;
import com.login.VipManager;
import com.login.dialog.ShiYongCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoWorkDraftAdapter extends RvBaseAdapter<EditBean> {

    public VideoWorkDraftAdapter(Context context, OnItemClickListener<EditBean> onItemClickListener) {
        super(context, onItemClickListener);
        // One dialog serves every row; each tap on a row's more button assigns that row's EditBean
        // before showing it.
        moreDialog = new WorkDrafMoreDialog(context);
        moreDialog.setWorkMoreCallback(new WorkDrafMoreDialog.WorkMoreCallback() {
            @Override
            public void onRename(EditBean drafEntity) {
            }

            @Override
            public void onCopy(EditBean drafEntity) {
            }

            @Override
            public void onShare(EditBean bean) {
                switch (bean.type) {
                    case EditBean.TYPE_EDIT:
                    case EditBean.TYPE_EDIT_DAOCHU:{
                        try {
                            ShareUtils.shareFile(VideoWorkDraftAdapter.this.context,new File(bean.path),"video/*");
                        }catch (Exception e){
                            e.printStackTrace();
                            WxShare.share(VideoWorkDraftAdapter.this.context,new File(bean.path),0);
                        }
                    }
                    break;
                    case EditBean.TYPE_MUSIC:
                    case EditBean.TYPE_MUSIC_DAOCHU:{
                        try {
                            ShareUtils.shareAudio(VideoWorkDraftAdapter.this.context,new File(bean.path));
                        }catch (Exception e){
                            e.printStackTrace();
                            WxShare.share(VideoWorkDraftAdapter.this.context,new File(bean.path),0);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public void delete(EditBean drafEntity) {
                // Each type deletes the record from its own table, then the list row, then the
                // file at path, and posts its own code (6 audio, 4 draft, 3 video). Unknown types
                // are left untouched.
                switch (drafEntity.type) {
                    case EditBean.TYPE_MUSIC:
                    case EditBean.TYPE_MUSIC_DAOCHU:
                        DbHelper.getMusicDbHelper().delete(drafEntity);
                        removeItem(drafEntity);
                        FileUtils.delete(new File(drafEntity.path));
                        RxBusHelper.post(6);
                        break;
                    case EditBean.TYPE_DRAFT: {
                        DbHelper.getDraftDbHelper().delete(drafEntity);
                        removeItem(drafEntity);
                        FileUtils.delete(new File(drafEntity.path));
                        RxBusHelper.post(4);
                    }
                    break;
                    case EditBean.TYPE_EDIT:
                    case EditBean.TYPE_EDIT_DAOCHU:
                        DbHelper.getEditDbHelper().delete(drafEntity);
                        removeItem(drafEntity);
                        FileUtils.delete(new File(drafEntity.path));
                        RxBusHelper.post(3);
                        break;
                    default:
                        break;
                }
            }

        });
    }

    WorkDrafMoreDialog moreDialog;

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    private boolean multiSelect;
    /**
     * One formatter per adapter, writing year.month.day hours:minutes for each row's date line.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    @Override
    protected RvBaseHolder<EditBean> createHolder(ViewGroup viewGroup, int i) {
        RvBaseHolder<EditBean> holder = new RvBaseHolder<EditBean>(inflate(R.layout.item_video_work_draft,viewGroup)) {
            ImageView coverView;
            TextView nameText;
            TextView dateText;
            TextView sizeText;
            TextView durationText;
            ImageView moreView;
            View musicView;
            View exportView;
            @Override
            public void initView() {
                coverView= findView(R.id.ivWork);
                nameText= findView(R.id.tvName);
                dateText = findView(R.id.tvUpTime);
                sizeText = findView(R.id.tvSize);
                durationText = findView(R.id.tvTimeDuration);
                moreView = findView(R.id.ivMore);
                musicView = findView(R.id.flMusic);
                exportView = findView(R.id.tvDaochu);
                // Registering both views sends their taps to this holder's onClick below.
                addClickView(moreView);
                addClickView(exportView);
            }

            @Override
            public void bindData(EditBean editBean, RvBaseAdapter rvBaseAdapter, int i) {
                // Unexported video and audio show the export button, while exported items and
                // drafts show the more button. Audio rows show the music badge and load no cover,
                // drafts load pathCover and show no size, and video rows load their cover from
                // path. File.length returns 0 for a missing file, so its size is formatted from
                // zero.
                switch (editBean.type) {
                    case EditBean.TYPE_MUSIC:
                        exportView.setVisibility(View.VISIBLE);
                        moreView.setVisibility(View.GONE);
                        musicView.setVisibility(View.VISIBLE);
                        sizeText.setText(FileUtils.formatFileSize(new File(editBean.path).length()));
                        break;
                    case EditBean.TYPE_MUSIC_DAOCHU:
                        exportView.setVisibility(View.GONE);
                        moreView.setVisibility(View.VISIBLE);
                        musicView.setVisibility(View.VISIBLE);
                        sizeText.setText(FileUtils.formatFileSize(new File(editBean.path).length()));
                        break;
                    case EditBean.TYPE_DRAFT:
                        exportView.setVisibility(View.GONE);
                        moreView.setVisibility(View.VISIBLE);
                        musicView.setVisibility(View.GONE);
                        ImageLoader.with(coverView).radius(10).load(editBean.pathCover);
                        sizeText.setText("");
                        break;
                    case EditBean.TYPE_EDIT_DAOCHU:
                        exportView.setVisibility(View.GONE);
                        moreView.setVisibility(View.VISIBLE);
                        musicView.setVisibility(View.GONE);
                        ImageLoader.with(coverView).radius(10).load(editBean.path);
                        sizeText.setText(FileUtils.formatFileSize(new File(editBean.path).length()));
                        break;
                    case EditBean.TYPE_EDIT:
                        exportView.setVisibility(View.VISIBLE);
                        moreView.setVisibility(View.GONE);
                        musicView.setVisibility(View.GONE);
                        ImageLoader.with(coverView).radius(10).load(editBean.path);
                        sizeText.setText(FileUtils.formatFileSize(new File(editBean.path).length()));
                        break;
                    default:
                        break;
                }
                nameText.setText(editBean.title);
                // Date reads updateTime as milliseconds since the epoch.
                dateText.setText(TextUtils.concat("制作于 ",dateFormat.format(new Date(editBean.updateTime))));
                durationText.setText(TimeUtils.formatTime(editBean.duration));
            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                // data is the record this holder last bound, read at tap time so the dialog acts
                // on the row's current item.
                if (id == R.id.ivMore) {
                    moreDialog.setEditBean(data);
                    moreDialog.show();
                } else if (id == R.id.tvDaochu) {
                    //导出到相册
                    ShiYongCallback c = new ShiYongCallback(){
                        @Override
                        public void onContinue() {
                            // Permission is requested only through a BaseActivity context; with
                            // any other context nothing is exported.
                            if(viewContext instanceof BaseActivity){
                                ((BaseActivity) viewContext).getPermision().request(PermissionUtils.getStoragePermissions(),new PermissionCallback(){
                                    @Override
                                    public void onResult(boolean result) {
                                        if(result){
                                            exportToAlbum(data);
                                        }
                                    }
                                });
                            }
                        }
                    };
                    // When checkTrial returns false the export continues at once. When it returns
                    // true, this code does not run the callback itself and only passes it into
                    // that call.
                    if(!VipManager.getInstance().checkTrial(viewContext,c)){
                        c.onContinue();
                    }
                }
            }
            final void exportToAlbum(EditBean editBean){
                File source = new File(editBean.path);
                // Returns before the loading indicator is shown, so there is nothing to dismiss.
                if(!source.exists()){
                    ToastUtils.show("文件不存在");
                    return;
                }
                if(viewContext instanceof BaseActivity){
                    ((BaseActivity) viewContext).getLoading().show(null);
                }
                FileStreamCallback callback = new FileStreamCallback() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void onProgress(long current, long count) {
                    }

                    @Override
                    public void onSuccess(File result) {
                        // Audio records become the exported audio type and are saved in the music
                        // table. Every other type becomes exported video and is saved in the edit
                        // table, the same tables delete uses.
                        if(editBean.type==EditBean.TYPE_MUSIC||editBean.type==EditBean.TYPE_MUSIC_DAOCHU){
                            editBean.type=EditBean.TYPE_MUSIC_DAOCHU;
                            DbHelper.getMusicDbHelper().update(editBean);
                        }else{
                            editBean.type=EditBean.TYPE_EDIT_DAOCHU;
                            DbHelper.getEditDbHelper().update(editBean);
                        }
                        // Rebinds the row so that it swaps the export button for the more button.
                        VideoWorkDraftAdapter.this.updateItem(editBean);
                        UserManager.getInstance().refreshUserInfo();
                        ToastUtils.show("已为您导出到相册!!!");
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading indicator shown before the copy started.
                        if(viewContext instanceof BaseActivity){
                            ((BaseActivity) viewContext).getLoading().dismiss(null);
                        }
                    }
                };
                String name = source.getName();
                String mime = null;
                int type = 0;
                switch (data.type) {

                    case EditBean.TYPE_EDIT:
                    case EditBean.TYPE_EDIT_DAOCHU:
                        type = 2;
                        if(!name.endsWith(".mp4")){
                            name+=".mp4";
                        }
                        mime = "video/*";
                        break;
                    case EditBean.TYPE_MUSIC:
                    case EditBean.TYPE_MUSIC_DAOCHU:
                        type = 4;
                        if(!name.endsWith(".m4a")){
                            name+=".m4a";
                        }
                        mime = "audio/*";
                        break;
                    default:
                        ToastUtils.show("类型获取失败");
                        return;
                }
                // Creates the destination media entry from type, name and mime, then copies the
                // source into it. The callback above handles the result and the loading indicator.
                FileUtils.copyToUri(source, FileUtils.createMediaUri(type, name, mime), callback);
            }
        };

        return holder;
    }
}
