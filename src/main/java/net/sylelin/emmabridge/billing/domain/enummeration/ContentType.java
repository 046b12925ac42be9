/*
 * Maps two content kinds to the string codes "01" and "02", which getCode returns.
 */
package net.sylelin.emmabridge.billing.domain.enummeration;

public enum ContentType {
    MESSAGE_CONTENT("01")
    , MULTIMEDIA_CONTENT("02");

    private String code = null;

    ContentType(String code){
        this.code = code;
    }

    public String getCode() { return this.code; }
}
