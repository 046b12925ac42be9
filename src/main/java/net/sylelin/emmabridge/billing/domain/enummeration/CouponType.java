/*
 * Four coupon kinds, each paired with a two-digit string code from "01" to "04", returned by
 * getCode.
 */
package net.sylelin.emmabridge.billing.domain.enummeration;

public enum CouponType {
    FREE("01"),
    PREBILL("02"),
    POSTBILL("03"),
    INSTANCE_CHECK("04");

    private String code = null;

    CouponType(String code){
        this.code = code;
    }

    public String getCode() { return this.code; }
}
