/*
 * Plain holder of a channel login answer: channel id and action, user id, token and extra info,
 * all as text with no checks, so any field may be null.
 */
package com.dalritra.sdk.upay_inland.base.upaytopbean;

public class LoginResult {
    private String channelId;
    private String channelAction;
    private String userId;
    private String token;
    /**
     * extInfo is passed through as is; nothing here parses it.
     */
    private String extInfo;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelAction() {
        return channelAction;
    }

    public void setChannelAction(String channelAction) {
        this.channelAction = channelAction;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
