package net.sylelin.emmabridge.billing.domain.coupon;

import java.sql.Timestamp;

/**
 * One price-plan row of an issued coupon, linked by userCouponKey. Rows like this can be appended
 * with UserCoupon.addUserCouponPrices. It has registration fields but no update fields.
 */
public class UserCouponPrice{
	
	/**
	 * @apiNote 쿠폰 가격 식별자
	 */
	private Integer priceSeq = null;
	public Integer getPriceSeq() {
		return this.priceSeq;
	}
	
	
	/**
	 * @apiNote 쿠폰 발급 식별자
	 */
	private Long userCouponKey = null;
	public Long getUserCouponKey() {
		return this.userCouponKey;
	}

	
	/**
	 * @apiNote 요금제 서비스 타입
	 */
	private String serviceType = null;
	public String getServiceType() {
		return this.serviceType;
	}

	
	/**
	 * @apiNote 요금제 구분
	 */
	private String priceType = null;
	public String getPriceType() {
		return this.priceType;
	}
	
	
	/**
	 * @apiNote 요금제별 쿠폰 가격
	 */
	private Double price = null;
	/**
	 * A Double that is null until set. Unboxing it unchecked throws NullPointerException.
	 */
	public Double getPrice() {
		return this.price;
	}
	
	
	/**
	 * @apiNote 요금제별 쿠폰 적용 여부, Y / N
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
	 * @apiNote 생성자, Java API
	 */
	private String regUser = null;
	public String getRegUser() {
		return this.regUser;
	}
	

	public void setPriceSeq(Integer priceSeq) {
		this.priceSeq = priceSeq;
	}


	public void setUserCouponKey(Long userCouponKey) {
		this.userCouponKey = userCouponKey;
	}


	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}


	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}


	public void setPrice(Double price) {
		this.price = price;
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
	
	

}
