/*
 * Implements Refund for post-billed accounts by funnelling the many interface overloads into a few
 * PostbillRefundDAO calls. Each refundFailMsg variant, and refundFailMsgUsedCoupon, ends in the
 * DAO's single refundFailMsg taking user key, service type, count, update user and an overflow
 * flag, so the tran key and coupon selectors are not passed to the DAO. Each cancel overload
 * except the two-argument one ends in the four-argument DAO cancelReservMsg. Transactions follow
 * the same startTran, commitTran, endTran order on one instance as in CouponRefund.
 */
package net.sylelin.emmabridge.billing.service.refund;

import java.util.List;

import net.sylelin.emmabridge.billing.domain.enummeration.CouponType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;
import net.sylelin.emmabridge.billing.service.refund.dao.PostbillRefundDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PostbillRefund implements Refund
{
	private static Log log = LogFactory.getLog(PostbillRefund.class);
	/**
	 * Set only in the constructor, so the transaction and refund calls all go to this one DAO
	 * object.
	 */
	private PostbillRefundDAO dao = null;
	
	public PostbillRefund()
	{
		this.dao = new PostbillRefundDAO();
	}
	
	/**
	 * Overloads without an isOverFlow parameter pass true for the DAO's overflow flag.
	 */
	public long refundFailMsg(String userKey, ServiceType serviceType,
			int refundCnt, String updateUser) throws BillingServiceException {
		return this.dao.refundFailMsg(userKey, serviceType, refundCnt, updateUser, true);
	}

	/**
	 * tranKey is not forwarded; only the caller's isOverFlow is passed along with the four common
	 * values.
	 */
	public long refundFailMsg(String userKey, String tranKey,
			ServiceType serviceType, int refundCnt, String updateUser, boolean isOverFlow) 
					throws BillingServiceException {
		return this.dao.refundFailMsg(userKey, serviceType, refundCnt, updateUser, isOverFlow);
	}

	public long refundFailMsg(String userKey, String tranKey,
			CouponType couponType, ServiceType serviceType, int refundCnt,
			String updateUser, boolean isOverFlow) throws BillingServiceException {
		return this.dao.refundFailMsg(userKey, serviceType, refundCnt, updateUser, isOverFlow);
	}

	public long refundFailMsg(String userKey, String tranKey,
			List<CouponType> couponTypeList, ServiceType serviceType,
			int refundCnt, String updateUser, boolean isOverFlow) throws BillingServiceException {
		return this.dao.refundFailMsg(userKey, serviceType, refundCnt, updateUser, isOverFlow);
	}

	public long refundFailMsg(String userKey, String tranKey,
			Long userCouponKey, ServiceType serviceType, int refundCnt,
			String updateUser) throws BillingServiceException {
		return this.dao.refundFailMsg(userKey, serviceType, refundCnt, updateUser, true);
	}

	/**
	 * Routed to the plain DAO refundFailMsg with the flag set to true, the same call the first
	 * overload makes.
	 */
	public long refundFailMsgUsedCoupon(String userKey, String tranKey,
			ServiceType serviceType, int refundCnt, String updateUser)
			throws BillingServiceException {
		return this.dao.refundFailMsg(userKey, serviceType, refundCnt, updateUser, true);
	}

	/**
	 * The only cancel overload that forwards a tran key; it maps one-to-one onto the DAO.
	 */
	@Deprecated
	public long cancelReservMsg(String tranKey, String updateUser) throws BillingServiceException
	{
		return this.dao.cancelReservMsg(tranKey, updateUser);
	}
	
	/**
	 * Not declared in Refund, so it is reachable only through a PostbillRefund reference; the
	 * five-argument overload below makes the same DAO call and does not pass isOverFlow.
	 */
	@Deprecated
	public long cancelReservMsg(String userKey, ServiceType serviceType,
			Long reqCount, String updateUser) throws BillingServiceException {
		return this.dao.cancelReservMsg(userKey, serviceType, reqCount, updateUser);
	}
	
	@Deprecated
	public long cancelReservMsg(String userKey, ServiceType serviceType,
			Long reqCount, String updateUser, boolean isOverFlow) throws BillingServiceException {
		return this.dao.cancelReservMsg(userKey, serviceType, reqCount, updateUser);
	}

	@Deprecated
	public long cancelReservMsg(String userKey, CouponType couponType,
			ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow)
			throws BillingServiceException {
		return this.dao.cancelReservMsg(userKey, serviceType, reqCount, updateUser);
	}

	@Deprecated
	public long cancelReservMsg(String userKey, List<CouponType> couponTypeList,
			ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow)
			throws BillingServiceException {
		return this.dao.cancelReservMsg(userKey, serviceType, reqCount, updateUser);
	}

	@Deprecated
	public long cancelReservMsg(String userKey, Long userCouponKey,
			ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow)
			throws BillingServiceException {
		return this.dao.cancelReservMsg(userKey, serviceType, reqCount, updateUser);
	}

	@Deprecated
	public long cancelReservMsgUsedCoupon(String userKey, String tranKey,
			ServiceType serviceType, Long reqCount, String updateUser)
			throws BillingServiceException {
		return this.dao.cancelReservMsg(userKey, serviceType, reqCount, updateUser);
	}

	/**
	 * Forwards billingKey unchanged; unlike the refund and cancel overloads, nothing is dropped or
	 * defaulted here.
	 */
	public long refundBillContents(String userKey, long billingKey, String updateUser)
			throws BillingServiceException {
		return this.dao.refundBillContents(userKey, billingKey, updateUser);
	}

	public void startTran() throws BillingServiceException {
		this.dao.setAutoCommit(false);
		this.dao.startTran();
	}

	/**
	 * Ends the transaction, then sets auto-commit to true regardless of its earlier value; an
	 * exception from dao.endTran skips that reset.
	 */
	public void endTran() throws BillingServiceException {
		this.dao.endTran();
		this.dao.setAutoCommit(true);
	}
	
	public void commitTran() throws BillingServiceException
	{
		this.dao.commitTran();
	}

	public void setAutoCommit(boolean autoCommit) {
		this.dao.setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() {
		return this.dao.getAutoCommit();
	}
}
