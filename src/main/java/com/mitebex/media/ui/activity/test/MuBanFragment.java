/*
 * Shows theme pages in a ViewPager linked to a TabLayout. After the views exist, initData asks
 * VideoThemHelper for the theme list and hands the response's datas to the pager adapter.
 */
package com.mitebex.media.ui.activity.test;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.mitebex.media.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;

@BindLayout(R.layout.fragment_main_theme)
public class MuBanFragment extends BaseFragment {

    private VpThemeAdapter vpThemeAdapter;

    @Override
    protected void initView() {
        TabLayout tabLayout = findViewById(R.id.tab_theme);
        ViewPager pager = findViewById(R.id.vpTheme);
        vpThemeAdapter = new VpThemeAdapter();
        pager.setAdapter(vpThemeAdapter);
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    protected void initData() {

        VideoThemHelper.loadThemeIfPermitted(new VideoThemHelper.ThemResponseCallback() {
            @Override
            public void onThemeLoaded(VideoThemResponse response) {
                // The callback can deliver a null response when nothing has been parsed, and then
                // the adapter is left as it was.
                if (response != null) {
                    vpThemeAdapter.setData(response.datas);
                }
            }
        });

    }
}
