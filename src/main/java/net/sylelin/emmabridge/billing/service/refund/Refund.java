/*
 * Declares the operations that CouponRefund and PostbillRefund both implement: the refundFailMsg
 * overloads, which differ in how the refund is keyed (tran key, coupon type, coupon list or user
 * coupon key), deprecated reservation cancels, and billing-content refunds. Each returns a long
 * and reports failure as BillingServiceException.
 */
package net.sylelin.emmabridge.billing.service.refund;

import java.util.List;

import net.sylelin.emmabridge.billing.domain.enummeration.CouponType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.service.common.CommonService;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

public interface Refund extends CommonService
{
	/**
	 * The only refundFailMsg overload without tranKey or isOverFlow; CouponRefund forwards it as
	 * is, while PostbillRefund supplies true for the flag.
	 */
	public long refundFailMsg(String userKey, ServiceType serviceType, 
			int refundCnt, String updateUser) 
					throws BillingServiceException;
	
	public long refundFailMsg(String userKey, String tranKey, ServiceType serviceType, 
			int refundCnt, String updateUser, boolean isOverFlow) 
					throws BillingServiceException;
	
	public long refundFailMsg(String userKey, String tranKey, 
			CouponType couponType, ServiceType serviceType, 
			int refundCnt, String updateUser, boolean isOverFlow) 
					throws BillingServiceException;
	
	public long refundFailMsg(String userKey, String tranKey, 
			List<CouponType> couponTypeList, ServiceType serviceType, 
			int refundCnt, String updateUser, boolean isOverFlow) 
					throws BillingServiceException;
	
	/**
	 * userCouponKey is a boxed Long, and neither shown implementation checks it for null before
	 * forwarding.
	 */
	public long refundFailMsg(String userKey, String tranKey, 
			Long userCouponKey, ServiceType serviceType, 
			int refundCnt, String updateUser) 
					throws BillingServiceException;
	
	/**
	 * Takes its count as int, while the cancel overloads below take a Long reqCount.
	 */
	public long refundFailMsgUsedCoupon(String userKey, String tranKey, 
			ServiceType serviceType, 
			int refundCnt, String updateUser) 
			throws BillingServiceException;
	
	@Deprecated
	public long cancelReservMsg(String tranKey, String updateUser) 
					throws BillingServiceException;

	/**
	 * No four-argument form is declared here; PostbillRefund adds one of its own.
	 */
	@Deprecated
	public long cancelReservMsg(String userKey, ServiceType serviceType, 
			Long reqCount, String updateUser, boolean isOverFlow) 
					throws BillingServiceException;

	@Deprecated
	public long cancelReservMsg(String userKey, CouponType couponType, 
			ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow) 
					throws BillingServiceException;

	@Deprecated
	public long cancelReservMsg(String userKey, List<CouponType> couponTypeList,
			ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow) 
					throws BillingServiceException;

	@Deprecated
	public long cancelReservMsg(String userKey, Long userCouponKey, 
			ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow)
					throws BillingServiceException;

	@Deprecated
	public long cancelReservMsgUsedCoupon(String userKey, String tranKey, 
			ServiceType serviceType, Long reqCount, String updateUser) 
					throws BillingServiceException;
	
	/**
	 * billingKey is a primitive long, so a null key cannot be passed through this method.
	 */
	public long refundBillContents(String userKey, long billingKey, 
			String updateUser)
					throws BillingServiceException;
}
