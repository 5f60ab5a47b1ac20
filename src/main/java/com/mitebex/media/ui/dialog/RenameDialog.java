/*
 * Asks for a file name, prefilled with a name from the caller or a timestamp, and checks it before
 * handing it back. init sets the soft-input mode, fills the field, applies the stored labels and
 * title, and registers the three clickable views that onClick handles. The right button rejects an
 * empty name, and also any name whose file already exists under pathDir with pathExt; otherwise it
 * passes the trimmed name to onYes. onClick dismisses nothing, so the caller's listeners decide
 * when to close the dialog.
 */
package com.mitebex.media.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.utils.EditUtils;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@BindLayout(R.layout.dlg_rename)
public class RenameDialog extends BaseDialog {
    private TextView dlgTitle;
    private EditText etName;
    private String titleStr;
    private String nameStr;
    private String mRightBtnStr;
    private String mLeftBtnStr;
    private mRightBtnOnclickListener yesOnclickListener;
    private mLeftBtnOnclickListener noOnclickListener;
    private TextView mRightBtn;
    private TextView mLeftBtn;
    private ImageView mIvDelete;
    private String pathDir;
    /**
     * Defaults to the video extension; setPathDir replaces the directory and extension together.
     */
    private String pathExt = EXT_VIDEO;
    public static String EXT_VIDEO = ".mp4";
    public static String EXT_MUSIC = ".m4a";
    /**
     * Taken when the object is built, not when it is shown: 14 digits from year to second, used
     * only when no name was set.
     */
    private final String mDefaultName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

    public RenameDialog(Context context) {
        super(context);
    }

    private void initData() {
        if (mRightBtnStr != null) {
            mRightBtn.setText(mRightBtnStr);
        }
        if (mLeftBtnStr != null) {
            mLeftBtn.setText(mLeftBtnStr);
        }
        if (titleStr != null) {
            dlgTitle.setText(titleStr);
        }
    }

    private void initEvent() {
        setOnClickListener(mRightBtn);
        setOnClickListener(mLeftBtn);
        setOnClickListener(mIvDelete);

    }

    private void initView() {
        mIvDelete = findViewById(R.id.iv_delete);
        mRightBtn = findViewById(R.id.dlg_right_btn);
        mLeftBtn = findViewById(R.id.dlg_left_btn);
        dlgTitle = findViewById(R.id.dlg_title);
        etName = findViewById(R.id.etName);
        // The text is set before the watcher is added, so the delete icon's first visibility comes
        // from the layout, not from this text.
        if (TextUtils.isEmpty(nameStr))
            etName.setText(mDefaultName);
        else
            etName.setText(nameStr);
        // Puts the cursor after the prefilled name.
        etName.setSelection(etName.length());
        etName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                LogUtils.debug("onTextChanged ==> " + s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear icon when the field is empty and shows it otherwise; clearing
                // through iv_delete hides it by this path.
                if (TextUtils.isEmpty(s.toString())) {
                    mIvDelete.setVisibility(View.GONE);
                } else {
                    mIvDelete.setVisibility(View.VISIBLE);
                }
            }


        });
        // Filters from EditUtils, plus a cap of 30 characters on the name.
        InputFilter[] filters = new InputFilter[]{
                EditUtils.blankFilter(), EditUtils.emojiFilter(), EditUtils.specialCharFilter(), new InputFilter.LengthFilter(30)
        };
        EditUtils.setFilters(etName, filters);
    }

    @Override
    protected void init() {
        // Resizes the window's layout when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
        initData();
        initEvent();
        cancelable(false);
        setCenter(0.75f);
    }

    /**
     * A null label keeps the current one, but the listener is always replaced, even by null.
     */
    public void mLeftBtnOnclickListener(String leftLabel, mLeftBtnOnclickListener noOnclickListener) {
        if (leftLabel != null) {
            this.mLeftBtnStr = leftLabel;
        }
        this.noOnclickListener = noOnclickListener;
    }

    public void mRightBtnOnclickListener(String rightLabel, mRightBtnOnclickListener yesOnclickListener) {
        if (rightLabel != null) {
            this.mRightBtnStr = rightLabel;
        }
        this.yesOnclickListener = yesOnclickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_left_btn:
                if (noOnclickListener != null) {
                    noOnclickListener.onNo();
                }
                break;
            case R.id.dlg_right_btn:
                // The name is trimmed before each check and before it is passed on, so a name made
                // only of spaces counts as empty.
                if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                    ToastUtils.show(R.string.name_empty);
                } else {
                    // With no listener, the click does nothing, not even the file check.
                    if (yesOnclickListener != null) {
                        // For example, the name clip with pathExt .m4a checks for clip.m4a inside
                        // pathDir.
                        File file = new File(pathDir, etName.getText().toString().trim() + pathExt);
                        if (file.exists()) {
                            ToastUtils.show(R.string.file_exit_hint);
                        } else {
                            yesOnclickListener.onYes(etName.getText().toString().trim());
                        }
                    }
                }
                break;
            case R.id.iv_delete:
                etName.setText("");
                break;

        }
    }


    public void setPathDir(String pathDir, String pathEx) {
        this.pathDir = pathDir;
        this.pathExt = pathEx;
    }

    /**
     * Does nothing until initView has set etName, so call it after the dialog is shown.
     */
    public void showKeyboard() {
        if (etName != null) {
            //设置可获得焦点
            etName.setFocusable(true);
            etName.setFocusableInTouchMode(true);
            //请求获得焦点
            etName.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) etName
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(etName, 0);
        }
    }


    public interface mRightBtnOnclickListener {
        void onYes(String name);
    }

    public interface mLeftBtnOnclickListener {
        void onNo();
    }


    /**
     * Read only in initView, so set it before init runs.
     */
    public void setName(String name) {
        this.nameStr = name;
    }

    public void setTitle(String title) {
        this.titleStr = title;
    }
}
