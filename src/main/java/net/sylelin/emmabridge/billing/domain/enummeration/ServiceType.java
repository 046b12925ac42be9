/*
 * Seven service kinds with string codes: six run from "01" to "06", and TOTAL takes "10".
 */
package net.sylelin.emmabridge.billing.domain.enummeration;

public enum ServiceType {
	SMT("01")
	, URL("02")
	, MMT("03")
	, LMT("04")
	, SMO("05")
	, MMO("06")
	, TOTAL("10")
	;

	private String code = null;

	ServiceType(String code){
		this.code = code;
	}

	public String getCode() { return this.code; }
}
