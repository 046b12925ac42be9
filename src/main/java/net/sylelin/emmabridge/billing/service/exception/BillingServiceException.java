/*
 * Checked exception holding an error code and an optional parameter map; its message text is read
 * from a properties resource keyed by the code, with "999" used whenever no code was set.
 */
package net.sylelin.emmabridge.billing.service.exception;

import java.util.Map;

import net.sylelin.emmabridge.billing.util.PropertiesUtil;

public class BillingServiceException extends Exception
{
	private static final long serialVersionUID = -8790843987888572302L;
	private String errorCode = null;
	private String errorMsg = null;
	private Map<String, String> paramMap = null;
	
	public BillingServiceException()
	{
	}

	public BillingServiceException(String errCode)
	{
		this.errorCode = errCode;
	}
	
	public BillingServiceException(String errorCode, Map<String, String> paramMap)
	{
		this.errorCode = errorCode;
		this.paramMap = paramMap;
	}
	
	public void setErrorCode(String errCode)
	{
		this.errorCode = errCode;
	}
	
	public void setParamMap(Map<String, String> paramMap)
	{
		this.paramMap = paramMap;
	}
	
	public String getErrorCode()
	{
		// Writes the fallback into the field on the first read, so getErrorMsg never looks up a
		// null key.
		if(errorCode == null)
			errorCode = "999";
		return this.errorCode;
	}
	
	public Map<String, String> getParamMap()
	{
		return this.paramMap;
	}
	
	public String getErrorMsg()
	{
		String message = "/net/sylelin/emmabridge/billing/service/exception/error_msg.properties";
		// Looked up again on every call, so text given to setErrorMsg is replaced here; paramMap
		// plays no part in the lookup.
		this.errorMsg = PropertiesUtil.getMessage(message, this.getErrorCode());
		return errorMsg;
	}
	
	public void setErrorMsg(String errorMsg)
	{
		this.errorMsg = errorMsg;
	}
}
