/*
 * Adds a product id, a price description and a channel id to the inherited order.
 * UPayGameStaticsImpl.reportPayInfo sends productId and channelId alongside the inherited fields.
 */
package com.dalritra.sdk.upay_inland.base.upaytopbean;

import com.cybelio.sdk.bean.UQUserAode;

/**
 * The channel's order: the UQ order (amount in yuan, as a float) plus the product fields.
 */
public class UserOrder extends UQUserAode {
    /**
     * Each serializable class has its own id; this one covers the form that includes the three
     * fields added here.
     */
    private static final long serialVersionUID = 1L;

    private String priceDesc;
    private String productId;
    private String channelId;

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
