// Stand-in for the server library's VIP price bean (com.api.bean), which can't be had. Only the
// price-option entry that VipAdapter binds is kept.
package com.api.bean;

public class VipPriceBean {

    /**
     * One VIP price option, as the server's JSON gives it (filled by Gson).
     */
    public static class ShowPriceTypesBean {

        private String displayName;
        private int wechatPrice;
        private String remark;
        private int originalWechatPrice;
        /**
         * 1 monthly, 2 quarterly, 3 yearly, 4 lifetime.
         */
        private int priceNo;

        public String getDisplayName() {
            return displayName;
        }

        public int getWechatPrice() {
            return wechatPrice;
        }

        public String getRemark() {
            return remark;
        }

        public int getOriginalWechatPrice() {
            return originalWechatPrice;
        }

        public int getPriceNo() {
            return priceNo;
        }
    }
}
