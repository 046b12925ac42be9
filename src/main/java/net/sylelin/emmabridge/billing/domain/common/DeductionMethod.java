/*
 * Holds a userKey, groupId, ServiceType, reqCount and userCouponKey, plus optional lists of
 * CouponType and PriceType enum values. Each list can be replaced whole with its setter or built
 * up one item at a time with its add method. toString renders the scalar fields and the price type
 * list one per line.
 */
package net.sylelin.emmabridge.billing.domain.common;

import java.util.ArrayList;
import java.util.List;

import net.sylelin.emmabridge.billing.domain.enummeration.CouponType;
import net.sylelin.emmabridge.billing.domain.enummeration.PriceType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;

/**
 * @Class Name : DeductionMethod.java
 *
 */
public class DeductionMethod
{
	private String userKey = null;
	private String groupId = null;
	private ServiceType serviceType = null;
	/**
	 * reqCount is a boxed Integer, so it stays null until set; unboxing it in arithmetic before
	 * then throws NullPointerException.
	 */
	private Integer reqCount = null;
	private Long userCouponKey = null;
	/**
	 * Both lists start null, and their getters return null rather than an empty list until a set
	 * or add call.
	 */
	List<CouponType> couponTypeList = null;
	List<PriceType> priceTypeList = null;

	public String getUserKey() {
		return userKey;
	}
	public String getGroupId() {
		return groupId;
	}
	public ServiceType getServiceType() {
		return serviceType;
	}
	public Integer getReqCount() {
		return reqCount;
	}
	public Long getUserCouponKey() {
		return userCouponKey;
	}
	public List<CouponType> getCouponTypeList() {
		return couponTypeList;
	}
	public List<PriceType> getPriceTypeList() {
		return priceTypeList;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}
	public void setReqCount(Integer reqCount) {
		this.reqCount = reqCount;
	}
	public void setUserCouponKey(Long userCouponKey) {
		this.userCouponKey = userCouponKey;
	}
	public void setCouponTypeList(List<CouponType> couponTypeList) {
		this.couponTypeList = couponTypeList;
	}
	/**
	 * Creates an ArrayList on the first call, then appends, keeping duplicates and nulls. After
	 * setCouponTypeList, items are added to the caller's own list object, so an unmodifiable list
	 * passed there makes this throw UnsupportedOperationException.
	 */
	public void addCouponTypeList(CouponType couponType) {
		if(this.couponTypeList == null)
			this.couponTypeList = new ArrayList<CouponType>();
		this.couponTypeList.add(couponType);
	}
	public void setPriceTypeList(List<PriceType> priceTypeList) {
		this.priceTypeList = priceTypeList;
	}
	/**
	 * Uses the same lazy creation as addCouponTypeList; for example, two calls on a fresh object
	 * leave a two-element ArrayList.
	 */
	public void addPriceTypeList(PriceType priceType) {
		if(this.priceTypeList == null)
			this.priceTypeList = new ArrayList<PriceType>();
		this.priceTypeList.add(priceType);
	}

	/**
	 * Begins with Object's class-name-and-hash text, then writes one bracketed field per line.
	 * Null fields print as [null] through string concatenation, and the list prints through the
	 * list's own toString.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append("\n");
		sb.append("userKey=[" + userKey + "]");
		sb.append("\n");
		sb.append("groupId=[" + groupId + "]");
		sb.append("\n");
		sb.append("serviceType=[" + serviceType + "]");
		sb.append("\n");
		sb.append("reqCount=[" + reqCount + "]");
		sb.append("\n");
		sb.append("userCouponKey=[" + userCouponKey + "]");
		sb.append("\n");
		sb.append("priceTypeList=[" + priceTypeList + "]");
		return sb.toString();
	}
}
