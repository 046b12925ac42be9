/*
 * Holds one client's postbill settings as a mutable bean: string and timestamp fields, boxed
 * numbers for the reset and usage amounts, and a list of PostbillClientPrice rows. Every field
 * starts null and each setter stores its argument as given, with no checks, so a getter returns
 * null until its setter has run. The price list is either created lazily by the first
 * addPostbillClientPrices call or replaced wholesale by setPostbillClientPrices. Both paths work
 * on the same field.
 */
package net.sylelin.emmabridge.billing.domain.postbill;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class PostbillClientInfo {
	private String userKey = null;
	private String serviceType = null;
	private String extServiceType = null;
	private String priceType = null;
	private String resetYn = null;
	private String dateType = null;
	/**
	 * Boxed, so it stays null until set; unboxing an unset value to int throws
	 * NullPointerException.
	 */
	private Integer resetDate = null;
	private Long resetAmount = null;
	private String exceedBlockYn = null;
	private String exceedAlarmYn = null;
	private Long useAmount = null;
	private Timestamp lastResetDate = null;
	private Timestamp regDate = null;
	private String regUser = null;
	private Timestamp updateDate = null;
	private String updateUser = null;
	/**
	 * Stays null, not empty, until a list is set or the first price is added.
	 */
	private List<PostbillClientPrice> postbillClientPrices = null;

	public String getUserKey() {
		return userKey;
	}

	public String getServiceType() {
		return serviceType;
	}

	public String getExtServiceType() {
		return extServiceType;
	}

	public String getPriceType() {
		return priceType;
	}

	public String getResetYn() {
		return resetYn;
	}

	public String getDateType() {
		return dateType;
	}

	public Integer getResetDate() {
		return resetDate;
	}

	public Long getResetAmount() {
		return resetAmount;
	}

	public String getExceedBlockYn() {
		return exceedBlockYn;
	}

	public String getExceedAlarmYn() {
		return exceedAlarmYn;
	}

	public Long getUseAmount() {
		return useAmount;
	}

	public Timestamp getLastResetDate() {
		return lastResetDate;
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

	/**
	 * Returns the stored list itself, not a copy, so edits by the caller change this object.
	 */
	public List<PostbillClientPrice> getPostbillClientPrices() {
		return postbillClientPrices;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public void setExtServiceType(String extServiceType) {
		this.extServiceType = extServiceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public void setResetYn(String resetYn) {
		this.resetYn = resetYn;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public void setResetDate(Integer resetDate) {
		this.resetDate = resetDate;
	}

	public void setResetAmount(Long resetAmount) {
		this.resetAmount = resetAmount;
	}

	public void setExceedBlockYn(String exceedBlockYn) {
		this.exceedBlockYn = exceedBlockYn;
	}

	public void setExceedAlarmYn(String exceedAlarmYn) {
		this.exceedAlarmYn = exceedAlarmYn;
	}

	public void setUseAmount(Long useAmount) {
		this.useAmount = useAmount;
	}

	public void setLastResetDate(Timestamp lastResetDate) {
		this.lastResetDate = lastResetDate;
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

	/**
	 * Keeps the caller's list by reference; an unmodifiable list makes later adds throw, and null
	 * makes the next add start a fresh ArrayList.
	 */
	public void setPostbillClientPrices(List<PostbillClientPrice> postbillClientPrices) {
		this.postbillClientPrices = postbillClientPrices;
	}

	/**
	 * Appends without checking for null or duplicates, or whether the price's userKey and
	 * serviceType match this object's.
	 */
	public void addPostbillClientPrices(PostbillClientPrice postbillClientPrice) {
		if (postbillClientPrices == null) {
			postbillClientPrices = new ArrayList<PostbillClientPrice>();
		}
		postbillClientPrices.add(postbillClientPrice);
	}

}
