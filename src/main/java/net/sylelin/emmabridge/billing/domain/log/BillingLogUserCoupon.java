/*
 * One row in a billing log's breakdown: the user coupon charged, its payment, coupon and price
 * kinds as string codes, and the requested count, amount and after-amount. The fields are plain
 * boxed values with no checks, and all start null. reqCount is a Double here, while BillingLog
 * keeps its total request count as an Integer. toString lists each field on its own line after
 * Object's default identity string.
 */
package net.sylelin.emmabridge.billing.domain.log;

public class BillingLogUserCoupon {
    /**
     * Links this row to its parent log only when the caller sets it;
     * BillingLog.addBillingLogUserCoupons does not fill it in.
     */
    private Long billingLogSeq = null;
    private Long userCouponKey = null;
    /**
     * Stored as plain Strings, so any code value is accepted and nothing checks it against the
     * enum constants.
     */
    private String paymentType = null;
    private String couponType = null;
    private String priceType = null;
    /**
     * Double values keep fractional counts and amounts; the boxed types let each one stay null
     * when not given.
     */
    private Double reqCount = null;
    private Double amount = null;
    private Double afterAmount = null;

    public Long getBillingLogSeq() { return this.billingLogSeq; }
	public Long getUserCouponKey() { return this.userCouponKey; }
    public String getPaymentType() { return this.paymentType; }
    public String getCouponType() { return this.couponType; }
    public String getPriceType() { return this.priceType; }
    public Double getReqCount() { return this.reqCount; }
    public Double getAmount() { return this.amount; }
	public Double getAfterAmount() { return this.afterAmount; }

    public void setBillingLogSeq(Long billingLogSeq) { this.billingLogSeq = billingLogSeq; }
	public void setUserCouponKey(Long userCouponKey) { this.userCouponKey = userCouponKey; }
    public void setPaymentType(String paymentType) { this.paymentType = paymentType; }
    public void setCouponType(String couponType) { this.couponType = couponType; }
    public void setPriceType(String priceType) { this.priceType = priceType; }
    public void setReqCount(Double reqCount) { this.reqCount = reqCount; }
    public void setAmount(Double amount) { this.amount = amount; }
    public void setAfterAmount(Double afterAmount) { this.afterAmount = afterAmount; }

    /**
     * Each field is written as name=[value] on its own line, and null values appear as "null", so
     * the output is safe to log for a partly filled row.
     */
    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("\n");
        sb.append(new StringBuilder("billingLogSeq=[").append(this.billingLogSeq).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("userCouponKey=[").append(this.userCouponKey).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("paymentType=[").append(this.paymentType).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("couponType=[").append(this.couponType).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("priceType=[").append(this.priceType).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("reqCount=[").append(this.reqCount).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("amount=[").append(this.amount).append("]").toString());
        sb.append("\n");
        sb.append(new StringBuilder("afterAmount=[").append(this.afterAmount).append("]").toString());

        return sb.toString();
    }
}
