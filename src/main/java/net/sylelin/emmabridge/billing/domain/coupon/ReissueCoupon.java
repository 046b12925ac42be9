package net.sylelin.emmabridge.billing.domain.coupon;

import java.sql.Timestamp;

/**
 * Pairs the reissue setting fields (userReissueSeq, useTermType, useTerm, lastIssueDate) with the
 * same coupon fields that UserCoupon carries. Every field starts as null and no setter checks its
 * input, so readers must treat null as "not loaded" before unboxing any Integer or Double here.
 */
public class ReissueCoupon {
	
	/**
	 * @apiNote 사용자 계정 식별자
	 */
	private String userKey = null;
	public String getUserKey() {
		return this.userKey;
	}
	
	/**
	 * @apiNote 상품 식별자
	 */
	private Integer psKey = null;
	public Integer getPsKey() {
		return this.psKey;
	}
	
	/**
	 * @apiNote 사용자 쿠폰 재발행 정보 식별자
	 */
	private Integer userReissueSeq = null;
	/**
	 * Same name and Integer type as UserReissueInfo.userReissueSeq. userCouponKey below is a Long,
	 * so the keys are not interchangeable types.
	 */
	public Integer getUserReissueSeq() {
		return this.userReissueSeq;
	}


	/**
	 * @apiNote 재발급 결과 쿠폰 중 적용된 거래 식별자
	 */
	private Integer paymentKey = null;
	public Integer getPaymentKey() {
		return this.paymentKey;
	}


	/**
	 * @apiNote 쿠폰 발급 식별자
	 */
	private Long userCouponKey = null;
	public Long getUserCouponKey() {
		return this.userCouponKey;
	}


	/**
	 * @apiNote 쿠폰 양식 식별자
	 */
	private Integer couponTemplateKey = null;
	public Integer getCouponTemplateKey() {
		return this.couponTemplateKey;
	}


	/**
	 * @apiNote 쿠폰 명칭
	 */
	private String couponName = null;
	public String getCouponName() {
		return this.couponName;
	}

	
	/**
	 * @apiNote 쿠폰 설명
	 */
	private String couponDescription = null;
	public String getCouponDescription() {
		return this.couponDescription;
	}


	/**
	 * @apiNote 쿠폰 종류, 정액:A, 정률:R
	 */
	private String couponType = null;
	/**
	 * Holds the letter as a plain string. Only A (fixed amount) and R (rate) are listed, and
	 * nothing here rejects another value.
	 */
	public String getCouponType() {
		return this.couponType;
	}


	/**
	 * @apiNote 무제한 사용 여부(성능 이슈), Y:무제한, N:제한
	 */
	private String unlimitedYn = null;
	public String getUnlimitedYn() {
		return this.unlimitedYn;
	}


	/**
	 * @apiNote 발행 적용 요금제 구분
	 */
	private String priceType = null;
	public String getPriceType() {
		return this.priceType;
	}


	/**
	 * @apiNote 사용 가능 총 금액(정액, 정률)
	 */
	private Double useAmount = null;
	/**
	 * Returns the boxed value as stored. Assigning it to a primitive double throws
	 * NullPointerException when it was never set.
	 */
	public Double getUseAmount() {
		return this.useAmount;
	}


	/**
	 * @apiNote 사용 최대 금액(정률), 1회 사용 한도
	 */
	private Double maxAmount = null;
	/**
	 * For a rate coupon this caps one use. It is null unless set, so compare it only after a null
	 * check.
	 */
	public Double getMaxAmount() {
		return this.maxAmount;
	}


	/**
	 * @apiNote 쿠폰우선순위(사용)
	 */
	private Integer priorityOrderUse = null;
	public Integer getPriorityOrderUse() {
		return this.priorityOrderUse;
	}


	/**
	 * @apiNote 쿠폰우선순위(취소)
	 */
	private Integer priorityOrderRefund = null;
	public Integer getPriorityOrderRefund() {
		return this.priorityOrderRefund;
	}


	/**
	 * @apiNote 사용 시 승인 여부, Y:필요, N:불필요
	 */
	private String useConfirmYn = null;
	public String getUseConfirmYn() {
		return this.useConfirmYn;
	}


	/**
	 * @apiNote 재발행 쿠폰 여부, Y:필요, N:불필요
	 */
	private String reissueCouponYn = null;
	public String getReissueCouponYn() {
		return this.reissueCouponYn;
	}


	/**
	 * @apiNote 사용기간 설정(복수), D:발급만료, M:월단위, Y:년단위, N:무제한
	 */
	private String useTermType = null;
	/**
	 * The listed values include N (unlimited), which UserReissueInfo.dateType does not list.
	 */
	public String getUseTermType() {
		return this.useTermType;
	}


	/**
	 * @apiNote 발행 설정 시 필요한 일수(스케쥴러 사용)
	 */
	private Integer useTerm = null;
	/**
	 * Unboxing a null useTerm into an int throws NullPointerException.
	 */
	public Integer getUseTerm() {
		return this.useTerm;
	}


	/**
	 * @apiNote 발행 일자(스케쥴러 사용 시 필요): 가변형일 경우
	 */
	private Timestamp lastIssueDate = null;
	/**
	 * Returns the stored Timestamp itself. Timestamp is mutable, so calling setTime on the result
	 * changes this object too.
	 */
	public Timestamp getLastIssueDate() {
		return this.lastIssueDate;
	}


	/**
	 * @apiNote 쿠폰 사용 시작일
	 */
	private Timestamp useStartDate = null;
	public Timestamp getUseStartDate() {
		return this.useStartDate;
	}


	/**
	 * @apiNote 쿠폰 사용 종료일
	 */
	private Timestamp useEndDate = null;
	public Timestamp getUseEndDate() {
		return this.useEndDate;
	}


	/**
	 * @apiNote 적용 여부, Y / N
	 */
	private String useYn = null;
	public String getUseYn() {
		return this.useYn;
	}


	/**
	 * @apiNote 생성일시, Timestamp
	 */
	private Timestamp regDate = null;
	public Timestamp getRegDate() {
		return this.regDate;
	}


	/**
	 * @apiNote 생성자, Default Java
	 */
	private String regUser = null;
	public String getRegUser() {
		return this.regUser;
	}

	
	/**
	 * @apiNote 업데이트 일시, Timestamp
	 */
	private Timestamp updateDate = null;
	public Timestamp getUpdateDate() {
		return this.updateDate;
	}


	/**
	 * @apiNote 업데이트 user, Java API
	 */
	private String updateUser = null;
	public String getUpdateUser() {
		return this.updateUser;
	}

	
	/**
	 * Setters store values as given, with no check of Y/N flags or code letters.
	 */
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}


	public void setPsKey(Integer psKey) {
		this.psKey = psKey;
	}


	public void setUserReissueSeq(Integer userReissueSeq) {
		this.userReissueSeq = userReissueSeq;
	}


	public void setPaymentKey(Integer paymentKey) {
		this.paymentKey = paymentKey;
	}


	public void setUserCouponKey(Long userCouponKey) {
		this.userCouponKey = userCouponKey;
	}


	public void setCouponTemplateKey(Integer couponTemplateKey) {
		this.couponTemplateKey = couponTemplateKey;
	}


	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}


	public void setCouponDescription(String couponDescription) {
		this.couponDescription = couponDescription;
	}


	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}


	public void setUnlimitedYn(String unlimitedYn) {
		this.unlimitedYn = unlimitedYn;
	}


	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}


	public void setUseAmount(Double useAmount) {
		this.useAmount = useAmount;
	}


	public void setMaxAmount(Double maxAmount) {
		this.maxAmount = maxAmount;
	}


	public void setPriorityOrderUse(Integer priorityOrderUse) {
		this.priorityOrderUse = priorityOrderUse;
	}


	public void setPriorityOrderRefund(Integer priorityOrderRefund) {
		this.priorityOrderRefund = priorityOrderRefund;
	}


	public void setUseConfirmYn(String useConfirmYn) {
		this.useConfirmYn = useConfirmYn;
	}


	public void setReissueCouponYn(String reissueCouponYn) {
		this.reissueCouponYn = reissueCouponYn;
	}


	public void setUseTermType(String useTermType) {
		this.useTermType = useTermType;
	}


	public void setUseTerm(Integer useTerm) {
		this.useTerm = useTerm;
	}


	public void setLastIssueDate(Timestamp lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}


	public void setUseStartDate(Timestamp useStartDate) {
		this.useStartDate = useStartDate;
	}


	public void setUseEndDate(Timestamp useEndDate) {
		this.useEndDate = useEndDate;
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
