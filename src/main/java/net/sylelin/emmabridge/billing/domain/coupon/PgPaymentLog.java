/*
 * Mutable payment log record holding a paymentKey, an orderNum, an authNum, a pgPaymentType
 * string, an Integer amount and a registration Timestamp. It has only getters and setters.
 */
package net.sylelin.emmabridge.billing.domain.coupon;

import java.sql.Timestamp;

/**
 * @Class Name : PgPaymentLog.java
 *
 */
public class PgPaymentLog
{
	private Integer paymentKey = null;
	private String orderNum = null;
	private String authNum = null;
	private String pgPaymentType = null;
	/**
	 * amount is an Integer, unlike the Double prices in the coupon classes. Fractional amounts
	 * cannot be stored, and values above 2,147,483,647 do not fit.
	 */
	private Integer amount = null;
	private Timestamp regDate = null;

	public Integer getPaymentKey() {
		return paymentKey;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public String getAuthNum() {
		return authNum;
	}
	public String getPgPaymentType() {
		return pgPaymentType;
	}
	public Integer getAmount() {
		return amount;
	}
	public Timestamp getRegDate() {
		return regDate;
	}
	public void setPaymentKey(Integer paymentkey) {
		this.paymentKey = paymentkey;
	}
	public void setOrderNum(String ordernum) {
		this.orderNum = ordernum;
	}
	public void setAuthNum(String authnum) {
		this.authNum = authnum;
	}
	public void setPgPaymentType(String pgpaymenttype) {
		this.pgPaymentType = pgpaymenttype;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	public void setRegDate(Timestamp regdate) {
		this.regDate = regdate;
	}
}
