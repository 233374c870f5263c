/*
 * Holds the data for one payment order that is passed to KYGameSdk.launchPay. Values are collected
 * on the mutable nested Builder and copied once into this class by build(). After that copy the
 * request exposes only getters, so its contents are fixed. Amount is the one value the builder
 * requires; every other field falls back to a default (buyNum 1, roleGrade 1, vipGrade 0,
 * virtualCurrencyAmount 0) or to null for strings.
 */
package com.valmelor.sdk;

import android.support.annotation.Keep;

import com.valmelor.sdk.internal.PluginApi;

/**
 * 支付数据
 *
 * @see KYGameSdk#launchPay(PayRequest)
 */
@PluginApi
@Keep
public final class PayRequest {
	/** 支付金额 */
	private int amount;
	/** 开发者订单号 */
	private String orderId;
	/** 玩家购买的产品ID */
	private String productId;
	/** 玩家购买的产品名称 */
	private String productName;
	/** 产品数量 */
	private int buyNum;
	/** 充值得到的虚拟货币 */
	private int virtualCurrencyAmount;
    /**
     * Product description, copied from Builder.setProductDesc; null when that setter was never
     * called.
     */
    private String productDesc;
	/** 区服ID */
	private String serverId;
	/** 区服名称 */
	private String serverName;
	/** 角色ID */
	private String roleId;
	/** 角色名称 */
	private String roleName;
	/** 角色等级 */
	private int roleGrade;
	/** 角色VIP等级 */
	private int vipGrade;
	/** 支付成功通知 CP 服务器的 URL */
	private String payNotifyUrl;
	/** 支付自定义参数 */
	private String payload;


    /**
     * Returns the value given to the Builder constructor; nothing checks its sign or range, so
     * zero or negative amounts reach callers unchanged.
     */
    public int getAmount() {
        return amount;
    }

    /**
     * Is 1 unless the deprecated Builder.setBuyNum set another value.
     */
    public int getBuyNum() {
        return buyNum;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public String getPayload() {
        return payload;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getRoleGrade() {
        return roleGrade;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public int getVipGrade() {
        return vipGrade;
    }

    public int getVirtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }

    @Override
	public String toString() {
		// Lists every field, including payload and the notify URL; unset strings print as 'null'.
		return "PayRequest{" +
			"amount=" + amount +
			", orderId='" + orderId + '\'' +
			", productId='" + productId + '\'' +
			", productName='" + productName + '\'' +
            ", productDesc='" + productDesc + '\'' +
            ", buyNum=" + buyNum +
			", virtualCurrencyAmount=" + virtualCurrencyAmount +
			", serverId='" + serverId + '\'' +
			", serverName='" + serverName + '\'' +
			", roleId='" + roleId + '\'' +
			", roleName='" + roleName + '\'' +
			", roleGrade='" + roleGrade + '\'' +
			", vipGrade=" + vipGrade +
			", payNotifyUrl='" + payNotifyUrl + '\'' +
            ", payload='" + payload + '\'' +
			'}';
	}

	/**
	 * Copies each builder field one by one, so a later setter call on the same builder does not
	 * change an already built request.
	 */
	private PayRequest(Builder builder) {
		amount = builder.amount;
		orderId = builder.orderId;
		productId = builder.productId;
		productName = builder.productName;
        productDesc = builder.productDesc;
        buyNum = builder.buyNum;
		virtualCurrencyAmount = builder.virtualCurrencyAmount;
		serverId = builder.serverId;
		serverName = builder.serverName;
		roleId = builder.roleId;
		roleName = builder.roleName;
		roleGrade = builder.roleGrade;
		vipGrade = builder.vipGrade;
		payNotifyUrl = builder.payNotifyUrl;
        payload = builder.payload;
	}

	/**
	 * Each setter stores its argument and returns this same builder so calls can chain. No setter
	 * validates input, so null or empty strings pass straight through to the request.
	 */
	@Keep
	public static class Builder {
		private int amount;
		private String productId;
		private String productName;
		private String productDesc;
		/**
		 * Defaults to a quantity of 1, because setBuyNum is deprecated and most callers never set
		 * it.
		 */
		private int buyNum = 1 ;
		private String serverId;
		private String serverName;
		private String roleName;
        private int virtualCurrencyAmount = 0;
		private String roleId;
		private int roleGrade = 1;
		private int vipGrade = 0;
		private String orderId;
		private String payNotifyUrl;
        private String payload;
        /**
		 * @param amount 支付金额
		 */
		public Builder(int amount) {
			// The amount can be set only here; the builder has no setter for it.
			this.amount = amount;
		}

		/**
		 * May be called more than once; each call returns a separate request holding the builder's
		 * values at that moment.
		 */
		public PayRequest build() {
			return new PayRequest(this);
		}

		/**
		 * Deprecated, but still the only way to change buyNum from its default of 1.
		 */
		@Deprecated
		public Builder setBuyNum(int buyNum) {
			this.buyNum = buyNum;
			return this;
		}

		public Builder setOrderId(String orderId) {
			this.orderId = orderId;
			return this;
		}

		public Builder setPayNotifyUrl(String payNotifyUrl) {
			this.payNotifyUrl = payNotifyUrl;
			return this;
		}

        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

		public Builder setProductDesc(String productDesc) {
			this.productDesc = productDesc;
			return this;
		}

		public Builder setProductId(String productId) {
			this.productId = productId;
			return this;
		}

		public Builder setProductName(String productName) {
			this.productName = productName;
			return this;
		}

		public Builder setRoleGrade(int roleGrade) {
			this.roleGrade = roleGrade;
			return this;
		}

		public Builder setRoleId(String roleId) {
			this.roleId = roleId;
			return this;
		}

		public Builder setRoleName(String roleName) {
			this.roleName = roleName;
			return this;
		}

		public Builder setServerId(String serverId) {
			this.serverId = serverId;
			return this;
		}

		public Builder setServerName(String serverName) {
			this.serverName = serverName;
			return this;
		}

		public Builder setVipGrade(int vipGrade) {
			this.vipGrade = vipGrade;
			return this;
		}

		public Builder setVirtualCurrencyAmount(int virtualCurrencyAmount) {
			this.virtualCurrencyAmount = virtualCurrencyAmount;
			return this;
		}
	}
}
