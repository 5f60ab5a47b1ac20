/*
 * Builds a themed message dialog from values stored by chainable setters and applies them all once
 * in onCreate: title, message, an optional inflated custom layout, up to two buttons,
 * cancelability and window size. Each part with no value is hidden, and the button row is hidden
 * only when both button texts are empty. Setters only store fields, so calls made after onCreate
 * has run change nothing on screen. onCreate attaches only the given click listeners, so a button
 * closes the dialog only if its listener does. Subclasses can override onCustomViewInflated to
 * bind the inflated layout.
 */
package com.mitebex.media.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitebex.media.R;
import com.syrifen.liblibrary.utils.ResourceUtils;

public class MediaBaseDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private FrameLayout customContainer;
    private LinearLayout buttonContainer;
    private TextView leftButton;
    private TextView rightButton;


    private CharSequence titleText = null;
    private CharSequence messageText = null;
    /**
     * -1 means no custom layout; any other value is inflated into dlg_container in onCreate.
     */
    private int contentLayoutRes = -1;
    /**
     * These defaults are used unless a button setter receives a background other than -1.
     */
    private int leftBackgroundRes = R.drawable.selector_dlg_left_btn;
    private int rightBackgroundRes = R.drawable.selector_dlg_right_btn;
    private CharSequence leftText = null;
    private CharSequence rightText = null;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    private boolean cancelableFlag = true;
    private boolean linkMovement = false;

    public boolean isLinkMovement() {
        return linkMovement;
    }

    /**
     * 0 means keep the layout's text color; see onCreate.
     */
    private int leftTextColor;
    private int rightTextColor;


    public MediaBaseDialog(Context context) {
        super(context, R.style.MaterialDesignDialog);
    }

    /**
     * One flag drives both back-press cancel and outside-touch cancel, so the two cannot differ.
     */
    private void applyCancelable(boolean enable) {
        setCancelable(enable);
        setCanceledOnTouchOutside(enable);
    }

    public MediaBaseDialog setContentLayoutRes(int contentLayoutRes) {
        this.contentLayoutRes = contentLayoutRes;
        return this;
    }

    public MediaBaseDialog setLeftButtonRes(int textResId,
                                            int backgroundRes,
                                            View.OnClickListener listener) {
        // The string is resolved at once through getContext(), so the text is fixed when this is
        // called, not when the dialog is shown.
        this.leftText = getContext().getString(textResId);
        this.leftClickListener = listener;
        // Passing -1 keeps the current background, which is the default selector unless an earlier
        // call changed it.
        if (backgroundRes != -1) this.leftBackgroundRes = backgroundRes;
        return this;
    }

    public MediaBaseDialog setLeftButton(CharSequence text,
                                         int backgroundRes,
                                         View.OnClickListener listener) {
        this.leftText = text;
        this.leftClickListener = listener;
        if (backgroundRes != -1) this.leftBackgroundRes = backgroundRes;
        return this;
    }

    public MediaBaseDialog setMessageRes(int messageRes) {
        this.messageText = getContext().getString(messageRes);
        return this;
    }

    public MediaBaseDialog setMessageText(CharSequence text) {
        this.messageText = text;
        return this;
    }

    /**
     * Read only in onCreate through applyCancelable, so set it before the dialog is first shown.
     */
    public void setCancelableFlag(boolean flag) {
        this.cancelableFlag = flag;
    }

    /**
     * Makes links in the message clickable; like the other flags, it is read only in onCreate.
     */
    public void setLinkMovement(boolean linkMovement) {
        this.linkMovement = linkMovement;
    }

    public MediaBaseDialog setRightButtonRes(int textResId,
                                             int backgroundRes,
                                             View.OnClickListener listener) {
        this.rightText = getContext().getString(textResId);
        this.rightClickListener = listener;
        if (backgroundRes != -1) this.rightBackgroundRes = backgroundRes;
        return this;
    }

    public MediaBaseDialog setRightButton(CharSequence text,
                                          int backgroundRes,
                                          View.OnClickListener listener) {
        this.rightText = text;
        this.rightClickListener = listener;
        if (backgroundRes != -1) this.rightBackgroundRes = backgroundRes;
        return this;
    }

    public MediaBaseDialog setTextColors(int leftTextColor, int rightTextColor) {
        this.leftTextColor = leftTextColor;
        this.rightTextColor = rightTextColor;
        return this;
    }

    public MediaBaseDialog setTitleRes(int titleResId) {
        this.titleText = getContext().getString(titleResId);
        return this;
    }

    public MediaBaseDialog setTitleText(CharSequence text) {
        this.titleText = text;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_base);
        titleView = findViewById(R.id.dlg_title);
        if (TextUtils.isEmpty(titleText)) { //标题是可选的，但是如果没有标题，title容器就不显示
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titleText);
        }

        contentView = findViewById(R.id.dlg_content);
        if (TextUtils.isEmpty(messageText)) {
            contentView.setVisibility(View.GONE);
        } else {
            // Short messages are centered and longer ones left-aligned: a 12-character message is
            // centered, while a 13-character one is not.
            if (messageText.length() <= 12) {
                contentView.setGravity(Gravity.CENTER);
            } else {
                contentView.setGravity(Gravity.LEFT);
            }
            contentView.setText(messageText);
        }

        customContainer = findViewById(R.id.dlg_container);
        // The inflated view is passed to onCustomViewInflated right after it is added, so a
        // subclass can look up its child views there.
        if (contentLayoutRes == -1) {
            customContainer.setVisibility(View.GONE);
        } else {
            // Inflated with no parent, so the root's XML layout params are not applied before
            // addView.
            View contentView = LayoutInflater.from(getContext()).inflate(contentLayoutRes, null);
            customContainer.addView(contentView);
            onCustomViewInflated(contentView);
        }

        buttonContainer = findViewById(R.id.ll_button_container);
        // The whole row is hidden only when both texts are empty; if only one is set, the other
        // button is hidden below and the row stays visible.
        if (TextUtils.isEmpty(leftText) && TextUtils.isEmpty(rightText)) { //按钮是可选的，但是如果没有按钮，buttons容器就不显示
            buttonContainer.setVisibility(View.GONE);
        }

        leftButton = findViewById(R.id.dlg_left_btn);
        if (TextUtils.isEmpty(leftText)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(leftText);
            // Any color but 0 is applied (opaque ARGB colors are negative ints), so the default 0
            // keeps the layout's text color.
            if (leftTextColor != 0) {
                leftButton.setTextColor(leftTextColor);
            }

            leftButton.setBackgroundResource(leftBackgroundRes);
            // With no listener, none is attached here, so the button shows but the dialog's code
            // does nothing on its click.
            if (leftClickListener != null) {
                leftButton.setOnClickListener(leftClickListener);
            }
        }

        if (linkMovement) {
            // contentView here is the message field, because the inflated view's local of the same
            // name ended with its block. The movement method is set even when the message is
            // hidden.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        rightButton = findViewById(R.id.dlg_right_btn);
        if (TextUtils.isEmpty(rightText)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(rightText);
            if (rightTextColor != 0) {
                rightButton.setTextColor(rightTextColor);
            }
            rightButton.setBackgroundResource(rightBackgroundRes);
            if (rightClickListener != null) {
                rightButton.setOnClickListener(rightClickListener);
            }
        }
        applyCancelable(cancelableFlag);
        // Overrides the window so it is centered, with its width taken from
        // ResourceUtils.dp2px(280.0f) and its height fitted to the content.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ResourceUtils.dp2px(280.0f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Empty hook, called from onCreate only when a custom layout was inflated.
     */
    public void onCustomViewInflated(View view) {

    }
}
