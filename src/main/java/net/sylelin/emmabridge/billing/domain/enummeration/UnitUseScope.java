/*
 * GROUP and CLIENT carry "01" and "02"; GROUP has "01" here but "02" in PsUseScope.
 */
package net.sylelin.emmabridge.billing.domain.enummeration;

public enum UnitUseScope {
	GROUP("01")
	, CLIENT("02")
	;

	private String code = null;

	UnitUseScope(String code){
		this.code = code;
	}

	public String getCode() { return this.code; }
}
