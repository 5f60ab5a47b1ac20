// Stand-in for the sign-in library's privacy dialog (com.login.dialog), which can't be had. A
// plain working dialog: the policy text with the text the app appends, agree and disagree.
package com.login.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shown on first launch. It cannot be cancelled: the user agrees or disagrees, and the callback
 * decides what follows (both callbacks dismiss the dialog themselves).
 */
public class PrivacyDialog extends Dialog {

    private OnPrivacyCallback privacyCallback;

    public PrivacyDialog(Activity activity) {
        super(activity);
        setCancelable(false);
    }

    public void setPrivacyCallback(OnPrivacyCallback privacyCallback) {
        this.privacyCallback = privacyCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户协议和隐私政策");
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);

        // The app appends its permission list in the middle of the policy text.
        SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用！我们非常重视您的个人信息和隐私保护。"
                + "在您使用前，请仔细阅读《用户协议》和《隐私政策》。为了向您提供剪辑服务，我们会申请以下权限：");
        privacyCallback.appendPrivacyText(text);
        text.append("以上权限只在您使用相关功能时申请，您可以在系统设置中随时关闭。点击“同意”即表示您已阅读并同意上述协议。");

        TextView message = new TextView(getContext());
        message.setText(text);
        message.setPadding(padding, padding, padding, padding);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(message);

        Button disagree = new Button(getContext());
        disagree.setText("不同意");
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyCallback.onDisagree(PrivacyDialog.this);
            }
        });
        Button agree = new Button(getContext());
        agree.setText("同意");
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyCallback.onAgree(PrivacyDialog.this);
            }
        });
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.addView(disagree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(agree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public interface OnPrivacyCallback {

        void onAgree(PrivacyDialog dialog);

        void onDisagree(PrivacyDialog dialog);

        /**
         * Lets the app append its own text (the permissions it asks for) to the policy text.
         */
        void appendPrivacyText(SpannableStringBuilder text);
    }
}
