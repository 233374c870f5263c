/*
 * Carries the payment amounts and currencies as plain strings, plus two key strings kept as text,
 * on top of the fields inherited from PeiAoDe. Each field has a matching getter and setter that
 * stores or returns the value with no checks.
 */
package com.cybelio.sdk.bean;

import java.io.Serializable;

/**
 * Description: 配傲的bean类
 * 
 * 
 */
public class UQUserAode extends PeiAoDe implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible class
	 * changes; changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String localCurrency;// 本地币种
	private String localAmount;// 本地金额
	private String virtualCurrency;// 虚拟币金额
	private String RSA_PRIVATE;//商户私钥
	private String RSA_UPAY_PUBLIC;//UpayPublic

	public String getLocalCurrency() {
		return localCurrency;
	}

	public void setLocalCurrency(String localCurrency) {
		this.localCurrency = localCurrency;
	}

	public String getLocalAmount() {
		return localAmount;
	}

	public void setLocalAmount(String localAmount) {
		this.localAmount = localAmount;
	}

	public String getVirtualCurrency() {
		return virtualCurrency;
	}

	public void setVirtualCurrency(String virtualCurrency) {
		this.virtualCurrency = virtualCurrency;
	}

	public String getRSA_PRIVATE() {
		return RSA_PRIVATE;
	}

	public void setRSA_PRIVATE(String rSA_PRIVATE) {
		RSA_PRIVATE = rSA_PRIVATE;
	}

	public String getRSA_UPAY_PUBLIC() {
		return RSA_UPAY_PUBLIC;
	}

	public void setRSA_UPAY_PUBLIC(String rSA_UPAY_PUBLIC) {
		RSA_UPAY_PUBLIC = rSA_UPAY_PUBLIC;
	}

}
