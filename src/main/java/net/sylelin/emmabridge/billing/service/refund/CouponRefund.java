/*
 * Implements Refund for coupon billing by handing each call to a CouponRefundDAO created in the
 * constructor and returning the DAO's long result unchanged. Every refund and cancel overload
 * passes its arguments straight to the DAO method of the same name and shape, so any selection by
 * tran key, coupon type, coupon list or user coupon key happens in the DAO. Transaction control
 * runs through the same DAO object: startTran, then the refund calls, then commitTran and endTran
 * on this one instance.
 */
package net.sylelin.emmabridge.billing.service.refund;

import java.util.List;

import net.sylelin.emmabridge.billing.domain.enummeration.CouponType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;
import net.sylelin.emmabridge.billing.service.refund.dao.CouponRefundDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CouponRefund implements Refund
{
	private static Log log = LogFactory.getLog(CouponRefund.class);
	/**
	 * Assigned only in the constructor, so every method below, including the transaction calls,
	 * works on this one DAO object.
	 */
	private CouponRefundDAO dao = null;
	
	public CouponRefund()
	{
		this.dao = new CouponRefundDAO();
	}

	/**
	 * No isOverFlow is supplied on this path, so the DAO overload without that flag receives the
	 * call.
	 */
	public long refundFailMsg(String userKey, ServiceType serviceType,
			int refundCnt, String updateUser) throws BillingServiceException {
		return this.dao.refundFailMsg(userKey, serviceType, refundCnt, updateUser);
	}

	/**
	 * reqAmount sits in the slot Refund names refundCnt and is forwarded as is, together with
	 * tranKey and isOverFlow.
	 */
	public long refundFailMsg(String userKey, String tranKey,
			ServiceType serviceType, int reqAmount, String updateUser, boolean isOverFlow) throws BillingServiceException {
		return this.dao.refundFailMsg(userKey, tranKey, serviceType, reqAmount, updateUser, isOverFlow);
	}

	public long refundFailMsg(String userKey, String tranKey,
			CouponType couponType, ServiceType serviceType, int refundCnt,
			String updateUser, boolean isOverFlow) throws BillingServiceException {
		return this.dao.refundFailMsg(userKey, tranKey, couponType, serviceType, refundCnt, updateUser, isOverFlow);
	}

	public long refundFailMsg(String userKey, String tranKey,
			List<CouponType> couponTypeList, ServiceType serviceType,
			int refundCnt, String updateUser, boolean isOverFlow) throws BillingServiceException {
		return this.dao.refundFailMsg(userKey, tranKey, couponTypeList, serviceType, refundCnt, updateUser, isOverFlow);
	}

	public long refundFailMsg(String userKey, String tranKey,
			Long userCouponKey, ServiceType serviceType, int refundCnt,
			String updateUser) throws BillingServiceException {
		return this.dao.refundFailMsg(userKey, tranKey, userCouponKey, serviceType, refundCnt, updateUser);
	}

	public long refundFailMsgUsedCoupon(String userKey, String tranKey,
			ServiceType serviceType, int refundCnt, String updateUser)
			throws BillingServiceException {
		return this.dao.refundFailMsgUsedCoupon(userKey, tranKey, serviceType, refundCnt, updateUser);
	}
	
	/**
	 * The deprecated cancel overloads forward their boxed Long reqCount without unboxing, so a
	 * null count reaches the DAO untouched.
	 */
	@Deprecated
	public long cancelReservMsg(String tranKey, String updateUser) throws BillingServiceException
	{
		return this.dao.cancelReservMsg(tranKey, updateUser);
	}

	@Deprecated
	public long cancelReservMsg(String userKey, ServiceType serviceType,
			Long reqCount, String updateUser, boolean isOverFlow) throws BillingServiceException {
		return this.dao.cancelReservMsg(userKey, serviceType, reqCount, updateUser, isOverFlow);
	}

	@Deprecated
	public long cancelReservMsg(String userKey, CouponType couponType,
			ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow)
			throws BillingServiceException {
		return this.dao.cancelReservMsg(userKey, couponType, serviceType, reqCount, updateUser, isOverFlow);
	}

	@Deprecated
	public long cancelReservMsg(String userKey, List<CouponType> couponTypeList,
			ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow)
			throws BillingServiceException {
		return this.dao.cancelReservMsg(userKey, couponTypeList, serviceType, reqCount, updateUser, isOverFlow);
	}

	@Deprecated
	public long cancelReservMsg(String userKey, Long userCouponKey,
			ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow)
			throws BillingServiceException {
		return this.dao.cancelReservMsg(userKey, userCouponKey, serviceType, reqCount, updateUser, isOverFlow);
	}

	@Deprecated
	public long cancelReservMsgUsedCoupon(String userKey, String tranKey,
			ServiceType serviceType, Long reqCount, String updateUser)
			throws BillingServiceException {
		return this.dao.cancelReservMsgUsedCoupon(userKey, tranKey, serviceType, reqCount, updateUser);
	}

	public long refundBillContents(String userKey, long billingKey, String updateUser)
			throws BillingServiceException {
		return this.dao.refundBillContents(userKey, billingKey, updateUser);
	}

	/**
	 * Auto-commit is switched off before the DAO transaction begins; commitTran and endTran must
	 * then be called on this same instance to reach the same DAO.
	 */
	public void startTran() throws BillingServiceException {
		this.dao.setAutoCommit(false);
		this.dao.startTran();
	}

	/**
	 * Reverses startTran: the transaction is ended first, then auto-commit is set to true,
	 * whatever it was before startTran; if dao.endTran throws, the second step is skipped.
	 */
	public void endTran() throws BillingServiceException {
		this.dao.endTran();
		this.dao.setAutoCommit(true);
	}

	/**
	 * Does not touch auto-commit; endTran is still needed to restore it after the commit.
	 */
	public void commitTran() throws BillingServiceException {
		this.dao.commitTran();
	}

	public void setAutoCommit(boolean autoCommit) {
		this.dao.setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() {
		return this.dao.getAutoCommit();
	}

}
