/*
 * Mutable record for one coupon template price: a priceSeq, a couponTemplateKey, a service type
 * string, a price type string, a Double price, a useYn string and audit stamps. It has only
 * getters and setters.
 */
package net.sylelin.emmabridge.billing.domain.coupon;

import java.sql.Timestamp;

/**
 * @Class Name : CouponTemplatePrice.java
 *
 */
public class CouponTemplatePrice
{
	/**
	 * priceSeq and couponTemplateKey are separate Integers; nothing here ties priceSeq to the
	 * template or checks it for duplicates.
	 */
	private Integer priceSeq = null;
	private Integer couponTemplateKey = null;
	/**
	 * serviceType and priceType are strings, not the ServiceType and PriceType enums that
	 * DeductionMethod uses. Comparing them with those enums needs a conversion that this class
	 * does not provide.
	 */
	private String serviceType = null;
	private String priceType = null;
	/**
	 * price is a boxed Double and may be null. A decimal such as 0.1 is held as a binary fraction,
	 * not as an exact value.
	 */
	private Double price = null;
	private String useYn = null;
	private Timestamp regDate = null;
	private String regUser = null;
	private Timestamp updateDate = null;
	private String updateUser = null;

	public Integer getPriceSeq() {
		return priceSeq;
	}
	public Integer getCouponTemplateKey() {
		return couponTemplateKey;
	}
	public String getServiceType() {
		return serviceType;
	}
	public String getPriceType() {
		return priceType;
	}
	public Double getPrice() {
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
	public void setPriceSeq(Integer priceseq) {
		this.priceSeq = priceseq;
	}
	public void setCouponTemplateKey(Integer coupontemplatekey) {
		this.couponTemplateKey = coupontemplatekey;
	}
	public void setServiceType(String servicetype) {
		this.serviceType = servicetype;
	}
	public void setPriceType(String pricetype) {
		this.priceType = pricetype;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public void setUseYn(String useyn) {
		this.useYn = useyn;
	}
	public void setRegDate(Timestamp regdate) {
		this.regDate = regdate;
	}
	public void setRegUser(String reguser) {
		this.regUser = reguser;
	}
	public void setUpdateDate(Timestamp updatedate) {
		this.updateDate = updatedate;
	}
	public void setUpdateUser(String updateuser) {
		this.updateUser = updateuser;
	}
}
