/*
 * Shows the result of a save. It reads a file path from the launching Intent's "path" extra, shows
 * that file's size and loads it into the preview image, and offers back, share and go-to-main
 * actions. initView binds the views and moves the header below the status bar, and initData then
 * fills those views. The stored path is reused later by the share action.
 */
package com.mitebex.media.ui.activity.cut;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.ui.activity.MainActivity;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.lib.pay.ShareUtils;

import java.io.File;

/**
 *  保存结果
 */
@BindLayout(R.layout.activity_video_save_success)
public class VideoSaveSuccessShowActivity extends BaseActivity{

    private ImageView ivVideo;
    private TextView tvSize;

    /**
     * Set once in initData. The share click builds a File from it, which is why the screen
     * finishes when it is empty.
     */
    private String path;

    @Override
    protected void initClick() {
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(R.id.tvShare);
        setOnClickListener(R.id.tvToMain);
    }

    @Override
    protected void initData() {
        path = getIntent().getStringExtra("path");
        // A null or empty path closes the screen without touching the views. For a missing file,
        // File.length() returns 0, so the size shows as zero.
        if(TextUtils.isEmpty(path)){
            finish();
        }else {
            File file = new File(path);
            tvSize.setText(FileUtils.formatFileSize(file.length()));
            ImageLoader.with(ivVideo).load(path);
        }
    }

    @Override
    protected void initView() {
        View batch_rl_action = findViewById(R.id.batch_rl_action);
        // The cast requires the header's parent to be a LinearLayout. A top margin equal to the
        // status bar height keeps the header from drawing under the bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) batch_rl_action.getLayoutParams();
        layoutParams.topMargin = ResourceUtils.getStatusBarHeight();
        batch_rl_action.setLayoutParams(layoutParams);
        ivVideo = findViewById(R.id.ivVideo);
        tvSize = findViewById(R.id.tvSize);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.batch_action_back:
                finish();
                break;
            case R.id.tvShare:
                ShareUtils.shareFile(this, new File(path), true);
                break;
            case R.id.tvToMain:
                UiHelper.with(this).startActivity(MainActivity.class);
                break;
        }
    }
}
