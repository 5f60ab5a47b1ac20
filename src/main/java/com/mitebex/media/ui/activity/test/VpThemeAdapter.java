/*
 * Pager adapter with one page per theme category, titled by the category name. Each page holds a
 * two-column grid of that category's items. Tapping an ad item opens or installs another app,
 * passing packageUrl to AppHelper as its identifier. Tapping any other item opens
 * VideoThemPreviewActivity with the item as the "dataBean" extra.
 */
package com.mitebex.media.ui.activity.test;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mitebex.media.R;
import com.syrifen.liblibrary.adapter.VpBasePagerAdapter;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.helper.AppHelper;
import com.syrifen.liblibrary.helper.ui.UiHelper;

public class VpThemeAdapter extends VpBasePagerAdapter<VideoThemResponse.DataBean> {

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return getItem(position).name;
    }

    @Override
    protected BasePagerHolder<VideoThemResponse.DataBean> createHolder(ViewGroup container, int position) {
        // The holder creates its grid and adapter once in initView; bindData only hands the
        // category's item list to that adapter.
        BasePagerHolder basePagerHolder = new BasePagerHolder<VideoThemResponse.DataBean>(inflate(R.layout.item_vp_theme, container)) {
            RecyclerView recyclerView;
            VideoThemAdapter adapter;
            @Override
            protected void initView() {
                recyclerView = (RecyclerView) findViewById(R.id.rvTheme);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                adapter = new VideoThemAdapter(context,new OnItemClickListener<VideoThemResponse.DatasBean>(){
                    @Override
                    public void itemClick(VideoThemResponse.DatasBean data, int position, View view, RvBaseAdapter adapter) {
                        // Ad items lead out of this app: an installed app is opened, otherwise
                        // installApp is called.
                        if(data.isAd){
                            if(AppHelper.isAppInstalled(context, data.packageUrl)){
                                AppHelper.openApp(context, data.packageUrl);
                            }else{
                                AppHelper.installApp(context, data.packageUrl);
                            }
                        }else{
                            // The context is cast to Activity, so the pager must be built with an
                            // Activity context.
                            UiHelper.with((Activity) context).putExtra("dataBean", data)
                                    .startActivity(VideoThemPreviewActivity.class);
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void bindData(VideoThemResponse.DataBean data, int position) {
                adapter.setData(data.datas);
            }
        };
        return basePagerHolder;
    }
}
