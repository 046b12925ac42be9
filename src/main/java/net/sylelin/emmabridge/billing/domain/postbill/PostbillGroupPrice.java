/*
 * Holds one price row for a group: sequence number, groupId, serviceType, priceType, a boxed
 * price, a use flag string and audit fields. It mirrors PostbillClientPrice with groupId in place
 * of userKey. Every field starts null and setters store values unchecked. Rows are gathered by
 * PostbillGroupInfo.addPostbillGroupPrices, which does not check their groupId.
 */
package net.sylelin.emmabridge.billing.domain.postbill;

import java.sql.Timestamp;

public class PostbillGroupPrice {
	/**
	 * Boxed Integer, as is price below, so both stay null until set; unboxing either without a
	 * check throws NullPointerException.
	 */
	private Integer priceSeq = null;
	private String groupId = null;
	private String serviceType = null;
	private String priceType = null;
	private Integer price = null;
	private String useYn = null;
	private Timestamp regDate = null;
	private String regUser = null;
	private Timestamp updateDate = null;
	private String updateUser = null;

	public Integer getPriceSeq() {
		return priceSeq;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public String getPriceType() {
		return priceType;
	}

	public Integer getPrice() {
		return price;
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

	public void setPriceSeq(Integer priceSeq) {
		this.priceSeq = priceSeq;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public void setPrice(Integer price) {
		this.price = price;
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

}
