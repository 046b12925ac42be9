package net.sylelin.emmabridge.billing.domain.coupon;

import java.sql.Timestamp;
import java.util.List;

/**
 * A coupon flattened together with one price-plan row. priceSeq, serviceType and price sit beside
 * the coupon fields, so one object holds exactly one plan. Several plans need several objects,
 * each repeating the coupon values.
 */
public class UserCouponJoinPrice{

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
	/**
	 * Unlike UserCoupon, this class has no Long conversion helpers. The Double comes back as
	 * stored and may be null.
	 */
	public Double getUseAmount() {
		return this.useAmount;
	}


	/**
	 * @apiNote 사용 최대 금액(정률), 1회 사용 한도
	 */
	private Double maxAmount = null;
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
	 * Kept apart from the flat priceSeq/serviceType/price fields. There is no add method here, so
	 * this stays null unless setUserCouponPrices is called, and it returns that same list.
	 */
	public List<UserCouponPrice>getUserCouponPrices(){
		return this.userCouponPrices;
	}

	
	private PgPaymentLog pgPaymentLog = null;
	public PgPaymentLog getPgPaymentLog() {
		return this.pgPaymentLog;
	}
	
	
	// 요금제 테이블에 존재 데이터
		/**
		 * @apiNote 요금제 식별자
		 */
		private Integer priceSeq = null;
		/**
		 * This object has a single priceType, taken from the coupon fields. UserCouponPrice keeps
		 * its own priceType per plan, so the two can differ for the same priceSeq.
		 */
		public Integer getPriceSeq() {
			return this.priceSeq;
		}


		/**
		 * @apiNote 설명 섹션, DB의 서비스 타입
		 */
		private String serviceType = null;
		public String getServiceType() {
			return this.serviceType;
		}

		
		/**
		 * @apiNote 요금제 가격
		 */
		private Double price = null;
		/**
		 * The plan price is a Double, separate from useAmount and maxAmount. It is null until set.
		 */
		public Double getPrice() {
			return this.price;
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
	 * Stores the list reference as given, not a copy. Edits made through either side are seen by
	 * both.
	 */
	public void setUserCouponPrices(List<UserCouponPrice> userCouponPrices) {
		this.userCouponPrices = userCouponPrices;
	}


	public void setPgPaymentLog(PgPaymentLog pgPaymentLog) {
		this.pgPaymentLog = pgPaymentLog;
	}
	
	/**
	 * The plan fields are set independently of the coupon fields. Nothing checks that priceSeq
	 * belongs to this userCouponKey.
	 */
	public void setPriceSeq(Integer priceSeq) {
		this.priceSeq = priceSeq;
	}


	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}


	public void setPrice(Double price) {
		this.price = price;
	}

	
}
