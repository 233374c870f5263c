/*
 * A serializable order bean that is filled through setters and turned into json. Gson reads the
 * fields directly, so pubChannel and deviceId still appear in the json even though they have no
 * getters.
 */
package com.cybelio.sdk.bean;

import java.io.Serializable;

/**
 * Description: 配傲的基础bean类, 其字段即发往Upay服务器的订单json.
 * 
 * 
 */
public class PeiAoDe implements Serializable {
	/**
	 * Fixed at 1 so that Java serialization keeps reading stored or sent instances after
	 * compatible field changes; change it only when old forms must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	private String transId;// 订单号
	private String channelTransId;// 渠道订单号
	private String goodsName;// 商品名称
	private String cpId;// CP编号
	private String appId;// 游戏appId
	private String appName;// 游戏名称
	private String cpName;// CP名称
	private String userId;// 用户ID
	private String markMsg;// 备注(CP订单号)
	/**
	 * Held as a float, so the json carries a number; for example, setAmount(6f) puts 6.0 into the
	 * json.
	 */
	private float amount;// 金额(元)
	private String currency;// 币种
	private String noticeUrl;// 回调地址
	private String pubChannel;// 发布渠道
	private String deviceId;// 设备ID

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getChannelTransId() {
		return channelTransId;
	}

	public void setChannelTransId(String channelTransId) {
		this.channelTransId = channelTransId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getCpName() {
		return cpName;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMarkMsg() {
		return markMsg;
	}

	public void setMarkMsg(String markMsg) {
		this.markMsg = markMsg;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	/**
	 * No getter exists, so this value reaches the order json only through Gson reading the field,
	 * not through an accessor.
	 */
	public void setPubChannel(String pubChannel) {
		this.pubChannel = pubChannel;
	}

	/**
	 * Like pubChannel, this is set here and leaves the object through the field rather than a
	 * getter.
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

}
