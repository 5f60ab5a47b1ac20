/*
 * Settings page that shows whether the app holds storage and record-audio permission, each as the
 * selected state of an icon. initData reads the current state into two cached flags. Tapping a row
 * whose flag is false asks for that permission. Only a grant flips the flag and the icon, so after
 * a denial the next tap asks again. Tapping a row that is already granted does nothing.
 */
package com.mitebex.media.ui.activity;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.mitebex.media.R;
import com.mitebex.media.helper.ActivityInitHelper2;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;

@BindAction(actionTitle = R.string.record_string_setting, actionBackground = R.color.color_main, actionTitleColor = R.color.lib_white, actionNead = true, actionBackImage = R.mipmap.ic_clip_a_back)
@BindActivityInit(ActivityInitHelper2.class)
@BindLayout(R.layout.activity_setting_permission)
public class SettingPermissionActivity extends BaseActivity {

    private boolean hasCunChuPermission; // 是否有存储权限。
    private boolean hasRecordAudioPermission; // 是否有录音权限。
    private ImageView ivHasCunChu;
    private ImageView ivHasRecordAudioPermission;

    @Override
    protected void initClick() {
        // Registers the two row ids that onClick switches on. Taps on the icons themselves reach
        // onClick only if they fall inside these rows.
        setOnClickListener(R.id.rlCunChu);
        setOnClickListener(R.id.rlHasRecordAudioPermission);
    }

    @Override
    protected void initData() {
        hasCunChuPermission = PermissionUtils.hasStoragePermission();
        ivHasCunChu.setSelected(hasCunChuPermission);
        // Runtime permission prompts exist only from API 23, so older devices take the
        // isRecordAudioUsable() check instead.
        if (Build.VERSION.SDK_INT >= 23) {
            hasRecordAudioPermission = PermissionUtils.hasRecordAudioPermission();
        } else {
            hasRecordAudioPermission = PermissionUtils.isRecordAudioUsable();
        }
        // The icon's selected state mirrors the flag just read, on either API path.
        ivHasRecordAudioPermission.setSelected(hasRecordAudioPermission);
    }

    @Override
    protected void initView() {
        ivHasCunChu = findViewById(R.id.ivHasCunChu);
        ivHasRecordAudioPermission = findViewById(R.id.ivHasRecordAudioPermission);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlCunChu:
                if (!hasCunChuPermission) {
                    // The callback changes state only on a grant. A denial leaves
                    // hasCunChuPermission false and the icon unselected.
                    getPermision().request(PermissionUtils.getStoragePermissions(), new PermissionCallback() {
                        @Override
                        public void onResult(boolean hasPermission) {
                            if (hasPermission) {
                                hasCunChuPermission = true;
                                ivHasCunChu.setSelected(true);
                            }
                        }
                    });
                }
                break;
            case R.id.rlHasRecordAudioPermission:
                if (!hasRecordAudioPermission) {
                    // Below API 23 there is no prompt to show, so the tap just re-reads
                    // isRecordAudioUsable() and refreshes the icon.
                    if (Build.VERSION.SDK_INT >= 23) {
                        // The literal is the standard Manifest.permission.RECORD_AUDIO string. As
                        // with storage, only a grant updates the cached flag and the icon.
                        getPermision().request(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback() {
                            @Override
                            public void onResult(boolean hasPermission) {
                                if (hasPermission) {
                                    hasRecordAudioPermission = true;
                                    ivHasRecordAudioPermission.setSelected(true);
                                }
                            }
                        });
                    } else {
                        hasRecordAudioPermission = PermissionUtils.isRecordAudioUsable();
                        ivHasRecordAudioPermission.setSelected(hasRecordAudioPermission);
                    }
                }
                break;
        }
    }

}
