/*
 * MONTH and DAY carry "01" and "02", the same codes DateType uses.
 */
package net.sylelin.emmabridge.billing.domain.enummeration;

public enum UseTermType {

	MONTH("01")
	, DAY("02")
	;

	private String code = null;

	UseTermType(String code){
		this.code = code;
	}

	public String getCode() { return this.code; }
}
