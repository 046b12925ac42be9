/*
 * Two scope values, ALL and GROUP, carrying the codes "01" and "02".
 */
package net.sylelin.emmabridge.billing.domain.enummeration;

public enum PsUseScope {
	ALL("01")
	, GROUP("02")
	;

	private String code = null;

	PsUseScope(String code){
		this.code = code;
	}

	public String getCode() { return this.code; }
}
