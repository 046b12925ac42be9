/*
 * Holds one billing user row linking a userKey to a groupId and clientId, with a use flag string
 * and audit fields. Every field starts null and each setter stores its value unchecked, so getters
 * return null for anything not yet set.
 */
package net.sylelin.emmabridge.billing.domain.user;

import java.sql.Timestamp;

public class BillingUser {
	private String userKey = null;
	/**
	 * A plain String; nothing in this class checks it against a BillingUserGroup.
	 */
	private String groupId = null;
	private String clientId = null;
	private String useYn = null;
	private Timestamp regDate = null;
	private String regUser = null;
	private Timestamp updateDate = null;
	private String updateUser = null;
	/**
	 * Kept in its own field apart from useYn; setting one never changes the other, and only
	 * setWhereUseYn writes it.
	 */
	private String whereUseYn = null;

	public String getUserKey() {
		return userKey;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getClientId() {
		return clientId;
	}

	public String getUseYn() {
		return useYn;
	}

	public Timestamp getRegDate() {
		return regDate;
	}

	public String getRegUser() {
		return regUser;
	}

	public Timestamp getUpdateDate() {
		return updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setUseYn(String useYn) {
		this.useYn = useYn;
	}

	public void setRegDate(Timestamp regDate) {
		this.regDate = regDate;
	}

	public void setRegUser(String regUser) {
		this.regUser = regUser;
	}

	public void setUpdateDate(Timestamp updateDate) {
		this.updateDate = updateDate;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getWhereUseYn() {
		return whereUseYn;
	}

	public void setWhereUseYn(String whereUseYn) {
		this.whereUseYn = whereUseYn;
	}

}
