/*
 * Shows a confirm dialog with a title, content text and two buttons, filled from strings that
 * chainable setters store. init works in a fixed order: it finds the views, copies the stored
 * strings into them, then registers both buttons so their clicks reach onClick. onClick tells each
 * listener whether tv_ensure was the button pressed. Unless setCanDiss(false) was called, it
 * dismisses the dialog before doing so. Except for setContent, each setter only stores a field, so
 * it must be called before init for its value to appear.
 */
package com.mitebex.media.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mitebex.media.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dlg_ensure)
public class EnsureDialog extends BaseDialog {

    private TextView mTvTitle;
    protected TextView mTvContent;
    private TextView mTvEnsure;
    private TextView mTvCancel;
    private String titleStr;
    private String mContentStr;
    private String mRightBtnStr;
    private String mLeftBtnStr;
    private OnEnsureListener mListener;
    private OnSelectedWithDialogListener onSelectedWithDialogListener;

    /**
     * Defaults to true, so a click dismisses the dialog unless setCanDiss(false) is called; the
     * listeners are notified either way.
     */
    private boolean canDiss = true;
    private OnEnsureContentLongListener onEnsureContentLongListener;

    public interface OnEnsureListener {
        void onSelected(boolean ensure);
    }


    public interface OnEnsureContentLongListener {
        void onContentLongClick();
    }

    /**
     * 传出dialog命令该dialog消失的状态变化
     */
    public interface OnSelectedWithDialogListener {
        void onSelectedWithDialog(boolean ensure, EnsureDialog dialog);
    }

    public EnsureDialog(Context context) {
        super(context);
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title);
        mTvContent = findViewById(R.id.tv_content);
        mTvEnsure = findViewById(R.id.tv_ensure);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onEnsureContentLongListener != null) {
                    onEnsureContentLongListener.onContentLongClick();
                }
                // Returning false leaves the long press unconsumed, so the view's own long-press
                // handling still runs after the listener.
                return false;
            }
        });
    }

    private void initEvent() {
        setOnClickListener(mTvCancel);
        setOnClickListener(mTvEnsure);
    }

    /**
     * A null field keeps the layout's own text, so only strings passed through the setters replace
     * it.
     */
    private void initData() {
        if (mRightBtnStr != null) {
            mTvEnsure.setText(mRightBtnStr);
        }
        if (mLeftBtnStr != null) {
            mTvCancel.setText(mLeftBtnStr);
        }
        if (titleStr != null) {
            mTvTitle.setText(titleStr);
        }
        if (mContentStr != null) {
            mTvContent.setText(mContentStr);
        }
    }

    public EnsureDialog setContent(String content) {
        mContentStr = content;
        // Before init the view is null, so the string is only stored and initData applies it
        // later; after init the text also changes at once.
        if (mTvContent != null) {
            mTvContent.setText(content);
        }
        return this;
    }



    public EnsureDialog setSelectedListener(OnEnsureListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * This overload uses a separate field from the OnEnsureListener one, so if both are set, each
     * fires on every click.
     */
    public EnsureDialog setSelectedListener(OnSelectedWithDialogListener listener) {
        onSelectedWithDialogListener = listener;
        return this;
    }

    /**
     * 设置点击按钮后是否关闭
     */
    public EnsureDialog setCanDiss(boolean canDiss) {
        this.canDiss = canDiss;
        return this;
    }

    public EnsureDialog setCancelText(String cancelText) {
        mLeftBtnStr = cancelText;
        return this;
    }

    public EnsureDialog setEnsureText(String ensureText) {
        mRightBtnStr = ensureText;
        return this;
    }

    public EnsureDialog setOnEnsureContentLongListener(OnEnsureContentLongListener onEnsureContentLongListener) {
        this.onEnsureContentLongListener = onEnsureContentLongListener;
        return this;
    }

    public EnsureDialog setTitle(String title) {
        this.titleStr = title;
        return this;
    }



    @Override
    protected void init() {
        // initView must run first, because initData and initEvent both use the views it finds.
        initView();
        initData();
        initEvent();
        setCenter(0.8f);
    }

    @Override
    public void onClick(View v) {
        if (canDiss) {
            dismiss();
        }
        if (mListener != null) {
            // Any view other than tv_ensure, such as tv_cancel, reports false.
            mListener.onSelected(v.getId() == R.id.tv_ensure);
        }
        if (onSelectedWithDialogListener != null) {
            onSelectedWithDialogListener.onSelectedWithDialog(v.getId() == R.id.tv_ensure, this);
        }
    }
}
