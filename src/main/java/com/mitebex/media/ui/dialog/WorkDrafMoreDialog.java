/*
 * Menu dialog of actions on one EditBean: each tapped entry passes the bean given to setEditBean
 * to the matching WorkMoreCallback method, and the dialog then closes. initDialogData hides the
 * rename and copy entries and shows share for every bean type except drafts, so the bean has to be
 * set before that method runs for the share entry to follow it.
 */
package com.mitebex.media.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.bean.EditBean;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_work_draft_more)
public class WorkDrafMoreDialog extends BaseDialog {

    private View tvRename;
    private View tvCopy;
    private View tvShare;

    public WorkDrafMoreDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        tvRename = findViewById(R.id.tvRename);
        tvCopy = findViewById(R.id.tvCopy);
        tvShare = findViewById(R.id.tvShare);
        setOnClickListener(tvRename);
        setOnClickListener(tvCopy);
        setOnClickListener(R.id.tvDelete);
        setOnClickListener(tvShare);
        setBottom();
        setBottomIn();
    }

    @Override
    protected void initDialogData() {
        // Rename and copy are hidden every time, although their click listeners stay registered in
        // init.
        tvRename.setVisibility(View.GONE);
        tvCopy.setVisibility(View.GONE);
        // With no bean set, share keeps whatever visibility it already had.
        if (editBean!=null){
            if (editBean.type==EditBean.TYPE_DRAFT){
                tvShare.setVisibility(View.GONE);
            }else {
                tvShare.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRename:
                if (workMoreCallback != null) {
                    workMoreCallback.onRename(editBean);
                }
                break;
            case R.id.tvCopy:
                if (workMoreCallback != null) {
                    workMoreCallback.onCopy(editBean);
                }
                break;
            case R.id.tvDelete:
                if (workMoreCallback != null) {
                    workMoreCallback.delete(editBean);
                }
                break;
            case  R.id.tvShare:
                if (workMoreCallback != null) {
                    workMoreCallback.onShare(editBean);
                }
                break;
        }
        // Closes after any tap, even when no callback is set; callbacks receive editBean as
        // stored, which can be null.
        dismiss();
    }

    private EditBean editBean;

    public void setEditBean(EditBean editBean) {
        this.editBean = editBean;
    }

    private WorkMoreCallback workMoreCallback;

    public void setWorkMoreCallback(WorkMoreCallback workMoreCallback) {
        this.workMoreCallback = workMoreCallback;
    }

    public interface WorkMoreCallback {
        void onRename(EditBean editBean);
        void onCopy(EditBean editBean);
        void onShare(EditBean editBean);
        void delete(EditBean editBean);
    }
}
