/*
 * Holds one issued coupon as mutable fields, each a nullable wrapper that starts at null and is
 * read and written through plain getters and setters. Besides the coupon's own values it carries a
 * list of per-price-plan UserCouponPrice entries and a PgPaymentLog reference. That list is filled
 * either all at once by setUserCouponPrices or one entry at a time by addUserCouponPrices, and
 * both paths write the same field. The two amounts also have Long views that drop the fraction of
 * the stored Double.
 */
package net.sylelin.emmabridge.billing.domain.coupon;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class UserCoupon {

	/**
	 * @apiNote 쿠폰 발급 식별자
	 */
	private Long userCouponKey = null;
	public Long getUserCouponKey() {
		return this.userCouponKey;
	}
	

	/**
	 * @apiNote 사용자 식별자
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
	public Double getUseAmount() {
		return this.useAmount;
	}
	/**
	 * Unboxes useAmount and truncates toward zero with longValue, so 1999.9 gives 1999 and -2.7
	 * gives -2; useAmount must be set first, since a null field throws NullPointerException on the
	 * unboxing call.
	 */
	public Long getUseAmountLong() {
		return this.useAmount.longValue();
	}


	/**
	 * @apiNote 사용 최대 금액(정률), 1회 사용 한도
	 */
	private Double maxAmount = null;
	public Double getMaxAmount() {
		return this.maxAmount;
	}
	/**
	 * Same truncation as getUseAmountLong, applied to maxAmount: 5000.5 becomes 5000, and a null
	 * maxAmount throws NullPointerException instead of returning null.
	 */
	public Long getMaxAmountLong() {
		return this.maxAmount.longValue();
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
	 * @apiNote 쿠폰 발행 시 거래 식별자
	 */
	private Integer paymentKey = null;
	public Integer getPaymentKey() {
		return this.paymentKey;
	}


	/**
	 * @apiNote 재발행 쿠폰 여부, Y:필요, N:불필요
	 */
	private String reissueCouponYn = null;
	public String getReissueCouponYn() {
		return this.reissueCouponYn;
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
	 * @apiNote 요금제 별 승인 쿠폰 테이블
	 */
	private List<UserCouponPrice> userCouponPrices = null;
	/**
	 * Returns the held list itself, not a copy, so a caller that adds or removes entries changes
	 * this coupon's list; the result is null until either setUserCouponPrices or
	 * addUserCouponPrices has run.
	 */
	public List<UserCouponPrice>getUserCouponPrices(){
		return this.userCouponPrices;
	}

	
	private PgPaymentLog pgPaymentLog = null;
	public PgPaymentLog getPgPaymentLog() {
		return this.pgPaymentLog;
	}
	
	
	public void setUserCouponKey(Long userCouponKey) {
		this.userCouponKey = userCouponKey;
	}


	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}


	public void setPsKey(Integer psKey) {
		this.psKey = psKey;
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


	/**
	 * Passing null here is accepted, but a later getUseAmountLong call will then fail.
	 */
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


	public void setUseStartDate(Timestamp useStartDate) {
		this.useStartDate = useStartDate;
	}


	public void setUseEndDate(Timestamp useEndDate) {
		this.useEndDate = useEndDate;
	}


	public void setPaymentKey(Integer paymentKey) {
		this.paymentKey = paymentKey;
	}


	public void setReissueCouponYn(String reissueCouponYn) {
		this.reissueCouponYn = reissueCouponYn;
	}


	/**
	 * No check is made that the value is Y or N; any string, including null, is stored as given.
	 */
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


	/**
	 * Keeps the caller's list as given, so later addUserCouponPrices calls append into that same
	 * list object; passing null makes the next add start a fresh list.
	 */
	public void setUserCouponPrices(List<UserCouponPrice> userCouponPrices) {
		this.userCouponPrices = userCouponPrices;
	}


	/**
	 * Appends one price entry, creating the list on first use, so callers can build the list entry
	 * by entry without setting it up first.
	 */
	public void addUserCouponPrices(UserCouponPrice userCouponPrice) {
		// Without this null check the first add on a new coupon would throw NullPointerException,
		// because the field starts at null.
		if(this.userCouponPrices == null) {
			this.userCouponPrices = new ArrayList<UserCouponPrice>();
		}
		
		// Duplicates and null entries are not filtered, so adding the same entry twice leaves it
		// in the list twice.
		this.userCouponPrices.add(userCouponPrice);
	}


	/**
	 * Replaces the held reference with the argument; passing null clears it, and getPgPaymentLog
	 * then returns null.
	 */
	public void setPgPaymentLog(PgPaymentLog pgPaymentLog) {
		this.pgPaymentLog = pgPaymentLog;
	}	
}
