/*
 * Six payment method kinds with string codes: five run in order from "01" to "05", while ETC takes
 * "99"; all are read through getCode.
 */
package net.sylelin.emmabridge.billing.domain.enummeration;

public enum PgPaymentType {
        FREE("01"),
        CREDIT_CARD("02"),
        PHONE("03"),
        TRANSFER_ACCOUNT("04"),
        VIRTUAL_ACCOUNT("05"),
        ETC("99");

        private String code = null;

        PgPaymentType(String code){
            this.code = code;
        }

        public String getCode() { return this.code; }
}
