/*
 * Carries a player's role details for KYGameSdk.reportRoleInfo. Built the same way as the payment
 * request: a mutable Builder gathers the values, and build() copies them into an instance that
 * only has getters. The record type (behavior) is required by the Builder constructor. roleGrade
 * defaults to 1, vipGrade and virtualCurrencyAmount to 0, and strings to null.
 */
package com.valmelor.sdk;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

/**
 * 角色信息
 *
 * @see KYGameSdk#reportRoleInfo(RoleInfo)
 */
@Keep
public final class RoleInfo {
	/** 记录类型 */
	private int behavior;
	/** CP唯一ID */
	private String cpUid;
	/** 角色Id */
	private String roleId;
	/** 角色名称 */
	private String roleName;
	/** 角色等级 */
	private int roleGrade;
	/** 区服ID */
	private String serverId;
	/** 区服名称 */
	private String serverName;
	/** 角色VIP等级 */
	private int vipGrade;
	/** 角色所属帮派或公会或其他 */
	private String union;
	/** 当前虚拟货币数量 */
	private int virtualCurrencyAmount;


    /**
     * Set only through the Builder constructor; no setter changes it later.
     */
    public int getBehavior() {
        return behavior;
    }

    public String getCpUid() {
        return cpUid;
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

    public String getUnion() {
        return union;
    }

    public int getVipGrade() {
        return vipGrade;
    }

    public int getVirtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }

    @NonNull
	@Override
	public String toString() {
		// Prints every field in declaration order; unset strings show as 'null'.
		return "RoleInfo{" +
			"behavior=" + behavior +
			", cpUid='" + cpUid + '\'' +
			", roleId='" + roleId + '\'' +
			", roleName='" + roleName + '\'' +
			", roleGrade=" + roleGrade +
			", serverId='" + serverId + '\'' +
			", serverName='" + serverName + '\'' +
			", vipGrade=" + vipGrade +
			", union='" + union + '\'' +
			", virtualCurrencyAmount=" + virtualCurrencyAmount +
			'}';
	}

	/**
	 * Takes a field-by-field snapshot of the builder, so later builder changes leave this instance
	 * as it was.
	 */
	private RoleInfo(Builder builder) {
		behavior = builder.behavior;
		cpUid = builder.cpUid;
		roleId = builder.roleId;
		roleName = builder.roleName;
		roleGrade = builder.roleGrade;
		serverId = builder.serverId;
		serverName = builder.serverName;
		vipGrade = builder.vipGrade;
		union = builder.union;
		virtualCurrencyAmount = builder.virtualCurrencyAmount;
	}

	/**
	 * Setters return the same builder for chaining and accept any value, including null, without
	 * checks.
	 */
	@Keep
	public static class Builder {
        private int behavior;
		private String cpUid;
		private String roleId;
		private String roleName;
		private String serverId;
		private String serverName;
		/**
		 * A role that never calls setRoleGrade is reported at grade 1, not 0.
		 */
		private int roleGrade = 1;
		private int vipGrade = 0;
		private String union;
		private int virtualCurrencyAmount = 0;

		/**
		 * @param behavior 记录类型
		 */
		public Builder(int behavior) {
			this.behavior = behavior;
		}

		/**
		 * Each call makes a new RoleInfo from the builder's current values; the builder stays
		 * usable afterwards.
		 */
		public RoleInfo build() {
			return new RoleInfo(this);
		}

		public Builder setCpUid(String cpUid) {
			this.cpUid = cpUid;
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

		public Builder setUnion(String union) {
			this.union = union;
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
