/*
 * Charges a client's billing amount against its limit, records the charge in a billing log plus a
 * linked log-coupon row, and later either marks that log as committed or reverses it, all through
 * iBATIS mapped statements on one shared SqlMapClient. startBilling, and the deprecated reservMsg,
 * look up client info and price, reject a reused tranKey, check the limit, deduct, then insert the
 * log rows. commitBilling and cancelBilling find the log by tranKey and change its type;
 * cancelBilling also returns the logged amount to the client. When autoCommit is true each of
 * these methods runs in its own transaction; otherwise the caller brackets them with startTran,
 * commitTran and endTran. Failures surface as BillingServiceException carrying a string code.
 */
package net.sylelin.emmabridge.billing.service.deduction.dao;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.domain.log.BillingLog;
import net.sylelin.emmabridge.billing.domain.log.BillingLogUserCoupon;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientInfo;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientPrice;
import net.sylelin.emmabridge.billing.ibatis.SqlMapFactory;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

import org.apache.log4j.Logger;

public class PostbillDeductionDAO {
	private static Logger log = Logger.getLogger(PostbillDeductionDAO.class);

	/**
	 * Shared by every method; stays null if the factory throws in the constructor, in which case
	 * startTran, endTran and commitTran do nothing.
	 */
	private SqlMapClient	sqlMapClient	= null;
	/**
	 * When true each billing method starts, commits and ends its own transaction; when false it
	 * does none of that, so several calls can share one transaction opened by startTran and closed
	 * by commitTran and endTran.
	 */
	private boolean autoCommit = true;

	public PostbillDeductionDAO() {
		try {
			// A failure here is only logged, so construction still succeeds with a null client.
			sqlMapClient = SqlMapFactory.getSqlMapper();
		}
		catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Returns the generated billing log key; every rejection throws instead of returning, so -1 is
	 * never returned on a normal exit.
	 */
	public long startBilling(String userKey, String tranKey, ServiceType serviceTypeEnum, int reqCount, String updateUser) throws BillingServiceException {


		long		billingKey				= -1;
		String serviceType = serviceTypeEnum.getCode();

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userKey"				, userKey);
		paramMap.put("tranKey"				, tranKey);
		paramMap.put("serviceType"			, serviceType);
		paramMap.put("reqCount"				, reqCount);
		// The TOTAL code is sent next to the specific service type, so the client and price
		// lookups receive both values.
		paramMap.put("extServiceType", ServiceType.TOTAL.getCode());
		
		try {

			if (autoCommit) {
				sqlMapClient.startTransaction();
			}

			//포스트빌 클라이언트 정보 조회
			PostbillClientInfo clientInfo = (PostbillClientInfo)sqlMapClient.queryForObject("PostbillCommon.getPostbillClientInfo", paramMap);
			if (clientInfo == null) {
				throw new BillingServiceException("303");
			}
			
			//가격정보 조회 
			paramMap.put("priceType", clientInfo.getPriceType());
			PostbillClientPrice clientPrice = (PostbillClientPrice)sqlMapClient.queryForObject("PostbillCommon.getPostbillClientPrice", paramMap);
			if (clientPrice == null) {
				throw new BillingServiceException("304");
			}

			//거래번호 조회
			Map<String, Object> logParamMap = new HashMap<String, Object>();
			logParamMap.put("tranKey"				, tranKey);
			// Only tranKey is passed, so any existing log with this tranKey, whatever its type,
			// gives "302"; a tranKey can start billing only once.
			List<BillingLog> logBillingLog = sqlMapClient.queryForList("BillingLog.getBillingLog", logParamMap);
			if (logBillingLog != null && logBillingLog.size() > 0) {
				throw new BillingServiceException("302");
			}

			//필요 금액 확인.
			long allAmount = clientPrice.getPrice().longValue() * reqCount;
			long possibleAmount = clientInfo.getResetAmount() - clientInfo.getUseAmount();

			//한도초과확인
			if (allAmount > possibleAmount && clientInfo.getExceedBlockYn().equals("Y")) {
				Map<String, String> errMap = new HashMap<String, String>();
				errMap.put("exceedAlarmYn", clientInfo.getExceedAlarmYn());
				errMap.put("exceedBlockYn", clientInfo.getExceedBlockYn());
				throw new BillingServiceException("402", errMap);
			}


			//클라이언트 정보 차감----------------------------------------------------------------------------------------------------------
			PostbillClientInfo updateClientInfo = new PostbillClientInfo();
			updateClientInfo.setUserKey(clientInfo.getUserKey());
			updateClientInfo.setUpdateUser(updateUser);
			// useAmount carries this request's amount (1500 in the example), not the client's
			// running total.
			updateClientInfo.setUseAmount(allAmount);

			updateClientInfo.setServiceType(serviceType);
			updateClientInfo.setExtServiceType(ServiceType.TOTAL.getCode());
			int updateSize = sqlMapClient.update("PostbillDeduction.deductPostbillClientInfo", updateClientInfo); 
			// Throwing here skips the commit, so the transaction ends in the finally block without
			// the deduction being kept.
			if (updateSize < 1) {
				throw new BillingServiceException("716");
			}


			//로그 Insert--------------------------------------------------------------------------------------------------------------------
			BillingLog billingLog = new BillingLog();
			billingLog.setUserKey(userKey);
			// Type "02" is what cancelBilling looks for; commitBilling later rewrites it to "04"
			// and cancelBilling to "17".
			billingLog.setBillingLogType("02");
			billingLog.setContentType("01");
			billingLog.setContentCode(serviceType);
			billingLog.setTranKey(tranKey);
			billingLog.setAllReqCount(reqCount);
			billingLog.setAllAmount((double) allAmount);
			billingLog.setRegUser(updateUser);

			// The insert returns the generated key, which becomes the coupon row's billingLogSeq
			// and this method's return value.
			Long billingLogKey =(Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog); 
			if (billingLogKey == null) {
				throw new BillingServiceException("206");
			}


			//로그 쿠폰 Insert--------------------------------------------------------------------------------------------------------------------

			BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
			billingLogUserCoupon.setBillingLogSeq(billingLogKey);
			// Payment type "01" and coupon type "04" are the same values cancelBilling filters on
			// to find this row again.
			billingLogUserCoupon.setUserCouponKey(new Long(0));
			billingLogUserCoupon.setPaymentType("01");
			billingLogUserCoupon.setCouponType("04");
			billingLogUserCoupon.setPriceType(clientInfo.getPriceType());
			billingLogUserCoupon.setReqCount((double) reqCount);
			billingLogUserCoupon.setAmount((double) allAmount);
			// Use amount after this charge, from the value read at the start of the call: 9000 +
			// 1500 = 10500 in the example.
			billingLogUserCoupon.setAfterAmount((double) allAmount + clientInfo.getUseAmount());

			// The insert goes through update so that the affected row count can be checked.
			int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
			if (insertCnt < 1) {
				throw new BillingServiceException("207");
			}

			billingKey = billingLogKey;

			if (autoCommit) {
				sqlMapClient.commitTransaction();
			}

		} catch (java.sql.SQLException se){
			se.printStackTrace();
			throw new BillingServiceException("101");
		} catch (BillingServiceException be) {
			throw be;
		} catch (Exception se){
			se.printStackTrace();
			throw new BillingServiceException();
		} finally {
			// Ending a transaction that was not committed rolls it back; a failure here throws
			// "102", which replaces any exception already in flight.
			try {
				if (autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (java.sql.SQLException se){
				se.printStackTrace();
				throw new BillingServiceException("102");
			}
		}

		return billingKey;
	}

	/**
	 * Changes the tranKey's log to type "04" without moving any amounts; returns true only if at
	 * least one row changed.
	 */
	public boolean commitBilling(String tranKey, String updateUser) throws BillingServiceException {

		boolean flag = false;

		try {
			if (autoCommit) {
				sqlMapClient.startTransaction();
			}

			BillingLog billingLog = new BillingLog();
			billingLog.setBillingLogType("04");
			billingLog.setTranKey(tranKey);
			billingLog.setUpdateUser(updateUser);

			int		updateCnt;
			updateCnt = sqlMapClient.update("BillingLog.updateBillingLog", billingLog);

			// Commits even when no row matched, so an unknown tranKey yields false rather than an
			// exception.
			if (autoCommit) {
				sqlMapClient.commitTransaction();
			}

			if (updateCnt > 0) {
				flag = true;
			}

		} catch (java.sql.SQLException se){
			se.printStackTrace();
			throw new BillingServiceException("101");
		} finally {
			try {
				if (autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (java.sql.SQLException se){
				se.printStackTrace();
				throw new BillingServiceException("102");
			}
		}

		return flag;
	}


	/**
	 * Reverses a started charge: refunds the client and marks the log "17". Returns true after a
	 * commit; every failure throws, so false is returned only when autoCommit is false and nothing
	 * fails, which cannot happen, making the result effectively always true or an exception.
	 */
	public boolean cancelBilling(String tranKey, String updateUser) throws BillingServiceException {

		boolean flag = false;

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tranKey", tranKey);
		// Type "02" is passed as a filter alongside tranKey when looking up the log that
		// startBilling wrote.
		paramMap.put("billingLogType", "02");

		try {
			if (autoCommit) {
				sqlMapClient.startTransaction();
			}

			BillingLog billingLog = (BillingLog)sqlMapClient.queryForObject("BillingLog.getBillingLog", paramMap);
			if (billingLog == null) {
				throw new BillingServiceException("201");
			}

			//로그 유저 쿠폰 가져오기.
			paramMap.put("billingLogSeq"				, billingLog.getBillingLogSeq());
			paramMap.put("paymentType"				, "01");
			paramMap.put("couponType"				, "04");
			BillingLogUserCoupon billingLogUserCoupon = (BillingLogUserCoupon)sqlMapClient.queryForObject("BillingLog.getBillingLogUserCoupon", paramMap);
			if (billingLogUserCoupon == null) {
				throw new BillingServiceException("202");
			}

			//Postbill 환불 처리
			PostbillClientInfo clientInfo = new PostbillClientInfo();
			clientInfo.setUserKey(billingLog.getUserKey());
			// contentCode holds the service type code that startBilling stored, so the refund
			// targets the same service.
			clientInfo.setServiceType(billingLog.getContentCode());
			clientInfo.setExtServiceType(ServiceType.TOTAL.getCode());
			clientInfo.setUpdateUser(updateUser);
			// The refund is the amount stored on the coupon row, not a fresh price times count, so
			// price changes since startBilling do not alter it.
			clientInfo.setUseAmount(billingLogUserCoupon.getAmount().longValue());

			int updateCnt;
			updateCnt = sqlMapClient.update("PostbillDeduction.refundPostbillClientInfo", clientInfo);
			if (updateCnt < 1)  {
				throw new BillingServiceException("717");
			}


			BillingLog newBillingLog = new BillingLog();
			newBillingLog.setBillingLogType("17");
			newBillingLog.setTranKey(tranKey);
			newBillingLog.setUpdateUser(updateUser);

			// A zero count gives "209" and the refund made above is rolled back with it.
			int logUpdateCnt = sqlMapClient.update("BillingLog.updateBillingLog", newBillingLog);
			if (logUpdateCnt < 1) {
				throw new BillingServiceException("209");
			}

			if (autoCommit) {
				sqlMapClient.commitTransaction();
			}
			flag = true;

		} catch (java.sql.SQLException se){
			se.printStackTrace();
			throw new BillingServiceException("101");
		} catch (BillingServiceException be) {
			throw be;
		} catch (Exception se){
			se.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if (autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (java.sql.SQLException se){
				se.printStackTrace();
				throw new BillingServiceException("102");
			}
		}

		return flag;
	}

	@Deprecated
	public long reservMsg(String userKey, String tranKey, ServiceType serviceTypeEnum, int reqCount, String updateUser) throws BillingServiceException {

		long		billingKey				= -1;


		String serviceType = serviceTypeEnum.getCode();

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userKey"				, userKey);
		paramMap.put("tranKey"				, tranKey);
		paramMap.put("serviceType"			, serviceType);
		paramMap.put("reqCount"				, reqCount);
		paramMap.put("extServiceType", ServiceType.TOTAL.getCode());
		
		try {

			if (autoCommit) {
				sqlMapClient.startTransaction();
			}

			//포스트빌 클라이언트 정보 조회
			PostbillClientInfo clientInfo = (PostbillClientInfo)sqlMapClient.queryForObject("PostbillCommon.getPostbillClientInfo", paramMap);
			if (clientInfo == null) {
				throw new BillingServiceException("303");
			}

			//가격정보 조회 
			paramMap.put("priceType", clientInfo.getPriceType());
			PostbillClientPrice clientPrice = (PostbillClientPrice)sqlMapClient.queryForObject("PostbillCommon.getPostbillClientPrice", paramMap);
			if (clientPrice == null) {
				throw new BillingServiceException("304");
			}

			//거래번호 조회
			Map<String, Object> logParamMap = new HashMap<String, Object>();
			logParamMap.put("tranKey"				, tranKey);
			List<BillingLog> logBillingLog = sqlMapClient.queryForList("BillingLog.getBillingLog", logParamMap);
			if (logBillingLog != null && logBillingLog.size() > 0) {
				throw new BillingServiceException("302");
			}

			//필요 금액 확인.
			long allAmount = clientPrice.getPrice().longValue() * reqCount;
			long possibleAmount = clientInfo.getResetAmount() - clientInfo.getUseAmount();

			//한도초과확인
			if (allAmount > possibleAmount) {
				throw new BillingServiceException("402");
			}


			//클라이언트 정보 차감----------------------------------------------------------------------------------------------------------
			PostbillClientInfo updateClientInfo = new PostbillClientInfo();
			updateClientInfo.setUserKey(clientInfo.getUserKey());
			updateClientInfo.setServiceType(clientInfo.getServiceType());
			updateClientInfo.setUpdateUser(updateUser);
			updateClientInfo.setUseAmount(allAmount);

			int updateSize = sqlMapClient.update("PostbillDeduction.deductPostbillClientInfo", updateClientInfo); 
			if (updateSize < 1) {
				throw new BillingServiceException("716");
			}


			//로그 Insert--------------------------------------------------------------------------------------------------------------------
			BillingLog billingLog = new BillingLog();
			billingLog.setUserKey(userKey);
			billingLog.setBillingLogType("06");
			billingLog.setContentType("01");
			billingLog.setContentCode(serviceType);
			billingLog.setTranKey(tranKey);
			billingLog.setAllReqCount(reqCount);
			billingLog.setAllAmount((double) allAmount);
			billingLog.setRegUser(updateUser);

			Long billingLogKey =(Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog); 
			if (billingLogKey == null) {
				throw new BillingServiceException("206");
			}


			//로그 쿠폰 Insert--------------------------------------------------------------------------------------------------------------------

			BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
			billingLogUserCoupon.setBillingLogSeq(billingLogKey);
			billingLogUserCoupon.setUserCouponKey(new Long(0));
			billingLogUserCoupon.setPaymentType("01");
			billingLogUserCoupon.setCouponType("04");
			billingLogUserCoupon.setPriceType(clientInfo.getPriceType());
			billingLogUserCoupon.setReqCount((double) reqCount);
			billingLogUserCoupon.setAmount((double) allAmount);
			billingLogUserCoupon.setAfterAmount((double) allAmount + clientInfo.getUseAmount());

			int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
			if (insertCnt < 1) {
				throw new BillingServiceException("207");
			}

			billingKey = billingLogKey;

			if (autoCommit) {
				sqlMapClient.commitTransaction();
			}

		} catch (java.sql.SQLException se){
			se.printStackTrace();
			throw new BillingServiceException("101");
		} catch (BillingServiceException be) {
			throw be;
		} catch (Exception se){
			se.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if (autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (java.sql.SQLException se){
				se.printStackTrace();
				throw new BillingServiceException("102");
			}
		}

		return billingKey;
	}

	/**
	 * 컨텐츠 결제는 처리하지 않고 항상 -1을 반환한다.
	 */
	public long billContents(String userKey, long userCouponKey, String contentCode, long reqAmount,String updateUser ) throws BillingServiceException {
		// Every argument is ignored.
		long		billingKey				= -1;

		return billingKey;

	}

	/**
	 * Needed before billing calls when autoCommit is false; a failure maps to "103".
	 */
	public void startTran() throws BillingServiceException {
		if (sqlMapClient != null) {
			try {
				  sqlMapClient.startTransaction();
			}
			catch (java.sql.SQLException se) {
				se.printStackTrace();
				throw new BillingServiceException("103");
			}
		}
	}

	/**
	 * Rolls back anything not committed; pair it with every startTran, after commitTran on
	 * success. Failure maps to "104".
	 */
	public void endTran() throws BillingServiceException {
		if (sqlMapClient != null) {
			try {
				  sqlMapClient.endTransaction();
			}
			catch (java.sql.SQLException se) {
				se.printStackTrace();
				throw new BillingServiceException("104");
			}
		}
	}

	/**
	 * Failure maps to "104", the same code endTran uses, so the code alone does not tell the two
	 * apart.
	 */
	public void commitTran() throws BillingServiceException {
		if (sqlMapClient != null) {
			try {
				  sqlMapClient.commitTransaction();
			}
			catch (java.sql.SQLException se) {
				se.printStackTrace();
				throw new BillingServiceException("104");
			}
		}
	}


	/**
	 * Must be set before a billing call; each method reads it both when starting and when
	 * finishing its transaction.
	 */
	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public boolean getAutoCommit() {
		return autoCommit;
	}

}
