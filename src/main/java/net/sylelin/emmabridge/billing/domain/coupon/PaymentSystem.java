/*
 * Mutable record for one PaymentSystem entry: a key, a name, two prices, a type and description,
 * several Yn strings, a date type and issue date, a use scope, a group id and name, and audit
 * stamps. It is the top of a small tree: it holds CouponTemplate objects, and each of those can
 * hold CouponTemplatePrice objects. CouponTemplateJoin carries the same fields flattened into one
 * object. The template list starts null and is filled by setCouponTemplates or addCouponTemplates.
 */
package net.sylelin.emmabridge.billing.domain.coupon;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * @Class Name : PaymentSystem.java
 *
 */
public class PaymentSystem
{
	/**
	 * psKey has the same Integer type as CouponTemplate.psKey, so templates can be matched to this
	 * entry by it. addCouponTemplates does not check that the keys match.
	 */
	private Integer psKey = null;
	private String psName = null;
	/**
	 * psPrice is a whole-number Long while psInstancePrice is a Double. Putting a fractional value
	 * into psPrice needs an explicit cast that truncates, so 9.99 becomes 9.
	 */
	private Long psPrice = null;
	private Double psInstancePrice = null;
	private String psType = null;
	private String psDescription = null;
	private String reissueYn = null;
	/**
	 * dateType and issueDate are stored exactly as given; this class does not combine them or
	 * check their range.
	 */
	private String dateType = null;
	private Integer issueDate = null;
	private String userViewYn = null;
	private String useConfirmYn = null;
	private String psUseScope = null;
	private String groupId = null;
	private String groupName = null;
	private String useYn = null;
	private Timestamp regDate = null;
	private String regUser = null;
	private Timestamp updateDate = null;
	private String updateUser = null;
	private List<CouponTemplate> couponTemplates = null;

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
	/**
	 * Returns the live list, not a copy, so changes made through it are seen by this object. It is
	 * null until a set or add call.
	 */
	public List<CouponTemplate> getCouponTemplates() {
		return couponTemplates;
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
	public void setCouponTemplates(List<CouponTemplate> couponTemplates) {
		this.couponTemplates = couponTemplates;
	}
	/**
	 * Creates an ArrayList on first use and then appends, keeping duplicates. After
	 * setCouponTemplates, the template goes into the list the caller passed in.
	 */
	public void addCouponTemplates(CouponTemplate couponTemplate) {
		if(this.couponTemplates == null)
			this.couponTemplates = new ArrayList<CouponTemplate>();
		this.couponTemplates.add(couponTemplate);
	}
}
