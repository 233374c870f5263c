/*
 * Holds the logged-in user's data returned by KYGameSdk.getLoggedUser. Most fields are set once
 * through the constructor. Only age and the real-name flag have setters, so they can change after
 * login.
 */
package com.valmelor.sdk;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.valmelor.sdk.internal.PluginApi;

@PluginApi
@Keep
public final class UserInfo {

	/** 用户ID */
	private String userId;

	/** AccessToken */
	private String accessToken;

    /** 是否实名认证 */
    private boolean isRealnameAuth;

    /** 年龄 */
    private int age;
    /** 注册时间 */
    private int registerTime;

    private String username;
	
	/**
	 * The argument order differs from the field order; username comes third, after the access
	 * token.
	 */
	public UserInfo(String userId, String accessToken, String username, boolean isRealnameAuth, int age, int registerTime) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.username = username;
        this.isRealnameAuth = isRealnameAuth;
        this.age = age;
        this.registerTime = registerTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getAge() {
        return age;
    }

    public int getRegisterTime() {
        return registerTime;
    }

    public String getUserId() {
        return userId;
    }

    @Deprecated
    @Nullable
    public String getUsername() {
        return username;
    }

    public boolean isRealnameAuth() {
        return isRealnameAuth;
    }

    /**
     * One of the two mutable fields; userId, token, username and registerTime cannot change after
     * construction.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public void setRealnameAuth(boolean realnameAuth) {
        isRealnameAuth = realnameAuth;
    }

    @Override
	public String toString() {
		// Prints every field, including the access token.
		return "UserInfo{" +
			"userId='" + userId + '\'' +
			", accessToken='" + accessToken + '\'' +
			", username='" + username + '\'' +
            ", isRealnameAuth=" + isRealnameAuth +
            ", age=" + age +
            ", registerTime=" + registerTime +
            '}';
	}
}
