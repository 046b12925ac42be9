/*
 * Holds a group's postbill settings, keyed by groupId rather than userKey. It has the same reset
 * and exceed fields as PostbillClientInfo but no extended service type, usage amount or last reset
 * time. Fields start null and setters store arguments unchecked. Its PostbillGroupPrice rows live
 * in one list field that setPostbillGroupPrices replaces or addPostbillGroupPrices fills lazily.
 */
package net.sylelin.emmabridge.billing.domain.postbill;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class PostbillGroupInfo {
	private String groupId = null;
	private String serviceType = null;
	private String priceType = null;
	private String resetYn = null;
	private String dateType = null;
	private Integer resetDate = null;
	private Long resetAmount = null;
	private String exceedBlockYn = null;
	private String exceedAlarmYn = null;
	private Timestamp regDate = null;
	private String regUser = null;
	private Timestamp updateDate = null;
	private String updateUser = null;

	/**
	 * Null until a list is set or the first price is added, so callers must check before
	 * iterating.
	 */
	private List<PostbillGroupPrice> postbillGroupPrices = null;

	public String getGroupId() {
		return groupId;
	}

	public String getServiceType() {
		return serviceType;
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
	 * Returns the live list, not a copy; edits by the caller change this object.
	 */
	public List<PostbillGroupPrice> getPostbillGroupPrices() {
		return postbillGroupPrices;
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
	 * Stores the reference given; an unmodifiable list here makes later add calls throw, and null
	 * makes the next add start a new ArrayList.
	 */
	public void setPostbillGroupPrices(List<PostbillGroupPrice> postbillGroupPrices) {
		this.postbillGroupPrices = postbillGroupPrices;
	}

	/**
	 * Appends any element, including null or a duplicate, with no check that its groupId matches;
	 * the first call on a fresh object creates the list.
	 */
	public void addPostbillGroupPrices(PostbillGroupPrice postbillGroupPrice) {
		if (postbillGroupPrices == null) {
			postbillGroupPrices = new ArrayList<>();
		}
		postbillGroupPrices.add(postbillGroupPrice);
	}
}
