/*
 * Flat holder that carries three sets of fields in one object: the ps fields that PaymentSystem
 * has, the coupon template fields and the fields of one template price. PaymentSystem,
 * CouponTemplate and CouponTemplatePrice each have a useYn; here those three are kept apart as
 * psUseYn, couponTemplateUseYn and priceUseYn. The template's own price type is renamed
 * couponPriceType, so it does not clash with the price entry's priceType. There are no nested
 * lists and no audit stamps, only getters and setters.
 */
package net.sylelin.emmabridge.billing.domain.coupon;

/**
 * @Class Name : CouponTemplateJoin.java
 *
 */
public class CouponTemplateJoin
{
	//결제수단(ps)
	private Integer psKey = null;
	/**
	 * The ps fields use the same types as in PaymentSystem: psPrice is a Long while
	 * psInstancePrice is a Double. Copying values between the two classes therefore needs no
	 * conversion.
	 */
	private String psName = null;
	private Long psPrice = null;
	private Double psInstancePrice = null;
	private String psType = null;
	private String psDescription = null;
	private String reissueYn = null;
	private String dateType = null;
	private Integer issueDate = null;
	private String userViewYn = null;
	private String useConfirmYn = null;
	private String psUseScope = null;
	/**
	 * groupId and groupName belong to the ps block here, matching the same-named fields in
	 * PaymentSystem.
	 */
	private String groupId = null;
	private String groupName = null;
	/**
	 * psUseYn holds what PaymentSystem stores as useYn. The template and price blocks use
	 * couponTemplateUseYn and priceUseYn for their own values.
	 */
	private String psUseYn = null;

	//쿠폰템플릿
	private Integer couponTemplateKey = null;
	/**
	 * This block mirrors CouponTemplate, except that psKey is shared with the block above and
	 * useYn becomes couponTemplateUseYn. There is no getUseAmountLong here, so useAmount is only
	 * exposed as a Double.
	 */
	private String couponName = null;
	private String couponDescription = null;
	private String couponType = null;
	private String unlimitedYn = null;
	private Double useAmount = null;
	/**
	 * couponPriceType carries the template's own price type. It is kept separate from priceType
	 * further down, which belongs to the price entry.
	 */
	private String couponPriceType = null;;
	private String useTermType = null;
	private Integer useTerm = null;
	private Integer priorityOrderUse = null;
	private Integer priorityOrderRefund = null;
	private String couponTemplateUseYn = null;

	//쿠폰템플릿가격
	private Integer priceSeq = null;
	/**
	 * This block mirrors CouponTemplatePrice without its couponTemplateKey, which the template
	 * block already holds. price is a Double, as it is there.
	 */
	private String serviceType = null;
	private String priceType = null;
	private Double price = null;
	private String priceUseYn = null;

	public Double getPsInstancePrice() {
		return psInstancePrice;
	}
	public String getPsType() {
		return psType;
	}
	public void setPsInstancePrice(Double psInstancePrice) {
		this.psInstancePrice = psInstancePrice;
	}
	public void setPsType(String psType) {
		this.psType = psType;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public Integer getPsKey() {
		return psKey;
	}
	public String getPsName() {
		return psName;
	}
	public Long getPsPrice() {
		return psPrice;
	}
	public String getPsDescription() {
		return psDescription;
	}
	public String getReissueYn() {
		return reissueYn;
	}
	public String getDateType() {
		return dateType;
	}
	public Integer getIssueDate() {
		return issueDate;
	}
	public String getUserViewYn() {
		return userViewYn;
	}
	public String getUseConfirmYn() {
		return useConfirmYn;
	}
	public String getPsUseScope() {
		return psUseScope;
	}
	public String getGroupId() {
		return groupId;
	}
	public String getPsUseYn() {
		return psUseYn;
	}
	public Integer getCouponTemplateKey() {
		return couponTemplateKey;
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
	public String getCouponPriceType() {
		return couponPriceType;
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
	public String getCouponTemplateUseYn() {
		return couponTemplateUseYn;
	}

	public Integer getPriceSeq() {
		return priceSeq;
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
	public String getPriceUseYn() {
		return priceUseYn;
	}
	public void setPsKey(Integer pskey) {
		this.psKey = pskey;
	}
	public void setPsName(String psname) {
		this.psName = psname;
	}
	public void setPsPrice(Long psprice) {
		this.psPrice = psprice;
	}
	public void setPsDescription(String psdescription) {
		this.psDescription = psdescription;
	}
	public void setReissueYn(String reissueyn) {
		this.reissueYn = reissueyn;
	}
	public void setDateType(String datetype) {
		this.dateType = datetype;
	}
	public void setIssueDate(Integer issuedate) {
		this.issueDate = issuedate;
	}
	public void setUserViewYn(String userviewyn) {
		this.userViewYn = userviewyn;
	}
	public void setUseConfirmYn(String useconfirmyn) {
		this.useConfirmYn = useconfirmyn;
	}
	public void setPsUseScope(String psusescope) {
		this.psUseScope = psusescope;
	}
	public void setGroupId(String groupid) {
		this.groupId = groupid;
	}
	public void setPsUseYn(String psuseyn) {
		this.psUseYn = psuseyn;
	}
	public void setCouponTemplateKey(Integer coupontemplatekey) {
		this.couponTemplateKey = coupontemplatekey;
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
	public void setCouponPriceType(String couponpricetype) {
		this.couponPriceType = couponpricetype;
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
	public void setCouponTemplateUseYn(String coupontemplateuseyn) {
		this.couponTemplateUseYn = coupontemplateuseyn;
	}
	public void setPriceSeq(Integer priceseq) {
		this.priceSeq = priceseq;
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
	public void setPriceUseYn(String priceuseyn) {
		this.priceUseYn = priceuseyn;
	}
	public String getUseTermType() {
		return useTermType;
	}
	public void setUseTermType(String usetermtype) {
		this.useTermType = usetermtype;
	}
}
