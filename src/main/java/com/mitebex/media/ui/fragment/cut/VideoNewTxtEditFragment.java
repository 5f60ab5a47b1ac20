/*
 * Hosts a text editing panel with three tabs, tvZt, tvYangShi and tvRuChang, each showing one
 * editor view with an underline. initView finds the views; initData binds all three editors to the
 * activity's single BuidTxtIml, registers this fragment for its text removal callback and opens
 * the tab named by the "type" argument. Tab taps switch the visible editor, and either the OK
 * button or removal of the text closes the panel. The removal callback registered in initData is
 * unregistered in onDestroyView.
 */
package com.mitebex.media.ui.fragment.cut;

import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.ui.fragment.cut.base.BaseVideoFragment;
import com.mitebex.media.ui.funs.built.BuidTxtIml;
import com.mitebex.media.ui.widget.cut.TxtEdit;
import com.mitebex.media.ui.widget.cut.txt.TxtColorSelectView;
import com.mitebex.media.ui.widget.cut.txt.TxtScriptSelectView;
import com.mitebex.media.ui.widget.cut.txt.TxtStyleSelectView;
import com.syrifen.liblibrary.anotate.BindLayout;

@BindLayout(R.layout.fragment_new_video_txt_edit)
public class VideoNewTxtEditFragment extends BaseVideoFragment implements BuidTxtIml.OnTxtRemoveCallback {
    private View tvZt;
    private View tvYangShi;
    private View tvRuChang;
    private View vLineYangShi;
    private View vLineZt;
    private View vLineRuChang;
    private TxtColorSelectView txtColorSelect;
    private TxtScriptSelectView txtScriptView;
    private TxtStyleSelectView txtStyleView;

    /**
     * Selects the tab whose id is given and shows only its editor and underline; an id matching no
     * tab hides all three editors. Needs the views found in initView.
     */
    private void changeSelect(int type) {
        tvZt.setSelected(type == R.id.tvZt);
        tvYangShi.setSelected(type == R.id.tvYangShi);
        tvRuChang.setSelected(type == R.id.tvRuChang);
        // tvYangShi shows the color editor, tvZt the script editor and tvRuChang the style editor.
        txtColorSelect.setVisibility(type == R.id.tvYangShi ? View.VISIBLE : View.GONE);
        txtScriptView.setVisibility(type == R.id.tvZt ? View.VISIBLE : View.GONE);
        txtStyleView.setVisibility(type == R.id.tvRuChang ? View.VISIBLE : View.GONE);
        vLineYangShi.setVisibility(type == R.id.tvYangShi ? View.VISIBLE : View.GONE);
        vLineZt.setVisibility(type == R.id.tvZt ? View.VISIBLE : View.GONE);
        vLineRuChang.setVisibility(type == R.id.tvRuChang ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.tvZt);
        setOnClickListener(R.id.tvYangShi);
        setOnClickListener(R.id.tvRuChang);
        setOnClickListener(R.id.ivFilterTableOk);
    }

    @Override
    protected void initData() {
        // Registration lets txtRemove close the panel once the edited text is removed; it is
        // undone in onDestroyView.
        mActivity.getBuiltTxt().registerRemoveCallback(this);
        // Switches the shared text builder to mode 2 before the editors are bound.
        mActivity.getBuiltTxt().onModeChanged(2);
        // All three editors share one BuidTxtIml instance, so edits from each tab act on the same
        // text.
        txtColorSelect.bindEditor(mActivity.getBuiltTxt());
        txtScriptView.bindTxtImpl(mActivity.getBuiltTxt());
        txtStyleView.setTxtImpl(mActivity.getBuiltTxt());
        if (getArguments() != null) {
            // Enum.valueOf throws if "type" is missing or names no TxtEdit constant; a constant
            // not handled below leaves no tab selected.
            TxtEdit txtEdit = TxtEdit.valueOf(getArguments().getString("type"));
            switch (txtEdit) {
                case TXT_COLOR:
                    changeSelect(R.id.tvYangShi);
                    break;
                case TXT_SCRIPT:
                    changeSelect(R.id.tvZt);
                    break;
                case TXT_STYLE:
                    changeSelect(R.id.tvRuChang);
                    break;
            }
        } else {
            // Without arguments the panel opens on the color tab.
            changeSelect(R.id.tvYangShi);
        }
    }

    @Override
    protected void initView() {
        txtColorSelect = findViewById(R.id.txtColorSelect);
        txtScriptView = findViewById(R.id.txtScriptView);
        txtStyleView = findViewById(R.id.txtStyleView);
        tvZt = findViewById(R.id.tvZt);
        tvYangShi = findViewById(R.id.tvYangShi);
        tvRuChang = findViewById(R.id.tvRuChang);
        vLineYangShi = findViewById(R.id.vLineYangShi);
        vLineZt = findViewById(R.id.vLineZt);
        vLineRuChang = findViewById(R.id.vLineRuChang);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilterTableOk:
                hidFunsFragment(getClass());
                break;
            case R.id.tvZt:
            case R.id.tvYangShi:
            case R.id.tvRuChang:
                changeSelect(v.getId());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initData so a destroyed view gets no more removal
        // callbacks.
        mActivity.getBuiltTxt().unregisterRemoveCallback(this);
    }

    @Override
    public void txtRemove(int mode) {
        hidFunsFragment(getClass());
    }
}
