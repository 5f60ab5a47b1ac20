/*
 * Shows an editable text field and sends each text change to a TxtInputCallback as a live result
 * with isDone true. The OK button sends the trimmed text as the final result, while any other
 * dismissal sends back the text the dialog was opened with, with isDone false. showTxt(String)
 * stores that text and clears isOk before calling show(); when the base class's isCreate flag is
 * set it also refills the field itself, using the same rule as init. While isFirstShowInNewUi is
 * true, a text equal to the fixed prompt literal becomes an empty field and an empty live result.
 * The keyboard is requested 500 ms after each fill.
 */
package com.mitebex.media.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mitebex.media.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibTextWatcher;
import com.syrifen.liblibrary.helper.soft.SoftInputHelper;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.ToastUtils;

@BindLayout(R.layout.dialog_txt2)
public class TxtInputDialog2 extends BaseDialog {

    private EditText et_input;
    private String showTxt;

    public TxtInputDialog2(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        et_input = findViewById(R.id.et_input);
        // The prompt literal counts as no text only while isFirstShowInNewUi holds; the callback
        // then gets an empty live result so its copy agrees with the blank field.
        if (isFirstShowInNewUi && TextUtils.equals("请点击输入文本", showTxt)) {
            et_input.setText("");
            // 手动回调
            if (txtInputCallback != null) {
                txtInputCallback.onTextResult("", true);
            }
        } else {
            et_input.setText(showTxt);
        }
        // Puts the cursor after the last character, e.g. index 3 for "abc".
        et_input.setSelection(et_input.length());
        setOnClickListener(R.id.tv_ok);
        setOnClickListener(R.id.ivDeleteInput);
        // Attached after the first setText, so filling the field above fires no callback; later
        // setText calls from showTxt and the delete button do fire it, and so does typing. The
        // first of these clears isFirstShowInNewUi, after which the prompt literal is shown as
        // ordinary text.
        et_input.addTextChangedListener(new LibTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                isFirstShowInNewUi = false;
                if (txtInputCallback != null) {
                    txtInputCallback.onTextResult(s.toString(), true);
                }
            }
        });
        // Without OK (isOk false) the callback gets the text the dialog was opened with, marked
        // isDone false, after any live results it already received.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isOk && txtInputCallback != null) {
                    txtInputCallback.onTextResult(showTxt, false);
                }
            }
        });
        showSoft();
        setBottom();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDeleteInput:
                et_input.setText("");
                break;
            case R.id.tv_ok:
                // A blank or all-space entry only shows a toast, keeps the dialog open and leaves
                // isOk false.
                String msg = et_input.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show(R.string.input_empty_hint);
                    return;
                }
                // Set before dismiss() so the dismiss listener does not also send the original
                // text.
                isOk = true;
                if (txtInputCallback != null) {
                    txtInputCallback.onTextResult(msg, true);
                    // onAdd is sent in addition to onTextResult only after setAdd(true).
                    if (isAdd) {
                        txtInputCallback.onAdd(msg);
                    }
                }
                dismiss();
                break;
        }
    }

    private boolean isOk = false;

    public void showTxt(String showTxt) {
        this.showTxt = showTxt;
        // Reset on every call so a reopened dialog that is dismissed without OK reports this new
        // text.
        this.isOk = false;
        if (isCreate) {
            if (isFirstShowInNewUi && TextUtils.equals("请点击输入文本", showTxt)) {
                et_input.setText("");
                // 手动回调
                if (txtInputCallback != null) {
                    txtInputCallback.onTextResult("", true);
                }
            } else {
                et_input.setText(showTxt);
            }
            et_input.setSelection(et_input.length());
            showSoft();
        }
        show();
    }

    /**
     * Each call posts a fresh keyboard request for et_input that runs 500 ms later rather than at
     * once.
     */
    private void showSoft() {
        HanderUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftInputHelper.showSoftInput(et_input);
            }
        }, 500);
    }

    @Override
    protected void hindSoft() {
        SoftInputHelper.hideSoftInput(et_input);
    }

    private boolean isAdd = false;// 是否表示添加

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    /**
     * Starts true; cleared by the first text change or by setFirstShowInNewUi(false).
     */
    private boolean isFirstShowInNewUi = true;

    public void setFirstShowInNewUi(boolean firstShowInNewUi) {
        isFirstShowInNewUi = firstShowInNewUi;
    }

    private TxtInputCallback txtInputCallback;

    public void setTxtInputCallback(TxtInputCallback txtInputCallback) {
        this.txtInputCallback = txtInputCallback;
    }

    /**
     * isDone is true for live edits and for the OK result, and false only for a dismissal without
     * OK.
     */
    public interface TxtInputCallback {
        void onTextResult(String text, boolean isDone);

        void onAdd(String text);
    }
}
