/*
 * Two payment kinds, each holding a fixed two-digit string code that getCode returns.
 */
package net.sylelin.emmabridge.billing.domain.enummeration;

public enum PaymentType {
    INSTANCE_CHECK("01"),
    COUPON_SYSTEM("02");

    private String code = null;

    PaymentType(String code){
        this.code = code;
    }

    public String getCode() { return this.code; }
}
