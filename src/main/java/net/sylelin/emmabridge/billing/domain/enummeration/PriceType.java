/*
 * Three price kinds mapped to the string codes "01" through "03", returned by getCode.
 */
package net.sylelin.emmabridge.billing.domain.enummeration;

public enum PriceType {
	INSTANCE("01")
	, CASH("02")
	, POINT("03")
	;

	private String code = null;

	PriceType(String code){
		this.code = code;
	}

	public String getCode() { return this.code; }
}
