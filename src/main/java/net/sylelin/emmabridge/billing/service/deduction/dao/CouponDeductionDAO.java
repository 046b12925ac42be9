/*
 * Charges a user's coupons for messages or paid content, writes a billing log with per-coupon
 * detail rows, and confirms or refunds a charge by transaction key. Each startBilling and
 * reservMsg variant rejects a transaction key that is already logged, fetches usable coupons
 * joined with prices under its own filters, and hands them to calcDeductionCoupon, which plans the
 * split, updates the coupons and inserts the logs. cancelBilling reads the detail rows back and
 * returns each amount to its coupon. One SqlMapClient serves the instance, and autoCommit decides
 * whether each public method runs its own transaction or the caller drives startTran, commitTran
 * and endTran.
 */
package net.sylelin.emmabridge.billing.service.deduction.dao;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sylelin.emmabridge.billing.domain.coupon.UserCoupon;
import net.sylelin.emmabridge.billing.domain.coupon.UserCouponJoinPrice;
import net.sylelin.emmabridge.billing.domain.enummeration.ActionType;
import net.sylelin.emmabridge.billing.domain.enummeration.CouponType;
import net.sylelin.emmabridge.billing.domain.enummeration.PaymentType;
import net.sylelin.emmabridge.billing.domain.enummeration.PriceType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.domain.log.BillingLog;
import net.sylelin.emmabridge.billing.domain.log.BillingLogUserCoupon;
import net.sylelin.emmabridge.billing.ibatis.SqlMapFactory;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;
import net.sylelin.emmabridge.billing.util.TimeUtil;

import org.apache.log4j.Logger;

/**
 * Instances carry state: the mapper client and the autoCommit flag are per object, and every
 * public method reads both.
 */
public class CouponDeductionDAO {
	private static Logger log = Logger.getLogger(CouponDeductionDAO.class);

	/**
	 * Stays null if getting the mapper fails in the constructor; startTran, endTran and commitTran
	 * check for null and then skip the call, while the billing methods call it directly.
	 */
	private SqlMapClient sqlMapClient = null;
	
	/**
	 * True by default. When true, every public billing, commit and cancel method opens, commits
	 * and ends its own transaction. When false, the statements join whatever transaction the
	 * caller opened with startTran, and nothing is committed until the caller runs commitTran.
	 */
	private boolean autoCommit = true;
	
	/**
	 * An Exception from getSqlMapper is only logged by message, so the object is still built, with
	 * a null client.
	 */
	public CouponDeductionDAO() {
		try {
			sqlMapClient = SqlMapFactory.getSqlMapper();
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}
	
	/**
	 * Plans how reqCount messages are spread over userCouponList in list order, then writes the
	 * plan: one used-amount update per planned coupon, one billing log carrying logType, and one
	 * detail row per coupon, all linked by the new log's key, which is returned. It opens no
	 * transaction of its own and runs inside the caller's. The list must be non-empty. SQL errors
	 * propagate as SQLException, and rule failures throw BillingServiceException with a code.
	 */
	private long calcDeductionCoupon(String userKey, String tranKey, int reqCount, String updateUser, List<UserCouponJoinPrice> userCouponList, String logType, boolean advancedDeduction) throws BillingServiceException, SQLException {
		long billingKey = -1;

		// Pending coupon updates and log detail rows. Nothing is written until the whole request
		// is known to be covered, so a shortfall throws before any database change.
		List<UserCoupon> deductList = new ArrayList<UserCoupon>();
		List<BillingLogUserCoupon> deductLogList = new ArrayList<BillingLogUserCoupon>();
		
		// Total charged amount stored as the billing log's allAmount. In the whole-message branch
		// it sums price times messages for each coupon.
		double allAmount = 0;
		
		int userCouponListSize = userCouponList.size();
		
		// The first coupon flagged unlimitedYn "Y". It absorbs whatever the capped balances leave
		// uncovered, and because it is never checked against maxAmount, the leftover is charged to
		// it in full.
		UserCouponJoinPrice unlimitedCoupon = null;
		// Stays true only if every coupon has the same price type and price as the first. The
		// amount-based branch needs one shared price to convert between message counts and
		// amounts.
		boolean isEqualPriceType = true;
		
		// get(0) throws on an empty list, so callers must reject empty results first; every public
		// caller does so with code 313. The first coupon's service type later becomes the billing
		// log's content code.
		UserCouponJoinPrice firstCoupon = userCouponList.get(0);
		String firstPriceType = firstCoupon.getPriceType();
		String firstServiceType = firstCoupon.getServiceType();
		Double firstPrice = firstCoupon.getPrice();

		//// @ 단가 타입이 하나인지 확인하고 무제한 쿠폰 여부를 확인한다.
		for (int i = 0; i < userCouponListSize; i++) {
			UserCouponJoinPrice coupon = userCouponList.get(i);

			// Both prices are unboxed here, so a coupon with a null price throws
			// NullPointerException before any planning.
			if (!firstPriceType.equals(coupon.getPriceType()) || firstPrice.doubleValue() != coupon.getPrice().doubleValue()) {
				isEqualPriceType = false;
			}

			// Only the first unlimited coupon is kept. The loop still runs to the end so the price
			// check sees every coupon.
			if (unlimitedCoupon == null) {
				if (coupon.getUnlimitedYn().equals("Y")) {
					unlimitedCoupon = coupon;
				}
			}
		}
		
		// Messages still to charge. It is a double so the amount-based branch can reuse it as a
		// remaining amount.
		double deductionCnt = reqCount;
		
		// Amount-based branch, taken only when advancedDeduction is set and all prices match. The
		// request becomes an amount: for example, 10 messages at price 20 give 200. That amount is
		// then drained from each coupon's remaining balance, maxAmount minus useAmount, in list
		// order.
		if (advancedDeduction && isEqualPriceType)	{
			deductionCnt = deductionCnt * firstPrice;
			
			for (int i = 0; i < userCouponListSize; i++) {
				UserCouponJoinPrice userCoupon = userCouponList.get(i);

				// Remaining balance of this coupon. It can be zero or negative, and then the else
				// branch below takes that value as the deduction.
				double couponAmt = userCoupon.getMaxAmount() - userCoupon.getUseAmount();
				double currentDeductionAmt = 0;
				double currentDeductionCnt = 0;
				
				// With 200 to charge, a coupon with 150 left gives 150 and leaves 50 for the next
				// one, while a coupon with 300 left takes all 200 and the remainder drops to 0.
				// The loop has no early exit, so coupons after the request is covered still get
				// entries with amount 0.
				if (couponAmt >= deductionCnt) {
					currentDeductionAmt = deductionCnt;
					
					deductionCnt = 0;
				}
				else {
					currentDeductionAmt = couponAmt;
					
					deductionCnt -= couponAmt;
				}

				// Converts the amount back to messages for the log, for example 150 at price 20
				// gives 7.5. With a zero price, the logged count stays 0.
				if (firstPrice != null && firstPrice.doubleValue() != 0) {
					currentDeductionCnt = currentDeductionAmt / firstPrice; 
				}
				
				// Carries only the key, the amount to add and the updater, which is all the
				// deductUserCoupon statement receives.
				UserCoupon deductionCoupon = new UserCoupon();
				deductionCoupon.setUserCouponKey(userCoupon.getUserCouponKey());
				deductionCoupon.setUseAmount(currentDeductionAmt);
				deductionCoupon.setUpdateUser(updateUser);
				deductList.add(deductionCoupon);
				
				BillingLogUserCoupon deductLogCoupon = new BillingLogUserCoupon();
				deductLogCoupon.setPaymentType(PaymentType.COUPON_SYSTEM.getCode());
				deductLogCoupon.setUserCouponKey(userCoupon.getUserCouponKey());
				deductLogCoupon.setCouponType(userCoupon.getCouponType());
				deductLogCoupon.setPriceType(userCoupon.getPriceType());
				deductLogCoupon.setReqCount(currentDeductionCnt);
				deductLogCoupon.setAmount(currentDeductionAmt);
				// In this branch, afterAmount is the balance left on the coupon after the
				// deduction, for example 150 minus 150 gives 0.
				deductLogCoupon.setAfterAmount(couponAmt - currentDeductionAmt);
				deductLogList.add(deductLogCoupon);
				
				allAmount += currentDeductionAmt;
			}
			
			// The leftover amount goes to the unlimited coupon. If that coupon already has a
			// pending update from the loop, the leftover is added to it so the coupon is updated
			// once. Otherwise a new entry is appended.
			if (deductionCnt > 0 && unlimitedCoupon != null) {
				boolean isExistFlag = false;
				
				int deductListSize = deductList.size();
				for (int i = 0; i < deductListSize; i++) {
					UserCoupon deductionCoupon = deductList.get(i);

					if (deductionCoupon.getUserCouponKey() == unlimitedCoupon.getUserCouponKey()) {
						deductionCoupon.setUseAmount(deductionCoupon.getUseAmount() + deductionCnt);
						
						isExistFlag = true;
						
						break;
					}
				}
				
				if (!isExistFlag) {
					UserCoupon deductionCoupon = new UserCoupon();
					deductionCoupon.setUserCouponKey(unlimitedCoupon.getUserCouponKey());
					deductionCoupon.setUseAmount(deductionCnt);
					deductionCoupon.setUpdateUser(updateUser);
					deductList.add(deductionCoupon);
				}
				
				// Reset so the same flag can track whether the unlimited coupon already has a log
				// row.
				isExistFlag = false;
				
				int deductLogListSize = deductLogList.size();
				for (int i = 0; i < deductLogListSize; i++) {
					BillingLogUserCoupon billingLogUserCoupon = deductLogList.get(i);

					if (billingLogUserCoupon.getUserCouponKey() == unlimitedCoupon.getUserCouponKey()) {
						// Merges the leftover into the existing detail row and recomputes its
						// count from the new amount. For example, an amount of 40 plus a leftover
						// of 60 at price 20 gives 100 and 5 messages.
						billingLogUserCoupon.setAmount(billingLogUserCoupon.getAmount() + deductionCnt);
						billingLogUserCoupon.setReqCount(billingLogUserCoupon.getAmount() / firstPrice);
						billingLogUserCoupon.setAfterAmount(billingLogUserCoupon.getAfterAmount() + deductionCnt);
						
						isExistFlag = true;
						
						break;
					}
				}
				
				if (!isExistFlag) {
					// New detail row for the unlimited coupon when the loop produced none for it.
					// Its count is the leftover amount divided by the shared price.
					BillingLogUserCoupon deductLogCoupon = new BillingLogUserCoupon();
					deductLogCoupon.setPaymentType(PaymentType.COUPON_SYSTEM.getCode());
					deductLogCoupon.setUserCouponKey(unlimitedCoupon.getUserCouponKey());
					deductLogCoupon.setCouponType(unlimitedCoupon.getCouponType());
					deductLogCoupon.setPriceType(unlimitedCoupon.getPriceType());
					deductLogCoupon.setReqCount(deductionCnt / firstPrice);
					deductLogCoupon.setAmount(deductionCnt);
					deductLogCoupon.setAfterAmount(unlimitedCoupon.getUseAmount() + deductionCnt);
					deductLogList.add(deductLogCoupon);
				}
				
				allAmount += (unlimitedCoupon.getPrice() * deductionCnt);
				
				// Zeroed so the shortfall check further down passes. With an unlimited coupon
				// present, this branch never runs short.
				deductionCnt = 0;
			}
		}
		else {
System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");			
			//// @ 사용 가능한 쿠폰의 개수를 확인한다.
			for (int i = 0; i < userCouponListSize; i++) {
System.out.println("--- start -------------------------------------------");
System.out.println("\uc804\uccb4 \ucc28\uac10\ud574\uc57c \ud560 \uac74\uc218                      :" + deductionCnt);
				// Whole-message branch, used by every public caller. Each coupon pays only for
				// whole messages at its own price, and the coupons are tried in list order until
				// the request is covered.
				UserCouponJoinPrice userCoupon = userCouponList.get(i);
				// Remaining balance of this coupon, which may be zero or negative once it is used
				// up.
				double couponAmt = userCoupon.getMaxAmount() - userCoupon.getUseAmount();
				double deductPossibleCnt = 0;
				
				if (couponAmt > 0) {
					// The int cast truncates. A balance of 95 at price 20 gives 95/20 = 4.75, cut
					// to 4, so 15 stays unused and this coupon covers at most 4 messages.
					deductPossibleCnt = (int)(couponAmt / userCoupon.getPrice());
				}
				
				double couponDeductCnt = 0;
				// For example, with 10 messages to charge and 4 possible, this coupon takes 4 and
				// 6 remain. With 3 to charge, it takes all 3.
				if (deductPossibleCnt >= deductionCnt) {
					//// 쿠폰에서 차감해야 하는 양이 사용 가능한 쿠폰의 양보다 작다.
					couponDeductCnt = deductionCnt;
					
					//// 남은 양이 없기 때문에 0으로 셋팅한다.
					deductionCnt = 0;
				}
				else {
					//// 차감해야 하는 양이 사용 가능한 쿠폰의 양보다 큰 경우 사용 가능한 전체 쿠폰(들)의 양에서 사용 가능한 개수를 빼서 저장한다.
					//// (1건 이하의 나머지가 발생할 수 있는 경우임)
					couponDeductCnt = deductPossibleCnt;
					// Coupons with no usable balance subtract 0 here and still get an entry with
					// count and amount 0 below.
					deductionCnt -= couponDeductCnt;
				}
System.out.println("\ucc28\uac10\ud560 \ucfe0\ud3f0                                            :" + userCoupon.getUserCouponKey());
System.out.println("\ud604 \ucfe0\ud3f0\uc5d0\uc11c \ucc28\uac10\ud560 \uac74\uc218                 :" + couponDeductCnt);
System.out.println("\ud604 \ucfe0\ud3f0\uc5d0\uc11c \ucc28\uac10\ud560 \uae08\uc561                 :" + couponDeductCnt * userCoupon.getPrice());
System.out.println("\ud604 \ucfe0\ud3f0\uc5d0\uc11c \ucc28\uac10\ud558\uace0 \ub0a8\uc740 \uae08\uc561 :" + (couponAmt - (couponDeductCnt * userCoupon.getPrice())));
System.out.println("\ub354 \ucc28\uac10\ud574\uc57c \ud560 \uac74\uc218                           :" + deductionCnt);
System.out.println("--- ended -------------------------------------------");
				
				UserCoupon deductionCoupon = new UserCoupon();
				deductionCoupon.setUserCouponKey(userCoupon.getUserCouponKey());
				// The used amount added to the coupon is price times messages, so 4 messages at
				// price 20 add 80.
				deductionCoupon.setUseAmount(userCoupon.getPrice() * couponDeductCnt);
				deductionCoupon.setUpdateUser(updateUser);
				deductList.add(deductionCoupon);
				
				BillingLogUserCoupon deductLogCoupon = new BillingLogUserCoupon();
				deductLogCoupon.setPaymentType(PaymentType.COUPON_SYSTEM.getCode());
				deductLogCoupon.setUserCouponKey(userCoupon.getUserCouponKey());
				deductLogCoupon.setCouponType(userCoupon.getCouponType());
				deductLogCoupon.setPriceType(userCoupon.getPriceType());
				deductLogCoupon.setReqCount(couponDeductCnt);
				deductLogCoupon.setAmount(userCoupon.getPrice() * couponDeductCnt);
				// In this branch, afterAmount is the coupon's used amount after the charge, for
				// example a used amount of 100 plus 80 gives 180.
				deductLogCoupon.setAfterAmount(userCoupon.getUseAmount() + (userCoupon.getPrice() * couponDeductCnt));
				deductLogList.add(deductLogCoupon);
				
				allAmount += (userCoupon.getPrice() * couponDeductCnt);
				
				// Stops at the first coupon that covers the rest, so later coupons get no entries
				// in this branch.
				if (deductionCnt <= 0) {
					break;
				}
			}

			// Messages the capped balances could not pay for are charged to the unlimited coupon
			// at its own price. For example, 2 leftover messages at price 20 add 40 to it.
			if (deductionCnt > 0 && unlimitedCoupon != null) {
				boolean isExistFlag = false;
				
				int deductListSize = deductList.size();
				for (int i = 0; i < deductListSize; i++) {
					UserCoupon deductionCoupon = deductList.get(i);

					// If the loop already planned an update for the unlimited coupon, the extra
					// amount is merged into that same update, so the coupon is still updated once.
					if (deductionCoupon.getUserCouponKey() == unlimitedCoupon.getUserCouponKey()) {
						deductionCoupon.setUseAmount(deductionCoupon.getUseAmount() + (unlimitedCoupon.getPrice() * deductionCnt));
						
						isExistFlag = true;
						
						break;
					}
				}
				
				if (!isExistFlag) {
					UserCoupon deductionCoupon = new UserCoupon();
					deductionCoupon.setUserCouponKey(unlimitedCoupon.getUserCouponKey());
					deductionCoupon.setUseAmount(unlimitedCoupon.getPrice() * deductionCnt);
					deductionCoupon.setUpdateUser(updateUser);
					deductList.add(deductionCoupon);
				}
				
				// Reset so the flag now tracks the unlimited coupon's log row instead of its
				// update.
				isExistFlag = false;
				
				int deductLogListSize = deductLogList.size();
				for (int i = 0; i < deductLogListSize; i++) {
					BillingLogUserCoupon billingLogUserCoupon = deductLogList.get(i);

					if (billingLogUserCoupon.getUserCouponKey() == unlimitedCoupon.getUserCouponKey()) {
						// Count, amount and afterAmount of the existing row all grow by the
						// leftover. For example, 2 messages at price 20 add 2 to the count and 40
						// to both amounts.
						billingLogUserCoupon.setReqCount(billingLogUserCoupon.getReqCount() + deductionCnt);
						billingLogUserCoupon.setAmount(billingLogUserCoupon.getAmount() + (unlimitedCoupon.getPrice() * deductionCnt));
						billingLogUserCoupon.setAfterAmount(billingLogUserCoupon.getAfterAmount() + (unlimitedCoupon.getPrice() * deductionCnt));
						
						isExistFlag = true;
						
						break;
					}
				}
				
				if (!isExistFlag) {
					// New detail row for the unlimited coupon when the loop never reached it. In
					// that case afterAmount starts from its stored used amount.
					BillingLogUserCoupon deductLogCoupon = new BillingLogUserCoupon();
					deductLogCoupon.setPaymentType(PaymentType.COUPON_SYSTEM.getCode());
					deductLogCoupon.setUserCouponKey(unlimitedCoupon.getUserCouponKey());
					deductLogCoupon.setCouponType(unlimitedCoupon.getCouponType());
					deductLogCoupon.setPriceType(unlimitedCoupon.getPriceType());
					deductLogCoupon.setReqCount(deductionCnt);
					deductLogCoupon.setAmount(unlimitedCoupon.getPrice() * deductionCnt);
					deductLogCoupon.setAfterAmount(unlimitedCoupon.getUseAmount() + (unlimitedCoupon.getPrice() * deductionCnt));
					deductLogList.add(deductLogCoupon);
				}
				
				allAmount += (unlimitedCoupon.getPrice() * deductionCnt);
				
				// Zeroed so the shortfall check below passes. An unlimited coupon therefore means
				// this branch can never run short.
				deductionCnt = 0;
			}
		}
		
		// 차감하고도 남은 금액이 있는 경우 결제잔액이 부족하다.
		if (deductionCnt > 0) {
			// Thrown before any update has run, so a shortfall leaves the coupons and logs
			// untouched.
			throw new BillingServiceException("402");
		}

		int deductListSize = deductList.size();
		for (int i = 0; i < deductListSize; i++) {
			// Updates run only now, after the whole plan is fixed. Each planned coupon must update
			// at least one row.
			UserCoupon deductionCoupon = deductList.get(i);

			//// @ 쿠폰 사용 금액을 업데이트 한다.				
			int updateSize = sqlMapClient.update("CouponDeduction.deductUserCoupon", deductionCoupon);
			
			//// 업데이트한 결과가 1건 미만인 경우 에러가 발생한 경우임.
			if (updateSize < 1) {
				// Stops at the first coupon that updates no row. When autoCommit is true, the
				// calling method then ends its transaction without committing, so the earlier
				// updates in this call are not kept.
				throw new BillingServiceException("714");
			}
		}

		//// @ 유저 결제 로그 생성
		BillingLog billingLog = new BillingLog();
		// One billing log covers the whole request. allReqCount is the original reqCount, not what
		// any single coupon covered, and contentCode is the first coupon's service type.
		billingLog.setUserKey(userKey);
		billingLog.setBillingLogType(logType);
		billingLog.setContentType("01");
		billingLog.setContentCode(firstServiceType);
		billingLog.setTranKey(tranKey);
		billingLog.setAllReqCount(reqCount);
		billingLog.setAllAmount(allAmount);
		billingLog.setRegUser(updateUser);
		//// @ 차감 정보를 저장한다.
		Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog);

		//// 유저 결제 로그가 제대로 생성되지 않았다면 에러
		if (billingLogKey == null) {
			// Without a key, the detail rows below would have no log to point to, so the call
			// fails here, after the coupon updates, inside the same transaction.
			throw new BillingServiceException("206");
		}
		
		//// @ 유저 결제 상세 정보 생성
		int deductLogListSize = deductLogList.size();
		for (int i = 0; i < deductLogListSize; i++) {
			BillingLogUserCoupon billingLogUserCoupon = deductLogList.get(i);
			
			// Links each detail row to the new log. That sequence is what cancelBilling later
			// queries by.
			billingLogUserCoupon.setBillingLogSeq(billingLogKey);
			
			//// @ 차감 정보를 저장한다.
			int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
			
			//// 유저 결제 로그 상세가 제대로 생성되지 않았다면 에러
			if (insertCnt < 1) {
				throw new BillingServiceException("207");
			}
		}
								
		// Reached only when every update and insert succeeded, so the returned key always points
		// at a stored log.
		billingKey = billingLogKey;
		
		return billingKey;
	}
	
	/*
	 * 실시간 또는 일반 메세일 발송시 쿠폰을 계산하고 차감한다.
	 */
	public long startBilling(String userKey, String tranKey, List<String> priceType, ServiceType serviceTypeEnum, int reqCount, String updateUser) throws BillingServiceException {
		long billingKey = -1;

		// Variant that filters coupons by a list of price-type codes, passed to the query as
		// given.
		String serviceType = serviceTypeEnum.getCode();
		
		//// 쿠폰 조회를 위한 파라미터 생성
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userKey", userKey);

		try {
			// Opens a transaction only when autoCommit is true. Otherwise the statements join the
			// caller's transaction opened through startTran.
			if (autoCommit)
				sqlMapClient.startTransaction();

			//// @ 기존에 결제 된 거래내역이 있는지 확인한다.
			Map<String, Object> logParamMap = new HashMap<String, Object>();
			logParamMap.put("tranKey", tranKey);
			
			// Repeat check: any billing log already stored under tranKey rejects the call with 201
			// before any coupon is read or changed.
			List<BillingLog> logBillingLog = sqlMapClient.queryForList("BillingLog.getBillingLog", logParamMap);
			
			//// 기존에 결제된 거래내역이 있다면 에러
			if (logBillingLog != null && logBillingLog.size() > 0) {
				throw new BillingServiceException("201");
			}
			
			// Read once and used for both usage-date parameters, so the two bounds always agree.
			Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
			
			//// @ 지정된 조건으로 사용 가능한 쿠폰과 요금제 목록을 구한다.
			paramMap.put("actionType", ActionType.USE.getCode());
			paramMap.put("priceTypeList", priceType);
			paramMap.put("useStartDate", currentTimestamp);
			paramMap.put("useEndDate", currentTimestamp);
			paramMap.put("serviceType", serviceType);
			paramMap.put("useConfirmYn", "Y");
			paramMap.put("usable", "Y");
			paramMap.put("useYn", "Y");
			paramMap.put("price", 0);
			// The list order returned here decides which coupon calcDeductionCoupon drains first.
			List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
			
			//// 사용 가능한 쿠폰이 없다면 에러
			if (userCouponList == null || userCouponList.size() < 1) {
				throw new BillingServiceException("313");
			}
			
			// Log type written to the billing log. The reservMsg variants pass a different value.
			String billingLogType = "01";
			
			//// @ 차감해야 하는 개수에 맞게 쿠폰의 차감해야 할 건수를 정하고 쿠폰을 차감한다.
			billingKey = calcDeductionCoupon(userKey, tranKey, reqCount, updateUser, userCouponList, billingLogType, false);
			
			// Reached only if calcDeductionCoupon returned normally. Any throw skips the commit,
			// and the finally block ends the transaction uncommitted.
			if (autoCommit)
				sqlMapClient.commitTransaction();
		} 
		catch (SQLException e) {
			// SQL errors are logged and reported as code 101.
			e.printStackTrace();
			
			throw new BillingServiceException("101");
		}
		catch (BillingServiceException e) {
			// Rethrown unchanged so its specific code is not replaced by the generic catch below.
			throw e;
		}
		catch(Exception e) {
			e.printStackTrace();
			
			// Any other exception becomes a BillingServiceException without a code.
			throw new BillingServiceException();
		}
		finally {
			// Ends the transaction on every path when autoCommit is true. A failure here throws
			// 102, and by Java rules that replaces any exception already leaving the try block.
			try {
				if (autoCommit)
					sqlMapClient.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("102");
			}
		}		
			
		return billingKey;
	}

	/*
	 * 실시간 또는 일반 메세일 발송시 쿠폰을 계산하고 차감한다.
	 */
	public long startBilling(String userKey, String tranKey, List<String> priceType, CouponType couponType, ServiceType serviceTypeEnum, int reqCount, String updateUser) throws BillingServiceException {
		long billingKey = -1;

		// Same flow as the price-list variant, plus a single coupon-type code filter.
		String serviceType = serviceTypeEnum.getCode();
		
		//// 쿠폰 조회를 위한 파라미터 생성
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userKey", userKey);

		try {
			if (autoCommit)
				sqlMapClient.startTransaction();

			//// @ 기존에 결제 된 거래내역이 있는지 확인한다.
			Map<String, Object> logParamMap = new HashMap<String, Object>();
			logParamMap.put("tranKey", tranKey);
			
			List<BillingLog> logBillingLog = sqlMapClient.queryForList("BillingLog.getBillingLog", logParamMap);
			
			//// 기존에 결제된 거래내역이 있다면 에러
			if (logBillingLog != null && logBillingLog.size() > 0) {
				throw new BillingServiceException("201");
			}
			
			Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
			
			//// @ 지정된 조건으로 사용 가능한 쿠폰과 요금제 목록을 구한다.
			paramMap.put("actionType", ActionType.USE.getCode());
			paramMap.put("priceTypeList", priceType);
			paramMap.put("useStartDate", currentTimestamp);
			paramMap.put("useEndDate", currentTimestamp);
			paramMap.put("serviceType", serviceType);
			// couponType is dereferenced here, so a null couponType throws NullPointerException,
			// which the generic catch reports without a code.
			paramMap.put("couponType", couponType.getCode());
			paramMap.put("useConfirmYn", "Y");
			paramMap.put("usable", "Y");
			paramMap.put("useYn", "Y");
			paramMap.put("price", 0);
			List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
			
			//// 사용 가능한 쿠폰이 없다면 에러
			if (userCouponList == null || userCouponList.size() < 1) {
				throw new BillingServiceException("313");
			}

			String billingLogType = "01";
			
			//// @ 차감해야 하는 개수에 맞게 쿠폰의 차감해야 할 건수를 정하고 쿠폰을 차감한다.
			billingKey = calcDeductionCoupon(userKey, tranKey, reqCount, updateUser, userCouponList, billingLogType, false);
			
			if (autoCommit)
				sqlMapClient.commitTransaction();
		} 
		catch (SQLException e) {
			e.printStackTrace();
			
			throw new BillingServiceException("101");
		}
		catch (BillingServiceException e) {
			throw e;
		}
		catch(Exception e) {
			e.printStackTrace();
			
			throw new BillingServiceException();
		}
		finally {
			try {
				if (autoCommit)
					sqlMapClient.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("102");
			}
		}		
			
		return billingKey;
	}
	
	/*
	 * 실시간 또는 일반 메세일 발송시 쿠폰을 계산하고 차감한다.
	 */
	public long startBilling(String userKey, String tranKey, List<PriceType> priceTypeList, List<CouponType> couponTypeList, ServiceType serviceTypeEnum, int reqCount, String updateUser) throws BillingServiceException {
		long billingKey = -1;

		// Same flow, but both filters arrive as enum lists and are turned into code lists first.
		String serviceType = serviceTypeEnum.getCode();
		
		List<String> priceTypeStringList = null;
		
		// A null or empty enum list leaves the query parameter null rather than an empty list.
		if (priceTypeList != null && priceTypeList.size() > 0) {
			priceTypeStringList = new ArrayList<String>();
			
			for (int i = 0; i < priceTypeList.size(); i++) {
				priceTypeStringList.add(priceTypeList.get(i).getCode());
			}
		}
		
		List<String> couponTypeStringList = null;
		
		// Same null-or-empty rule as for price types, giving a null couponTypeList parameter.
		if (couponTypeList != null && couponTypeList.size() > 0) {
			couponTypeStringList = new ArrayList<String>();
			
			for (int i = 0; i < couponTypeList.size(); i++) {
				couponTypeStringList.add(couponTypeList.get(i).getCode());
			}
		}
		
		//// 쿠폰 조회를 위한 파라미터 생성
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userKey", userKey);

		try {
			if (autoCommit)
				sqlMapClient.startTransaction();

			//// @ 기존에 결제 된 거래내역이 있는지 확인한다.
			Map<String, Object> logParamMap = new HashMap<String, Object>();
			logParamMap.put("tranKey", tranKey);
			
			List<BillingLog> logBillingLog = sqlMapClient.queryForList("BillingLog.getBillingLog", logParamMap);
			
			//// 기존에 결제된 거래내역이 있다면 에러
			if (logBillingLog != null && logBillingLog.size() > 0) {
				throw new BillingServiceException("201");
			}
			
			Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
			
			//// @ 지정된 조건으로 사용 가능한 쿠폰과 요금제 목록을 구한다.
			paramMap.put("actionType", ActionType.USE.getCode());
			// Codes appear in the same order as the enums in priceTypeList.
			paramMap.put("priceTypeList", priceTypeStringList);
			paramMap.put("useStartDate", currentTimestamp);
			paramMap.put("useEndDate", currentTimestamp);
			paramMap.put("serviceType", serviceType);
			paramMap.put("couponTypeList", couponTypeStringList);
			paramMap.put("useConfirmYn", "Y");
			paramMap.put("usable", "Y");
			paramMap.put("useYn", "Y");
			paramMap.put("price", 0);
			List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
			
			//// 사용 가능한 쿠폰이 없다면 에러
			if (userCouponList == null || userCouponList.size() < 1) {
				throw new BillingServiceException("313");
			}

			String billingLogType = "01";
			
			//// @ 차감해야 하는 개수에 맞게 쿠폰의 차감해야 할 건수를 정하고 쿠폰을 차감한다.
			billingKey = calcDeductionCoupon(userKey, tranKey, reqCount, updateUser, userCouponList, billingLogType, false);
			
			if (autoCommit)
				sqlMapClient.commitTransaction();
		} 
		catch (SQLException e) {
			e.printStackTrace();
			
			throw new BillingServiceException("101");
		}
		catch (BillingServiceException e) {
			throw e;
		}
		catch(Exception e) {
			e.printStackTrace();
			
			throw new BillingServiceException();
		}
		finally {
			try {
				if (autoCommit)
					sqlMapClient.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("102");
			}
		}		
			
		return billingKey;
	}

	/*
	 * 실시간 또는 일반 메세일 발송시 쿠폰을 계산하고 차감한다.
	 */
	public long startBilling(String userKey, String tranKey, Long userCouponKey, ServiceType serviceTypeEnum, int reqCount, String updateUser) throws BillingServiceException {
		long billingKey = -1;

		// Variant that targets one coupon by its key, with no price-type or coupon-type filter.
		String serviceType = serviceTypeEnum.getCode();
		
		//// 쿠폰 조회를 위한 파라미터 생성
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userKey", userKey);

		try {
			if (autoCommit)
				sqlMapClient.startTransaction();

			//// @ 기존에 결제 된 거래내역이 있는지 확인한다.
			Map<String, Object> logParamMap = new HashMap<String, Object>();
			logParamMap.put("tranKey", tranKey);
			
			List<BillingLog> logBillingLog = sqlMapClient.queryForList("BillingLog.getBillingLog", logParamMap);
			
			//// 기존에 결제된 거래내역이 있다면 에러
			if (logBillingLog != null && logBillingLog.size() > 0) {
				throw new BillingServiceException("201");
			}
			
			Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
			
			//// @ 지정된 조건으로 사용 가능한 쿠폰과 요금제 목록을 구한다.
			paramMap.put("actionType", ActionType.USE.getCode());
			// The coupon still has to pass the usage-date, service-type and flag filters below. If
			// it does not, the list is empty and the call fails with 313.
			paramMap.put("userCouponKey", userCouponKey);
			paramMap.put("useStartDate", currentTimestamp);
			paramMap.put("useEndDate", currentTimestamp);
			paramMap.put("serviceType", serviceType);
			paramMap.put("useConfirmYn", "Y");
			paramMap.put("usable", "Y");
			paramMap.put("useYn", "Y");
			paramMap.put("price", 0);
			List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
			
			//// 사용 가능한 쿠폰이 없다면 에러
			if (userCouponList == null || userCouponList.size() < 1) {
				throw new BillingServiceException("313");
			}

			String billingLogType = "01";
			
			//// @ 차감해야 하는 개수에 맞게 쿠폰의 차감해야 할 건수를 정하고 쿠폰을 차감한다.
			billingKey = calcDeductionCoupon(userKey, tranKey, reqCount, updateUser, userCouponList, billingLogType, false);
			
			if (autoCommit)
				sqlMapClient.commitTransaction();
		} 
		catch (SQLException e) {
			e.printStackTrace();
			
			throw new BillingServiceException("101");
		}
		catch (BillingServiceException e) {
			throw e;
		}
		catch(Exception e) {
			e.printStackTrace();
			
			throw new BillingServiceException();
		}
		finally {
			try {
				if (autoCommit)
					sqlMapClient.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("102");
			}
		}		
			
		return billingKey;
	}
	
	/*
	 *  쿠폰을 계산하고 차감한 내용에 대해 확인을 한다.
	 */
	public boolean commitBilling(String tranKey, String updateUser) throws BillingServiceException {
		// Returns false, rather than throwing, when no log row matches tranKey.
		boolean flag = false;
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tranKey", tranKey);
		
		try {
			if (autoCommit)
				sqlMapClient.startTransaction();
			
			//// 결제 로그를 확인 상태로 업데이트한다.
			BillingLog billingLog = new BillingLog();
			billingLog.setBillingLogType("03");
			billingLog.setTranKey(tranKey);
			billingLog.setUpdateUser(updateUser);
			// Sets type 03 on the log matched by tranKey. It does not check whether that log was
			// already confirmed or refunded.
			int updateCnt = sqlMapClient.update("BillingLog.updateBillingLog", billingLog);
			
			// Committed before the count is checked, so a zero-row update still commits and only
			// the false result reports it.
			if (autoCommit)
				sqlMapClient.commitTransaction();
			
			//// 업데이트된 로그가 있으면 flag값을 true로 세팅한다.
			if (updateCnt > 0) {
				// Runtime exceptions are not caught in this method. They pass through unwrapped
				// after the finally block ends the transaction.
				flag = true;
			}
		} 
		catch (SQLException e) {
			e.printStackTrace();
			
			throw new BillingServiceException("101");
		}
		finally {
			try {
				if (autoCommit)
					sqlMapClient.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("102");
			}
		}		
			
		return flag;
	}
	
	/*
	 *  쿠폰 환불
	 */
	public boolean cancelBilling(String tranKey, String updateUser) throws BillingServiceException {
		// Returns true or throws. There is no path that returns false.
		boolean flag = false;
		
		//// 차감 내역 조회를 위한 파라미터 생성
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tranKey", tranKey);
		
		try {
			if (autoCommit)
				sqlMapClient.startTransaction();
			
			//// @ 결제 로그를 가져온다.
			BillingLog billingLog = (BillingLog) sqlMapClient.queryForObject("BillingLog.getBillingLog", paramMap);
			
			//// 로그가 없을 경우 에러
			if (billingLog == null) {
				// The same 201 code that startBilling uses for a repeated key here means no log
				// exists for tranKey.
				throw new BillingServiceException("201");
			}
			
			// The log's sequence plus the coupon payment type narrow the detail query to this
			// charge's coupon rows.
			paramMap.put("billingLogSeq", billingLog.getBillingLogSeq());
			paramMap.put("paymentType", PaymentType.COUPON_SYSTEM.getCode());
			
			//// @ 유저 쿠폰 차감 로그를 구해온다.
			List<BillingLogUserCoupon> billingLogUserCouponList = sqlMapClient.queryForList("BillingLog.getBillingLogUserCoupon", paramMap);
			
			//// 유저 쿠폰 차감 로그가 없을 경우 에러
			if (billingLogUserCouponList == null || billingLogUserCouponList.size() < 1) {
				// A log with no coupon detail rows cannot be refunded and fails with 202.
				throw new BillingServiceException("202");
			}
			
			//// @ 환불 처리
			int billingLogUserCouponListSize = billingLogUserCouponList.size();
			for (int i = 0; i < billingLogUserCouponListSize; i++) {
				BillingLogUserCoupon billingLogUserCoupon = billingLogUserCouponList.get(i);
				
				Map<String, Object> logParamMap = new HashMap<String, Object>();
				// The whole logged amount goes back to the coupon in one update. For a row that
				// calcDeductionCoupon merged for the unlimited coupon, that is the merged total.
				logParamMap.put("userCouponKey", billingLogUserCoupon.getUserCouponKey());
				logParamMap.put("useAmount", billingLogUserCoupon.getAmount());
				logParamMap.put("updateUser", updateUser);
				
				int logUpdateCnt = sqlMapClient.update("CouponDeduction.refundUserCoupon", logParamMap);
				
				//// 환불 처리 동안 에러가 발생한 경우 에러 처리 한다.
				if (logUpdateCnt < 1) {
					// One coupon that fails to update aborts the refund. When autoCommit is true,
					// the earlier refunds in this loop end uncommitted.
					throw new BillingServiceException("715");
				}
			}
			
			BillingLog newBillingLog = new BillingLog();
			// The log is re-typed to 16 only after every coupon refund succeeded, inside the same
			// transaction.
			newBillingLog.setBillingLogType("16");
			newBillingLog.setTranKey(tranKey);
			newBillingLog.setUpdateUser(updateUser);
			int logUpdateCnt = sqlMapClient.update("BillingLog.updateBillingLog", newBillingLog);
			
			if (logUpdateCnt < 1) {
				// No matching log row to re-type also aborts, undoing the refunds when autoCommit
				// is true.
				throw new BillingServiceException("209");
			}
			
			if (autoCommit)
				sqlMapClient.commitTransaction();
			
			// Set only after the commit call has run.
			flag = true;
		} 
		catch (SQLException e) {
			e.printStackTrace();
			
			throw new BillingServiceException("101");
		}
		catch (BillingServiceException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			
			throw new BillingServiceException();
		}
		finally {
			try {
				if (autoCommit)
					sqlMapClient.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("102");
			}
		}		
			
		return flag;
	}
	
	/*
	 * 예약메세지 시 쿠폰을 계산하고 차감한다.
	 */
	@Deprecated
	public long reservMsg(String userKey, String tranKey, ServiceType serviceTypeEnum, int reqCount, String updateUser) throws BillingServiceException {
		long billingKey = -1;

		// Same flow as startBilling but with no price-type or coupon-type filter, so every usable
		// coupon of the service type is a candidate.
		String serviceType = serviceTypeEnum.getCode();
		
		//// 쿠폰 조회를 위한 파라미터 생성
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userKey", userKey);

		try {
			if (autoCommit)
				sqlMapClient.startTransaction();

			//// @ 기존에 결제 된 거래내역이 있는지 확인한다.
			Map<String, Object> logParamMap = new HashMap<String, Object>();
			logParamMap.put("tranKey", tranKey);
			
			List<BillingLog> logBillingLog = sqlMapClient.queryForList("BillingLog.getBillingLog", logParamMap);
			
			//// 기존에 결제된 거래내역이 있다면 에러
			if (logBillingLog != null && logBillingLog.size() > 0) {
				// Repeat keys get code 302 here, not the 201 the startBilling variants use.
				throw new BillingServiceException("302");
			}
			
			Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
			
			//// @ 지정된 조건으로 사용 가능한 쿠폰과 요금제 목록을 구한다.
			paramMap.put("actionType", ActionType.USE.getCode());
			paramMap.put("useStartDate", currentTimestamp);
			paramMap.put("useEndDate", currentTimestamp);
			paramMap.put("serviceType", serviceType);
			paramMap.put("useConfirmYn", "Y");
			paramMap.put("usable", "Y");
			paramMap.put("useYn", "Y");
			paramMap.put("price", 0);
			List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
			
			//// 사용 가능한 쿠폰이 없다면 에러
			if (userCouponList == null || userCouponList.size() < 1) {
				throw new BillingServiceException("313");
			}
			
			// Log type 05 marks charges made through reservMsg.
			String billingLogType = "05";
			
			//// @ 차감해야 하는 개수에 맞게 쿠폰의 차감해야 할 건수를 정하고 쿠폰을 차감한다.
			billingKey = calcDeductionCoupon(userKey, tranKey, reqCount, updateUser, userCouponList, billingLogType, false);
			
			if (autoCommit)
				sqlMapClient.commitTransaction();
		} 
		catch (SQLException e) {
			e.printStackTrace();
			
			throw new BillingServiceException("101");
		}
		catch (BillingServiceException e) {
			throw e;
		}
		catch(Exception e) {
			e.printStackTrace();
			
			throw new BillingServiceException();
		}
		finally {
			try {
				if (autoCommit)
					sqlMapClient.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("102");
			}
		}		
			
		return billingKey;
	}
	
	/*
	 * 예약메세지 시 쿠폰을 계산하고 차감한다.
	 */
	@Deprecated
	public long reservMsg(String userKey, String tranKey, List<String> priceType, ServiceType serviceTypeEnum, int reqCount, String updateUser) throws BillingServiceException {
		long billingKey = -1;

		// reservMsg with a price-type code list, matching the first startBilling variant apart
		// from the 302 code and log type 05.
		String serviceType = serviceTypeEnum.getCode();
		
		//// 쿠폰 조회를 위한 파라미터 생성
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userKey", userKey);

		try {
			if (autoCommit)
				sqlMapClient.startTransaction();

			//// @ 기존에 결제 된 거래내역이 있는지 확인한다.
			Map<String, Object> logParamMap = new HashMap<String, Object>();
			logParamMap.put("tranKey", tranKey);
			
			List<BillingLog> logBillingLog = sqlMapClient.queryForList("BillingLog.getBillingLog", logParamMap);
			
			//// 기존에 결제된 거래내역이 있다면 에러
			if (logBillingLog != null && logBillingLog.size() > 0) {
				throw new BillingServiceException("302");
			}
			
			Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
			
			//// @ 지정된 조건으로 사용 가능한 쿠폰과 요금제 목록을 구한다.
			paramMap.put("actionType", ActionType.USE.getCode());
			paramMap.put("priceTypeList", priceType);
			paramMap.put("useStartDate", currentTimestamp);
			paramMap.put("useEndDate", currentTimestamp);
			paramMap.put("serviceType", serviceType);
			paramMap.put("useConfirmYn", "Y");
			paramMap.put("usable", "Y");
			paramMap.put("useYn", "Y");
			paramMap.put("price", 0);
			List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
			
			//// 사용 가능한 쿠폰이 없다면 에러
			if (userCouponList == null || userCouponList.size() < 1) {
				throw new BillingServiceException("313");
			}

			String billingLogType = "05";
			
			//// @ 차감해야 하는 개수에 맞게 쿠폰의 차감해야 할 건수를 정하고 쿠폰을 차감한다.
			billingKey = calcDeductionCoupon(userKey, tranKey, reqCount, updateUser, userCouponList, billingLogType, false);
			
			if (autoCommit)
				sqlMapClient.commitTransaction();
		} 
		catch (SQLException e) {
			e.printStackTrace();
			
			throw new BillingServiceException("101");
		}
		catch (BillingServiceException e) {
			throw e;
		}
		catch(Exception e) {
			e.printStackTrace();
			
			throw new BillingServiceException();
		}
		finally {
			try {
				if (autoCommit)
					sqlMapClient.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("102");
			}
		}		
			
		return billingKey;
	}

	/*
	 * 예약메세지 시 쿠폰을 계산하고 차감한다.
	 */
	@Deprecated
	public long reservMsg(String userKey, String tranKey, List<String> priceType, CouponType couponType, ServiceType serviceTypeEnum, int reqCount, String updateUser) throws BillingServiceException {
		long billingKey = -1;

		// Price-type codes plus one coupon-type code, as in the second startBilling variant.
		String serviceType = serviceTypeEnum.getCode();
		
		//// 쿠폰 조회를 위한 파라미터 생성
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userKey", userKey);

		try {
			if (autoCommit)
				sqlMapClient.startTransaction();

			//// @ 기존에 결제 된 거래내역이 있는지 확인한다.
			Map<String, Object> logParamMap = new HashMap<String, Object>();
			logParamMap.put("tranKey", tranKey);
			
			List<BillingLog> logBillingLog = sqlMapClient.queryForList("BillingLog.getBillingLog", logParamMap);
			
			//// 기존에 결제된 거래내역이 있다면 에러
			if (logBillingLog != null && logBillingLog.size() > 0) {
				throw new BillingServiceException("302");
			}
			
			Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
			
			//// @ 지정된 조건으로 사용 가능한 쿠폰과 요금제 목록을 구한다.
			paramMap.put("actionType", ActionType.USE.getCode());
			paramMap.put("priceTypeList", priceType);
			// A null couponType throws NullPointerException here and is reported without a code.
			paramMap.put("couponType", couponType.getCode());
			paramMap.put("useStartDate", currentTimestamp);
			paramMap.put("useEndDate", currentTimestamp);
			paramMap.put("serviceType", serviceType);
			paramMap.put("useConfirmYn", "Y");
			paramMap.put("usable", "Y");
			paramMap.put("useYn", "Y");
			paramMap.put("price", 0);
			List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
			
			//// 사용 가능한 쿠폰이 없다면 에러
			if (userCouponList == null || userCouponList.size() < 1) {
				throw new BillingServiceException("313");
			}

			String billingLogType = "05";
			
			//// @ 차감해야 하는 개수에 맞게 쿠폰의 차감해야 할 건수를 정하고 쿠폰을 차감한다.
			billingKey = calcDeductionCoupon(userKey, tranKey, reqCount, updateUser, userCouponList, billingLogType, false);
			
			if (autoCommit)
				sqlMapClient.commitTransaction();
		} 
		catch (SQLException e) {
			e.printStackTrace();
			
			throw new BillingServiceException("101");
		}
		catch (BillingServiceException e) {
			throw e;
		}
		catch(Exception e) {
			e.printStackTrace();
			
			throw new BillingServiceException();
		}
		finally {
			try {
				if (autoCommit)
					sqlMapClient.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("102");
			}
		}		
			
		return billingKey;
	}
	
	/*
	 * 예약메세지 시 쿠폰을 계산하고 차감한다.
	 */
	@Deprecated
	public long reservMsg(String userKey, String tranKey, List<String> priceType, List<CouponType> couponTypeList, ServiceType serviceTypeEnum, int reqCount, String updateUser) throws BillingServiceException {
		long billingKey = -1;

		// Price types arrive as code strings while coupon types arrive as enums that are converted
		// below.
		String serviceType = serviceTypeEnum.getCode();
		
		List<String> couponTypeStringList = null;
		
		// A null or empty list sends a null couponTypeList to the query.
		if (couponTypeList != null && couponTypeList.size() > 0) {
			couponTypeStringList = new ArrayList<String>();
			
			for (int i = 0; i < couponTypeList.size(); i++) {
				couponTypeStringList.add(couponTypeList.get(i).getCode());
			}
		}

		//// 쿠폰 조회를 위한 파라미터 생성
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userKey", userKey);

		try {
			if (autoCommit)
				sqlMapClient.startTransaction();

			//// @ 기존에 결제 된 거래내역이 있는지 확인한다.
			Map<String, Object> logParamMap = new HashMap<String, Object>();
			logParamMap.put("tranKey", tranKey);
			
			List<BillingLog> logBillingLog = sqlMapClient.queryForList("BillingLog.getBillingLog", logParamMap);
			
			//// 기존에 결제된 거래내역이 있다면 에러
			if (logBillingLog != null && logBillingLog.size() > 0) {
				throw new BillingServiceException("302");
			}
			
			Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
			
			//// @ 지정된 조건으로 사용 가능한 쿠폰과 요금제 목록을 구한다.
			paramMap.put("actionType", ActionType.USE.getCode());
			paramMap.put("priceTypeList", priceType);
			paramMap.put("couponTypeList", couponTypeStringList);
			paramMap.put("useStartDate", currentTimestamp);
			paramMap.put("useEndDate", currentTimestamp);
			paramMap.put("serviceType", serviceType);
			paramMap.put("useConfirmYn", "Y");
			paramMap.put("usable", "Y");
			paramMap.put("useYn", "Y");
			paramMap.put("price", 0);
			List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
			
			//// 사용 가능한 쿠폰이 없다면 에러
			if (userCouponList == null || userCouponList.size() < 1) {
				throw new BillingServiceException("313");
			}

			String billingLogType = "05";
			
			//// @ 차감해야 하는 개수에 맞게 쿠폰의 차감해야 할 건수를 정하고 쿠폰을 차감한다.
			billingKey = calcDeductionCoupon(userKey, tranKey, reqCount, updateUser, userCouponList, billingLogType, false);
			
			if (autoCommit)
				sqlMapClient.commitTransaction();
		} 
		catch (SQLException e) {
			e.printStackTrace();
			
			throw new BillingServiceException("101");
		}
		catch (BillingServiceException e) {
			throw e;
		}
		catch(Exception e) {
			e.printStackTrace();
			
			throw new BillingServiceException();
		}
		finally {
			try {
				if (autoCommit)
					sqlMapClient.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("102");
			}
		}		
			
		return billingKey;
	}
	
	/*
	 * 유료 컨텐츠 과금
	 */
	public long billContents(String userKey, long userCouponKey, String contentCode, long reqAmount, String updateUser) throws BillingServiceException {
		// Charges an amount rather than a message count to one named coupon. This path takes no
		// transaction key, so no repeat check is made.
		long billingKey = -1;
		
		//// 쿠폰 조회를 위한 파라미터 생성
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userKey", userKey);
		// Both keys go to the lookup, so only a coupon with this key that also belongs to userKey
		// is found.
		paramMap.put("userCouponKey", userCouponKey);
		
		try {
			if (autoCommit)
				sqlMapClient.startTransaction();

			//// @ 요청한 쿠폰의 사용 가능량을 확인한다.
			UserCoupon userCoupon = (UserCoupon) sqlMapClient.queryForObject("CouponCommon.getUserCoupon", paramMap);
			
			if (userCoupon == null) {
				// No coupon row for this key pair gives 309.
				throw new BillingServiceException("309");
			}
			
			// Both values are truncated to long before subtracting: a max of 100.9 and a used
			// amount of 50.2 give 100 − 50 = 50 available.
			long usePossibleAmount = userCoupon.getMaxAmount().longValue() - userCoupon.getUseAmount().longValue();
			
			// A request equal to the balance passes. With 50 available, a reqAmount of 50 is
			// charged, while 51 throws 402 before any update.
			if (usePossibleAmount < reqAmount) {
				throw new BillingServiceException("402");
			}

			//// @ 쿠폰을 차감한다.
			UserCoupon deductionCoupon = new UserCoupon();
			deductionCoupon.setUserCouponKey(userCoupon.getUserCouponKey());
			// The whole reqAmount is added to the coupon's used amount through the same statement
			// the message path uses.
			deductionCoupon.setUseAmount((double) reqAmount);
			deductionCoupon.setUpdateUser(updateUser);
			
			//// @ 차감한다.				
			int updateSize = sqlMapClient.update("CouponDeduction.deductUserCoupon", deductionCoupon);
			
			//// 업데이트한 결과가 1건 미만인 경우 에러가 발생한 경우임.
			if (updateSize < 1) {
				throw new BillingServiceException("714");
			}

			//// @ 유저 결제 로그 생성
			BillingLog billingLog = new BillingLog();
			billingLog.setUserKey(userKey);
			// Log type 07 and content type 02 separate content charges from message charges. One
			// request counts as a single item.
			billingLog.setBillingLogType("07");
			billingLog.setContentType("02");
			billingLog.setContentCode(contentCode);
			billingLog.setAllReqCount(1);
			billingLog.setAllAmount((double) reqAmount);
			billingLog.setRegUser(updateUser);
			//// @ 차감 정보를 저장한다.
			Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog);

			//// 유저 결제 로그가 제대로 생성되지 않았다면 에러
			if (billingLogKey == null) {
				throw new BillingServiceException("206");
			}
			
			//// @ 유저 결제 상세 정보 생성
			BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
			billingLogUserCoupon.setPaymentType(PaymentType.COUPON_SYSTEM.getCode());
			// The coupon type is fixed to 05 rather than taken from the coupon.
			billingLogUserCoupon.setCouponType("05");
			billingLogUserCoupon.setPriceType(userCoupon.getPriceType());
			billingLogUserCoupon.setReqCount(1.0);
			billingLogUserCoupon.setAmount((double) reqAmount);
			// afterAmount is the truncated used amount plus the request. A used amount of 50.2 and
			// a request of 30 log 80.
			billingLogUserCoupon.setAfterAmount((double) userCoupon.getUseAmount().longValue() + reqAmount);
			billingLogUserCoupon.setBillingLogSeq(billingLogKey);
			billingLogUserCoupon.setUserCouponKey(userCouponKey);
			
			//// @ 차감 정보를 저장한다.
			int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
			
			//// 유저 결제 로그 상세가 제대로 생성되지 않았다면 에러
			if (insertCnt < 1) {
				throw new BillingServiceException("207");
			}
			
			if (autoCommit)
				sqlMapClient.commitTransaction();
			
			// Set only after the commit call, so a failure anywhere before it leaves nothing to
			// return.
			billingKey = billingLogKey;
		} 
		catch (SQLException e) {
			e.printStackTrace();
			
			throw new BillingServiceException("101");
		}
		catch (BillingServiceException e) {
			throw e;
		}
		catch(Exception e) {
			e.printStackTrace();
			
			throw new BillingServiceException();
		}
		finally {
			try {
				if (autoCommit)
					sqlMapClient.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("102");
			}
		}		
			
		return billingKey;
	}
	/**
	 * For callers that set autoCommit false. Call startTran before the billing calls, then
	 * commitTran and endTran. Calling endTran without commitTran ends the transaction with nothing
	 * committed.
	 */
	public void startTran() throws BillingServiceException {
		if (sqlMapClient != null) {
			try {
				sqlMapClient.startTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("103");
			}
		}
	}
	
	/**
	 * Call in a finally block after startTran. It throws 104 if ending the transaction fails.
	 */
	public void endTran() throws BillingServiceException {
		if (sqlMapClient != null) {
			try {
				sqlMapClient.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("104");
			}
		}
	}
	
	/**
	 * Must come before endTran for the grouped work to be kept. It throws the same code, 104, as
	 * endTran.
	 */
	public void commitTran() throws BillingServiceException {
		if (sqlMapClient != null) {
			try {
				sqlMapClient.commitTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				
				throw new BillingServiceException("104");
			}
		}
	}
	
	/**
	 * Each method reads the flag both before starting and in its finally block, so it must not
	 * change while a billing call is running.
	 */
	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}
	
	public boolean getAutoCommit() {
		return this.autoCommit;
	}
}
