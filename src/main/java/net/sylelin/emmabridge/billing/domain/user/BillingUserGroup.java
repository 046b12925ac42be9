/*
 * Holds one billing group row: groupId, group name, payment type string, use flag and audit
 * fields. Every field starts null and setters store values unchecked. BillingUser rows name a
 * group by the same groupId string, but nothing here links or validates them.
 */
package net.sylelin.emmabridge.billing.domain.user;

import java.sql.Timestamp;

public class BillingUserGroup {
	private String groupId = null;
	private String groupName = null;
	/**
	 * Any string is accepted; no set of allowed values is checked here.
	 */
	private String paymentType = null;
	private String useYn = null;
	private Timestamp regDate = null;
	private String regUser = null;
	private Timestamp updateDate = null;
	private String updateUser = null;
	/**
	 * Separate from useYn, with its own getter and setter; assigning either leaves the other as it
	 * was.
	 */
	private String whereUseYn = null;

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getPaymentType() {
		return paymentType;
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

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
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

	public String getUseYn() {
		return useYn;
	}

	public void setUseYn(String useYn) {
		this.useYn = useYn;
	}

	public String getWhereUseYn() {
		return whereUseYn;
	}

	public void setWhereUseYn(String whereUseYn) {
		this.whereUseYn = whereUseYn;
	}

}
