/*
 * Renders each VIP price option as a row in a recycler list. createHolder builds an anonymous
 * holder over one inflated item layout. initView caches the layout's child views in fields, and
 * bindData fills them from one price bean. Holders are reused across rows, so bindData sets every
 * visibility it touches on each call instead of relying on what a previous row left behind.
 */
package com.login.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.api.bean.VipPriceBean;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.lib.pay.R;
import com.login.shimmer.ShimmerFrameLayout;

import java.text.DecimalFormat;

public class VipAdapter extends RvBaseAdapter<VipPriceBean.ShowPriceTypesBean> {

    /**
     * Item clicks go straight to the base adapter through the listener given here.
     */
    public VipAdapter(Context context, OnItemClickListener<VipPriceBean.ShowPriceTypesBean> itemClickListener) {
        super(context, itemClickListener);
    }

    @Override
    protected RvBaseHolder<VipPriceBean.ShowPriceTypesBean> createHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<VipPriceBean.ShowPriceTypesBean>(inflate(R.layout.pay_item_vip, parent)) {

            TextView nameText;

            TextView descText;

            TextView wechatPriceText;

            TextView originalPriceText;

            TextView discountText;

            TextView discountMoneyText;

            ImageView vipTypeImage;

            ShimmerFrameLayout shimmerLayout;

            View originalPriceLayout;

            View discountDescView;

            // Looks up all ten child views once per holder; bindData reads these fields and
            // expects them to be set already.
            @Override
            public void initView() {
                nameText = findView(R.id.tv_name);
                descText = findView(R.id.tv_desp);
                wechatPriceText = findView(R.id.tv_wx_price);
                originalPriceText = findView(R.id.tvAllMoney);
                discountText = findView(R.id.tv_discount);
                shimmerLayout = findView(R.id.shimmer_view_container);
                originalPriceLayout = findView(R.id.rlAllMoney);
                vipTypeImage = findView(R.id.ivVipType);
                discountMoneyText = findView(R.id.tv_d_money);
                discountDescView = findView(R.id.tv_d_des);

            }

            @Override
            public void bindData(VipPriceBean.ShowPriceTypesBean t, RvBaseAdapter adapter, int position) {

                nameText.setText(t.getDisplayName());

                wechatPriceText.setText(String.valueOf(t.getWechatPrice()));

                // A null or empty remark hides the discount label instead of showing a blank one.
                if (TextUtils.isEmpty(t.getRemark())) {
                    discountText.setVisibility(View.GONE);
                } else {
                    discountText.setVisibility(View.VISIBLE);
                    discountText.setText(t.getRemark());
                }

                // The original price shows, prefixed with ￥, only when it is above zero; zero or a
                // negative value hides its whole layout.
                if (t.getOriginalWechatPrice() > 0) {
                    originalPriceLayout.setVisibility(View.VISIBLE);
                    originalPriceText.setText(TextUtils.concat("￥", String.valueOf(t.getOriginalWechatPrice())));
                } else {
                    originalPriceLayout.setVisibility(View.GONE);
                }

                // Hidden for every row so that a recycled holder that last showed a yearly plan
                // does not keep the per-month figure; only case 3 shows these two views again.
                discountMoneyText.setVisibility(View.GONE);
                discountDescView.setVisibility(View.GONE);

                // priceNo picks the description text, icon and shimmer state. Cases 1 to 3 stop
                // the shimmer, and case 4 starts it without setting an icon. Any other value
                // changes none of the three, so they stay as the holder last had them.
                switch (t.getPriceNo()) {
                    case 1:
                        shimmerLayout.stopShimmerAnimation();
                        descText.setText("30天所有功能无限使用");
                        vipTypeImage.setImageResource(R.mipmap.pay_ic_yue);
                        break;
                    case 2:
                        shimmerLayout.stopShimmerAnimation();
                        descText.setText("90天所有功能无限使用");
                        vipTypeImage.setImageResource(R.mipmap.pay_ic_ji);
                        break;
                    case 3:
                        shimmerLayout.stopShimmerAnimation();
                        descText.setText("一年所有功能无限制使用。会员低至");
                        vipTypeImage.setImageResource(R.mipmap.pay_ic_nian);
                        // Per-month price of the yearly plan: a price of 298 gives 298 / 12.0 =
                        // 24.8333, shown as "24.83". With "#.00" the integer part is optional, so
                        // a price of 6 gives 0.5, shown as ".50".
                        DecimalFormat df = new DecimalFormat("#.00");
                        double money12 = t.getWechatPrice() / 12.0;
                        discountMoneyText.setText(df.format(money12));
                        discountMoneyText.setVisibility(View.VISIBLE);
                        discountDescView.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        shimmerLayout.startShimmerAnimation();
                        descText.setText("永久无限制使用功能");
                        break;
                }

            }

        };
    }

}
