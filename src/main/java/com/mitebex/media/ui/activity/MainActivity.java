/*
 * Home screen with two tabs, home and settings, backed by a LibViewPager that holds MainFragment
 * and SettingFragment. Taps on the two tab rows go through onClick to onTabSelect, which keeps the
 * row selection, label and indicator visibility and pager page in step. initData opens on the home
 * tab and refreshes VIP state, and onDestroy releases DraftsHelper. initClick and initData use the
 * views that initView looks up, so initView must run first.
 */
package com.mitebex.media.ui.activity;

import android.view.View;

import com.mitebex.media.R;
import com.mitebex.media.helper.ActivityInitHelper;
import com.mitebex.media.helper.DraftsHelper;
import com.mitebex.media.ui.fragment.MainFragment;
import com.mitebex.media.ui.fragment.SettingFragment;
import com.syrifen.liblibrary.adapter.FmtBaseAdapter;
import com.syrifen.liblibrary.adapter.model.FmtModel;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.widget.LibViewPager;
import com.lib.pay.um.MobclickHelper;
import com.login.VipManager;
import com.nv.sdk.NvSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    private LibViewPager libPager;
    private View rlMainMain;
    private View tvMainMain;
    private View vMainMian;
    private View rlMainSetting;
    private View tvMainSetting;
    private View vMainSetting;

    @Override
    protected void initClick() {
        setOnClickListener(rlMainMain);
        setOnClickListener(rlMainSetting);
    }

    @Override
    protected void initData() {
        onTabSelect(R.id.rlMainMain);
        VipManager.refreshVipState(this);
        VipManager.showVipOffer(this);
    }

    @Override
    protected void initView() {
        MobclickHelper.onEvent(this, "MainActivity");
        NvSdk.initStreamingContext(this.getApplicationContext());
        rlMainMain = findViewById(R.id.rlMainMain);
        tvMainMain = findViewById(R.id.tvMainMain);
        vMainMian = findViewById(R.id.vMainMian);
        rlMainSetting = findViewById(R.id.rlMainSetting);
        tvMainSetting = findViewById(R.id.tvMainSetting);
        vMainSetting = findViewById(R.id.vMainSetting);
        libPager = findViewById(R.id.libPager);
        libPager.setScroll(false);
        List<FmtModel> fmtModels = new ArrayList<>();
        // The list order fixes the page indexes that onTabSelect uses: home is 0 and settings is
        // 1. Reordering these lines would make the tabs show the wrong pages.
        fmtModels.add(new FmtModel(new MainFragment(), "首页"));
        fmtModels.add(new FmtModel(new SettingFragment(), "设置"));
        FmtBaseAdapter fmtBaseAdapter = new FmtBaseAdapter(getSupportFragmentManager(), fmtModels);
        libPager.setAdapter(fmtBaseAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlMainMain: // 首页
            case R.id.rlMainSetting: // 设置
                onTabSelect(v.getId());
                break;
        }
    }

    /**
     * For the chosen tab, the row is selected, its text label is hidden and its indicator view is
     * shown, while the other tab gets the reverse. For example, rlMainSetting shows tvMainMain,
     * hides vMainMian and tvMainSetting, shows vMainSetting, and moves to page 1. Any other id
     * deselects both rows and leaves the page unchanged.
     */
    private void onTabSelect(int id) {
        rlMainMain.setSelected(id == R.id.rlMainMain);
        rlMainSetting.setSelected(id == R.id.rlMainSetting);

        tvMainMain.setVisibility(id == R.id.rlMainMain ? View.GONE : View.VISIBLE);
        vMainMian.setVisibility(id == R.id.rlMainMain ? View.VISIBLE : View.GONE);

        tvMainSetting.setVisibility(id == R.id.rlMainSetting ? View.GONE : View.VISIBLE);
        vMainSetting.setVisibility(id == R.id.rlMainSetting ? View.VISIBLE : View.GONE);

        if (id == R.id.rlMainMain) {
            libPager.setCurrentItem(0);
        } else if (id == R.id.rlMainSetting) {
            libPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onDestroy() {
        // The DraftsHelper singleton is released before the base class tears the activity down.
        DraftsHelper.getInstance().release();
        super.onDestroy();
    }
}
