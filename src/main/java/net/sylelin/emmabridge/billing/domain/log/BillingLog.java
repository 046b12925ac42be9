/*
 * Mutable record of one billing event for a user: its type, content, transaction keys, total
 * request count and amount, audit fields, and the per-coupon rows it is split into. Coupon rows
 * accumulate through addBillingLogUserCoupons, which creates the list on first use, while
 * setBillingLogUserCoupons replaces the list outright. toString writes every field on its own
 * line, including the nested rows through their own toString. All fields start null.
 */
package net.sylelin.emmabridge.billing.domain.log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class BillingLog {
	/**
	 * Null until assigned; each BillingLogUserCoupon has its own billingLogSeq, and this class
	 * never copies this value into its rows.
	 */
	private Long billingLogSeq = null;
	private String userKey = null;
	/**
	 * Type and content codes are plain Strings, not the enum types, so no value is checked when
	 * set.
	 */
	private String billingLogType = null;
	private String contentType = null;
	private String contentCode = null;
	private String tranKey = null;
	private String extraTranKey = null;
	/**
	 * Integer here, while each coupon row's reqCount is a Double, so summing rows against this
	 * total needs a conversion.
	 */
	private Integer allReqCount = null;
	private Double allAmount = null;

	private Timestamp regDate = null;
	private String regUser = null;
	private Timestamp updateDate = null;
	private String updateUser = null;

	/**
	 * Null until the first add or set call.
	 */
	private List<BillingLogUserCoupon> billingLogUserCoupons = null;

	public Long getBillingLogSeq() { return this.billingLogSeq; }
    public String getUserKey() { return this.userKey; }
    public String getBillingLogType() { return this.billingLogType; }
    public String getContentType() { return this.contentType; }
    public String getContentCode() { return this.contentCode; }
    public String getTranKey() { return this.tranKey; }
    public String getExtraTranKey() { return this.extraTranKey; }
    public Integer getAllReqCount() { return this.allReqCount; }
    public Double getAllAmount() { return this.allAmount; }
	public Timestamp getRegDate() { return this.regDate; }
    public String getRegUser() { return this.regUser; }
    public Timestamp getUpdateDate() { return this.updateDate; }
    public String getUpdateUser() { return this.updateUser; }

    /**
     * Returns the live list, or null, so changes made by a caller alter this log.
     */
    public List<BillingLogUserCoupon> getBillingLogUserCoupons() { return this.billingLogUserCoupons; }

    public void setBillingLogSeq(Long billingLogSeq) { this.billingLogSeq = billingLogSeq; }
    public void setUserKey(String userKey) { this.userKey = userKey; }
    public void setBillingLogType(String billingLogType) { this.billingLogType = billingLogType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public void setContentCode(String contentCode) { this.contentCode = contentCode; }
    public void setTranKey(String tranKey) { this.tranKey = tranKey; }
    public void setExtraTranKey(String extraTranKey) { this.extraTranKey = extraTranKey; }
    public void setAllReqCount(Integer allReqCount) { this.allReqCount = allReqCount; }
    public void setAllAmount(Double allAmount) { this.allAmount = allAmount; }
    public void setRegDate(Timestamp regDate) { this.regDate = regDate; }
    public void setRegUser(String regUser) { this.regUser = regUser; }
    public void setUpdateDate(Timestamp updateDate) { this.updateDate = updateDate; }
    public void setUpdateUser(String updateUser) { this.updateUser = updateUser; }

    /**
     * Stores the given list itself; later addBillingLogUserCoupons calls append into that same
     * list object.
     */
    public void setBillingLogUserCoupons(List<BillingLogUserCoupon> billingLogUserCoupons) { this.billingLogUserCoupons = billingLogUserCoupons; }
    public void addBillingLogUserCoupons(BillingLogUserCoupon billingLogUserCoupon) {
		// Creates the list lazily, so the first add works whether or not a list was set before.
		if(this.billingLogUserCoupons == null) {
			this.billingLogUserCoupons = new ArrayList<BillingLogUserCoupon>();
		}

		this.billingLogUserCoupons.add(billingLogUserCoupon);
	}

    @Override
    public String toString(){
        // Starts with Object's default class-and-hash string, then writes one name=[value] line
        // per field; null fields print as "null".
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("\n");
        sb.append(new StringBuilder("billingLogSeq=[").append(this.billingLogSeq).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("userKey=[").append(this.userKey).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("billingLogType=[").append(this.billingLogType).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("contentType=[").append(this.contentType).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("contentCode=[").append(this.contentCode).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("tranKey=[").append(this.tranKey).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("extraTranKey=[").append(this.extraTranKey).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("allReqCount=[").append(this.allReqCount).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("allAmount=[").append(this.allAmount).append("]").toString());

        sb.append("\n");
        sb.append(new StringBuilder("billingLogSeq=[").append(this.billingLogSeq).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("regDate=[").append(this.regDate).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("regUser=[").append(this.regUser).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("updateDate=[").append(this.updateDate).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("updateUser=[").append(this.updateUser).append("]").toString());

        sb.append("\n");
        // Prints the list through List.toString, which embeds each coupon's multi-line toString
        // between brackets, or "null" when no list exists.
        sb.append(new StringBuilder("billingLogUserCoupons=[").append(this.billingLogUserCoupons).append("]").toString());

        return sb.toString();
    }
}
