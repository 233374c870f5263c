/*
 * Mutable holder for the player's role data that the game passes to submmitChannelData. Every
 * field is a String, so numbers such as level, vip or balance travel as text.
 */
package com.dalritra.sdk.upay_inland.base.upaytopbean;

public class ChannelBean {
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vip;
    private String balance;
    private String zoneId;
    private String zoneName;
    private String partyName;
    /**
     * Kept as text, so its format is whatever the game sends; nothing here parses it.
     */
    private String createTime;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * This class has no getter for partyName or createTime, so its own methods can only write
     * them.
     */
    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
