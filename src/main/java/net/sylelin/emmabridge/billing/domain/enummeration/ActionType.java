/*
 * Two billing actions, each constant carrying a string code equal to its own name.
 */
package net.sylelin.emmabridge.billing.domain.enummeration;

public enum ActionType {
	USE("USE")
	, REFUND("REFUND")
	;

	private String code = null;

	ActionType(String code) {
		this.code = code;
	}

	public String getCode() { return this.code; }
}
