/*
 * Exercises three dialogs against one activity: a save-name dialog that checks the typed name
 * against the files in a directory before passing it to its right-button callback, a yes/no dialog
 * that reports which button was tapped and then dismisses itself, and a base dialog whose button
 * text colours are set before it is shown. Each test sets the dialog up through its chained
 * setters and shows it. It then drives the dialog only through view clicks and reads the outcome
 * from captured callbacks, toasts and view state.
 */
package com.mitebex.media.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.mitebex.media.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Dialogs built by BaseDialog from their @BindLayout layout: the save-name dialog
 * and the yes/no dialog, shown from an activity, their buttons calling back; MediaBaseDialog's
 * buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets a freshly set-up
     * activity to serve as the dialogs' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void renameDialogChecksTheNameBeforeCallingBack() throws Exception {
        File dir = activity.getExternalFilesDir("video");
        // createNewFile returns false if the file already exists, so the test requires taken.mp4
        // to be absent beforehand; once created, it is the clash that the dialog must refuse.
        assertTrue(new File(dir, "taken.mp4").createNewFile());
        List<String> names = new ArrayList<>();
        // A one-element array lets the lambda set a flag, because a lambda may only capture
        // effectively final locals.
        boolean[] no = new boolean[1];
        RenameDialog dialog = new RenameDialog(activity);
        dialog.setTitle("保存");
        // The test relies on the typed name, joined with this extension, being compared with the
        // files in dir: "taken" is refused only because taken.mp4 exists there.
        dialog.setPathDir(dir.getPath(), RenameDialog.EXT_VIDEO);
        dialog.mRightBtnOnclickListener("保存", names::add);
        dialog.mLeftBtnOnclickListener("取消", () -> no[0] = true);
        dialog.show();

        assertEquals("保存", ((TextView) dialog.findViewById(R.id.dlg_title)).getText().toString());
        EditText name = dialog.findViewById(R.id.etName);
        // Before any typing, the field holds a default of exactly fourteen digits.
        assertTrue(name.getText().toString().matches("\\d{14}"));
        dialog.findViewById(R.id.iv_delete).performClick();
        assertEquals("", name.getText().toString());
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        // Idling runs the work posted by the click, so the toast is recorded before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());

        name.setText("taken");
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.file_exit_hint), ShadowToast.getTextOfLatestToast());
        // Neither the empty name nor the clashing name reached the callback.
        assertTrue(names.isEmpty());

        name.setText("clip");
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        // Only the accepted name reaches the callback, as typed and without the extension.
        assertEquals("[clip]", names.toString());
        dialog.findViewById(R.id.dlg_left_btn).performClick();
        assertTrue(no[0]);
    }

    @Test
    public void ensureDialogReportsWhichButtonAndCloses() {
        List<Boolean> answers = new ArrayList<>();
        // The cast fixes which listener type the method reference implements; answers::add then
        // records each Boolean the dialog reports.
        EnsureDialog dialog = new EnsureDialog(activity).setContent("退出？").setEnsureText("是")
                .setSelectedListener((EnsureDialog.OnEnsureListener) answers::add);
        dialog.show();
        assertEquals("退出？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("是", ((TextView) dialog.findViewById(R.id.tv_ensure)).getText().toString());
        dialog.findViewById(R.id.tv_ensure).performClick();
        assertFalse(dialog.isShowing());
        // The same instance is shown again after dismissing, so the second tap checks that it can
        // be reused.
        dialog.show();
        dialog.findViewById(R.id.tv_cancel).performClick();
        // Ensure reports true and cancel reports false, recorded in click order.
        assertEquals("[true, false]", answers.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void baseDialogButtonsTakeTheGivenOpaqueTextColors() {
        MediaBaseDialog dialog = new MediaBaseDialog(activity).setTextColors(Color.RED, Color.BLUE)
                .setLeftButton("取消", -1, null).setRightButton("确定", -1, null);
        dialog.show();
        // getCurrentTextColor must equal the full ARGB constant, so the colour is applied with its
        // alpha unchanged.
        assertEquals(Color.RED, ((TextView) dialog.findViewById(R.id.dlg_left_btn)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) dialog.findViewById(R.id.dlg_right_btn)).getCurrentTextColor());
    }
}
