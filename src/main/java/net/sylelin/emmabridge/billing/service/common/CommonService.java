package net.sylelin.emmabridge.billing.service.common;

import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

/**
 * transaction을 위한 처리 메쏘드를 정의한다
 */
public interface CommonService {
	/**
	 * @메쏘드설명 : transaction을 시작한다
	 * @throws BillingServiceException
	 */
	void startTran() throws BillingServiceException;
	
	/**
	 * @메쏘드설명 : transaction을 종료한다
	 * @throws BillingServiceException
	 */
	void endTran() throws BillingServiceException;
	
	/**
	 * @메쏘드설명 : transaction을 commit한다
	 * @throws BillingServiceException
	 */
	void commitTran() throws BillingServiceException;
	
	/**
	 * @메쏘드설명 : autoCommit 여부를 설정한다
	 * @param autoCommit
	 */
	void setAutoCommit(boolean autoCommit);
	
	/**
	 * @메쏘드설명 : autoCommit 여부를 반환한다
	 * @return autoCommit 여부
	 */
	boolean getAutoCommit();
}
