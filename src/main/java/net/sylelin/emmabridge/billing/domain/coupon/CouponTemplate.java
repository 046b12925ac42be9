/*
 * Mutable record for one coupon template: its key, a psKey, a name and description, a type, a
 * useAmount, a price type, a use term and term type, two priority orders, a useYn string and audit
 * stamps. It also owns a list of CouponTemplatePrice entries. That list starts null and is either
 * replaced through setCouponTemplatePrices or grown one entry at a time with
 * addCouponTemplatePrices. Apart from that helper and getUseAmountLong, every method is a plain
 * getter or setter with no validation.
 */
package net.sylelin.emmabridge.billing.domain.coupon;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * @Class Name : CouponTemplate.java
 *
 */
public class CouponTemplate
{
	/**
	 * CouponTemplatePrice has a same-named Integer field, so prices can be matched to a template
	 * by this key. addCouponTemplatePrices does not check that added entries carry this template's
	 * key.
	 */
	private Integer couponTemplateKey = null;
	private Integer psKey = null;
	private String couponName = null;
	private String couponDescription = null;
	/**
	 * couponType and priceType are plain strings here, unlike the CouponType and PriceType enums
	 * in DeductionMethod; this class does no conversion between the two.
	 */
	private String couponType = null;
	private String unlimitedYn = null;
	/**
	 * useAmount is a Double, so fractional amounts are kept here, while getUseAmountLong drops the
	 * fraction.
	 */
	private Double useAmount = null;
	private String priceType  = null;
	private String useTermType  = null;
	private Integer useTerm = null;
	/**
	 * The two priority orders are independent Integers; nothing in this class compares or sorts
	 * templates by them.
	 */
	private Integer priorityOrderUse = null;
	private Integer priorityOrderRefund = null;
	private String useYn = null;
	private Timestamp regDate = null;
	private String regUser = null;
	private Timestamp updateDate = null;
	private String updateUser = null;
	private List<CouponTemplatePrice> couponTemplatePrices = null;

	public Integer getCouponTemplateKey() {
		return couponTemplateKey;
	}
	public Integer getPsKey() {
		return psKey;
	}
	public String getCouponName() {
		return couponName;
	}
	public String getCouponDescription() {
		return couponDescription;
	}
	public String getCouponType() {
		return couponType;
	}
	public String getUnlimitedYn() {
		return unlimitedYn;
	}
	public Double getUseAmount() {
		return useAmount;
	}
	/**
	 * Unboxes useAmount and truncates toward zero through Double.longValue, so 12.9 gives 12 and
	 * -3.7 gives -3. If useAmount is still null, unboxing throws NullPointerException, so it must
	 * be set before this is called.
	 */
	public Long getUseAmountLong() {
		return useAmount.longValue();
	}
	public String getPriceType() {
		return priceType;
	}
	public Integer getUseTerm() {
		return useTerm;
	}
	public Integer getPriorityOrderUse() {
		return priorityOrderUse;
	}
	public Integer getPriorityOrderRefund() {
		return priorityOrderRefund;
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
	public List<CouponTemplatePrice> getCouponTemplatePrices() {
		return couponTemplatePrices;
	}
	public void setCouponTemplateKey(Integer coupontemplatekey) {
		this.couponTemplateKey = coupontemplatekey;
	}
	public void setPsKey(Integer pskey) {
		this.psKey = pskey;
	}
	public void setCouponName(String couponname) {
		this.couponName = couponname;
	}
	public void setCouponDescription(String coupondescription) {
		this.couponDescription = coupondescription;
	}
	public void setCouponType(String coupontype) {
		this.couponType = coupontype;
	}
	public void setUnlimitedYn(String unlimitedyn) {
		this.unlimitedYn = unlimitedyn;
	}
	public void setUseAmount(Double useamount) {
		this.useAmount = useamount;
	}
	public void setPriceType(String pricetype) {
		this.priceType = pricetype;
	}
	public void setUseTerm(Integer useterm) {
		this.useTerm = useterm;
	}
	public void setPriorityOrderUse(Integer priorityorderuse) {
		this.priorityOrderUse = priorityorderuse;
	}
	public void setPriorityOrderRefund(Integer priorityorderrefund) {
		this.priorityOrderRefund = priorityorderrefund;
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
	public void setCouponTemplatePrices(List<CouponTemplatePrice> couponTemplatePrices) {
		this.couponTemplatePrices = couponTemplatePrices;
	}
	/**
	 * Creates the ArrayList lazily on the first add. If setCouponTemplatePrices was called
	 * earlier, the price is appended to that caller-supplied list object itself.
	 */
	public void addCouponTemplatePrices(CouponTemplatePrice couponTemplatePrice) {
		if(this.couponTemplatePrices == null)
			this.couponTemplatePrices = new ArrayList<CouponTemplatePrice>();
		this.couponTemplatePrices.add(couponTemplatePrice);
	}
	public String getUseTermType() {
		return useTermType;
	}
	public void setUseTermType(String usetermtype) {
		this.useTermType = usetermtype;
	}

}
