/*
 * Pairs MONTH and DAY with the string codes "01" and "02", returned by getCode.
 */
package net.sylelin.emmabridge.billing.domain.enummeration;

public enum DateType {
    MONTH("01"), DAY("02");

    private String code = null;

    DateType(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
