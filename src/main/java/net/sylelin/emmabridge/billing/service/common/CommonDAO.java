package net.sylelin.emmabridge.billing.service.common;

import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

/**
 * data connection, startTran, endTran, commitTran 등을 정의한다
 */
public interface CommonDAO {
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
