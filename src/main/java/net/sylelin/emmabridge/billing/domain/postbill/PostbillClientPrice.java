/*
 * Holds one price row for a client: a sequence number, the userKey, serviceType and priceType it
 * belongs to, a boxed price, a use flag string, and audit fields for who registered and last
 * updated it. All fields start null and the setters store values unchecked. Instances are gathered
 * into a PostbillClientInfo list through its add method, which does not compare keys.
 */
package net.sylelin.emmabridge.billing.domain.postbill;

import java.sql.Timestamp;

public class PostbillClientPrice {
	private Integer priceSeq = null;
	private String userKey = null;
	private String serviceType = null;
	private String priceType = null;
	/**
	 * Integer, so a missing price stays null; unboxing it to int without a check throws
	 * NullPointerException.
	 */
	private Integer price = null;
	private String useYn = null;
	private Timestamp regDate = null;
	private String regUser = null;
	private Timestamp updateDate = null;
	private String updateUser = null;

	public Integer getPriceSeq() {
		return priceSeq;
	}

	public String getUserKey() {
		return userKey;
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

	public void setUserKey(String userKey) {
		this.userKey = userKey;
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
