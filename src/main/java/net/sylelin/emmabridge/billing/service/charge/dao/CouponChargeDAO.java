/*
 * Reads and writes prepaid billing data through iBATIS mapped statements: payment systems with
 * their coupon templates and per-service prices, the coupons issued to users, reissue schedules,
 * payment-gateway logs and billing log entries. Read methods fetch flat joined rows and fold them
 * into object trees with sortPsCtCtr or sortCouponPrice. Most coupon-changing writes also append a
 * billing log whose coupon lines link to it by the generated log key. Every writing method
 * brackets its work in its own transaction while autoCommit is true. With setAutoCommit(false) the
 * caller must call startTran, then the methods, then commitTran and endTran, so several calls
 * share one transaction on the same client.
 */
package net.sylelin.emmabridge.billing.service.charge.dao;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sylelin.emmabridge.billing.domain.coupon.CouponTemplate;
import net.sylelin.emmabridge.billing.domain.coupon.CouponTemplateJoin;
import net.sylelin.emmabridge.billing.domain.coupon.CouponTemplatePrice;
import net.sylelin.emmabridge.billing.domain.coupon.PaymentSystem;
import net.sylelin.emmabridge.billing.domain.coupon.PgPaymentLog;
import net.sylelin.emmabridge.billing.domain.coupon.ReissueCoupon;
import net.sylelin.emmabridge.billing.domain.coupon.UserCoupon;
import net.sylelin.emmabridge.billing.domain.coupon.UserCouponJoinPrice;
import net.sylelin.emmabridge.billing.domain.coupon.UserCouponPrice;
import net.sylelin.emmabridge.billing.domain.coupon.UserReissueInfo;
import net.sylelin.emmabridge.billing.domain.enummeration.ActionType;
import net.sylelin.emmabridge.billing.domain.enummeration.DateType;
import net.sylelin.emmabridge.billing.domain.log.BillingLog;
import net.sylelin.emmabridge.billing.domain.log.BillingLogUserCoupon;
import net.sylelin.emmabridge.billing.ibatis.SqlMapFactory;
import net.sylelin.emmabridge.billing.service.common.CommonDAO;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;
import net.sylelin.emmabridge.billing.service.user.UserManager;
import net.sylelin.emmabridge.billing.util.TimeUtil;

import org.apache.log4j.Logger;

/**
 * Implements CommonDAO so a service can drive the transaction through startTran, commitTran,
 * endTran and setAutoCommit; no method keeps per-call data in fields, so the only shared state is
 * the mapper client and the autoCommit flag.
 */
public class CouponChargeDAO implements CommonDAO{

	private static Logger log = Logger.getLogger(CouponChargeDAO.class);

	/**
	 * Taken once from SqlMapFactory; every query, insert, update and transaction call on this
	 * instance goes through it, so all methods join whatever transaction it currently holds.
	 */
	private SqlMapClient sqlMapClient = null;
	
	/**
	 * True by default: each write method then starts, commits and ends its own transaction. When
	 * false the methods only issue statements and the caller's startTran, commitTran and endTran
	 * decide what is kept.
	 */
	private boolean autoCommit = true;
	
	/**
	 * A failure to obtain the mapper is only logged, so the object is still built with a null
	 * client; startTran, endTran and commitTran then do nothing and the data methods fail on first
	 * use.
	 */
	public CouponChargeDAO() {
		try {
			sqlMapClient = SqlMapFactory.getSqlMapper();
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}
	
	/**
	 * Loads the payment systems matching the visibility and use flags; sortPsCtCtr folds the
	 * joined rows into PaymentSystem objects in first-seen order, and no matching rows gives an
	 * empty list, not null.
	 */
	public List<PaymentSystem> getPaymentSystem(String userViewYn, String psUseYn) throws BillingServiceException {
		List<PaymentSystem> paymentSystemList = null;
		
		try {
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("userViewYn", userViewYn);
			paramMap.put("psUseYn", psUseYn);
			
			List<CouponTemplateJoin> psList = sqlMapClient.queryForList("CouponCommon.getCouponTemplateJoin", paramMap);
			paymentSystemList = sortPsCtCtr(psList);
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}
		
		return paymentSystemList;
	}
	
	/**
	 * Fetches one payment system by key through the same join. When no row matches, get(0) throws
	 * IndexOutOfBoundsException and the last catch reports it as an uncoded
	 * BillingServiceException instead of returning null.
	 */
	public PaymentSystem getPaymentSystem(Integer psKey) throws BillingServiceException {
		PaymentSystem ps = null;
		try {
			List<PaymentSystem> paymentSystemList = null;
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("psKey", psKey);
			
			List<CouponTemplateJoin> psList = sqlMapClient.queryForList("CouponCommon.getCouponTemplateJoin", paramMap);
			paymentSystemList = sortPsCtCtr(psList);
			ps = paymentSystemList.get(0);
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}
		
		return ps;
	}
	
	/**
	 * Same grouped query limited to one group; allTypeView "Y" travels to the mapped statement
	 * with the flags, so what it changes is defined there.
	 */
	public List<PaymentSystem> getPaymentSystemByGroup(String groupId, String userViewYn, String psUseYn) throws BillingServiceException {
		List<PaymentSystem> paymentSystemList = null;
		
		try {
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("groupId", groupId);
			paramMap.put("userViewYn", userViewYn);
			paramMap.put("psUseYn", psUseYn);
			paramMap.put("allTypeView", "Y");
			
			List<CouponTemplateJoin> psList = sqlMapClient.queryForList("CouponCommon.getCouponTemplateJoin", paramMap);
			paymentSystemList = sortPsCtCtr(psList);
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}
		
		return paymentSystemList;
	}
	
	/**
	 * Returns PaymentSystem rows directly from the statement without grouping, so templates and
	 * prices are not attached; the caller's map is passed through unchanged as the statement's
	 * parameters.
	 */
	public List<PaymentSystem> getPaymentSystemList(Map<String, Object> paramMap) throws BillingServiceException {
		List<PaymentSystem> paymentSystemList = null;
		
		try {
			paymentSystemList = sqlMapClient.queryForList("CouponCommon.getPaymentList",paramMap);
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch (Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}
		
		return paymentSystemList;
	}
	
	public long getPaymentSystemListSize(Map<String, Object> paramMap) throws BillingServiceException {
		// The -1 is never returned: a normal exit carries the statement's count and a failure
		// throws.
		long listSize = -1;
		
		try {
			// The statement must yield a Long; a null result fails on unboxing and is reported as
			// an uncoded BillingServiceException.
			listSize = (Long)sqlMapClient.queryForObject("CouponCommon.getPaymentListSize", paramMap);
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch (Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}
		
		return listSize;
	}
	
	/**
	 * Inserts a payment system, then each template under the generated payment-system key, then
	 * each template's prices under the generated template key, so the three levels are linked by
	 * keys produced during this call. With autoCommit on, a "305", "307" or SQL failure ends the
	 * transaction uncommitted, so nothing from the call is kept.
	 */
	public boolean insertPaymentSystem(PaymentSystem ps) throws BillingServiceException {
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			List<CouponTemplate> ctList = ps.getCouponTemplates();
			
			if(ctList != null && ctList.size() >= 1) {
				// The insert statement must return the generated key as a Long; it is written into
				// every template before that template is inserted.
				Long psKey = (Long)sqlMapClient.insert("CouponCharge.insertPaymentSystem", ps);
				
				int ctListSize = ctList.size();
				CouponTemplate template = null;
				for(int i=0; i<ctListSize; i++) {
					template = ctList.get(i);
					template.setPsKey(psKey.intValue());
					Long ctKey = (Long)sqlMapClient.insert("CouponCharge.insertCouponTemplate", template);
					List<CouponTemplatePrice> priceList = template.getCouponTemplatePrices();
					if(priceList != null && priceList.size() >= 1) {
						CouponTemplatePrice price = null;
						int priceListSize = priceList.size();
						
						// a service type may appear only once per template
						List<String> chkList = new ArrayList<String>();
						// Validation covers the whole price list before any price of this template
						// is inserted. Example: service types A, B, A pass the first two entries
						// and throw "307" on the third.
						for(int j=0; j<priceListSize; j++) {
							price = priceList.get(j);
							String serviceType = price.getServiceType();
							if(chkList.contains(serviceType)) {
	                        	throw new BillingServiceException("307");
	                        }
							chkList.add(serviceType);
						}
						// Second pass, reached only when every service type was distinct; each
						// price takes the template key generated just above.
						for(int j=0; j<priceListSize; j++) {
							price = priceList.get(j);
							price.setCouponTemplateKey(ctKey.intValue());
							sqlMapClient.insert("CouponCharge.insertCouponTemplatePrice", price);
						}
					}
				}
			} else {
				// A null or empty template list is refused before anything has been inserted.
				throw new BillingServiceException("305");
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			flag = true;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			// Lets "305" and "307" out with their codes instead of wrapping them in the uncoded
			// exception.
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			// endTransaction runs whenever this method opened the transaction: after a commit it
			// releases it, otherwise it discards the uncommitted work. A failure here throws "102"
			// from finally, which replaces any exception already leaving the try block.
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * Updates the payment-system row only; its templates and prices are left untouched. The result
	 * is true only when at least one row changed.
	 */
	public boolean updatePaymentSystem(PaymentSystem ps) throws BillingServiceException {
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			// Zero updated rows still commits, and the method then returns false.
			int updateCnt = sqlMapClient.update("CouponCharge.updatePaymentSystem", ps);
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			if(updateCnt > 0) {
				flag = true;
			}
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * Replaces a template: the template row is updated, all its existing prices are deleted and
	 * the supplied prices inserted, so after a commit the price set equals the list passed in. A
	 * null or empty list therefore leaves the template with no prices. A template that matches no
	 * row raises "718" before the delete runs.
	 */
	public boolean updateCouponTemplate(CouponTemplate couponTemplate) throws BillingServiceException {
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			int updateCnt = sqlMapClient.update("CouponCharge.updateCouponTemplate", couponTemplate);
			
			if(updateCnt < 1) {
				throw new BillingServiceException("718");
			}
			
			// The delete statement receives the whole template and takes the key from it.
			sqlMapClient.delete("CouponCharge.deleteCouponTemplatePrice", couponTemplate);
			
			List<CouponTemplatePrice> priceList = couponTemplate.getCouponTemplatePrices();
			if(priceList != null && priceList.size() >= 1) {
				CouponTemplatePrice price = null;
				int priceListSize = priceList.size();
				
				List<String> chkList = new ArrayList<String>();
				for(int j=0; j<priceListSize; j++) {
					price = priceList.get(j);
					String serviceType = price.getServiceType();
					if(chkList.contains(serviceType)) {
                    	throw new BillingServiceException("307");
                    }
					chkList.add(serviceType);
				}
				// Unlike the insert paths, no template key is written into the prices here, so
				// each price must already carry its couponTemplateKey when passed in.
				for(int j=0; j<priceListSize; j++) {
					price = priceList.get(j);
					sqlMapClient.insert("CouponCharge.insertCouponTemplatePrice", price);
				}
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			flag = true;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * Adds templates to existing payment systems: each template is inserted as given, so its psKey
	 * must already be set, and its prices get the generated template key. An empty list commits
	 * nothing and returns true; a null list fails with the uncoded exception.
	 */
	public boolean addCouponTemplate(List<CouponTemplate> couponTemplateList) throws BillingServiceException {
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			int ctListSize = couponTemplateList.size();
			CouponTemplate couponTemplate = null;
			for(int i=0; i<ctListSize; i++) {
				couponTemplate = couponTemplateList.get(i);
				Long ctKey = (Long)sqlMapClient.insert("CouponCharge.insertCouponTemplate", couponTemplate);
				List<CouponTemplatePrice> priceList = couponTemplate.getCouponTemplatePrices();
				if(priceList != null && priceList.size() >= 1) {
					int priceListSize = priceList.size();
					CouponTemplatePrice price = null;
					
					List<String> chkList = new ArrayList<String>();
					for(int j=0; j<priceListSize; j++) {
						price = priceList.get(j);
						String serviceType = price.getServiceType();
						if(chkList.contains(serviceType)) {
                        	throw new BillingServiceException("307");
                        }
						chkList.add(serviceType);
					}
					for(int j=0; j<priceListSize; j++) {
						price = priceList.get(j);
						price.setCouponTemplateKey(ctKey.intValue());
						sqlMapClient.insert("CouponCharge.insertCouponTemplatePrice", price);
					}
				}
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			flag = true;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * Sells a payment system to a prepaid user. It checks the user's payment type, loads the
	 * payment system, records the optional gateway log, registers a reissue schedule when the
	 * product reissues, writes one billing log for the total, and issues one user coupon per
	 * template with copies of its prices and a billing-log coupon line. With autoCommit on, all of
	 * this commits together or not at all.
	 */
	public boolean purchasePaymentSystem(String userKey, Integer psKey, boolean olderCouponExpired, DateType dateType, Integer issueDate, String regUser, PgPaymentLog pgLog) throws BillingServiceException {
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			String reissueDateType = null;
			Integer reissueDate = null;
			
			UserManager userMgr = new UserManager();
			// Both checks below throw the same code "308" and run before any write.
			String pmtKey = userMgr.getUserPaymentType(userKey);
			if(pmtKey == null) {
				// 유저 회원가입 정보 없음
				throw new BillingServiceException("308");
			}
			if(!pmtKey.equals("02")) {
				// 유저가 선불결제상품이 아님
				throw new BillingServiceException("308");
			}
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("psKey", psKey);
			
			List<CouponTemplateJoin> psList = sqlMapClient.queryForList("CouponCommon.getCouponTemplateJoin", paramMap);
			// No joined rows means an unknown payment system ("305"); the grouped result must then
			// hold exactly one payment system, otherwise "306".
			if(psList == null || psList.size() < 1) {
				throw new BillingServiceException("305");
			}
			List<PaymentSystem> paymentSystemList = sortPsCtCtr(psList);
			if(paymentSystemList == null || paymentSystemList.size() != 1) {
				throw new BillingServiceException("306");
			}
			PaymentSystem ps = paymentSystemList.get(0);
			
			Integer pgKey = null;
			// The gateway log is optional; when given, its generated key is stored as paymentKey
			// on every coupon issued below, otherwise those coupons get a null paymentKey.
			if(pgLog != null) {
				Long pgKeyLong = (Long)sqlMapClient.insert("CouponCharge.insertPgPaymentLog", pgLog);
				if(pgKeyLong != null) {
					pgKey = pgKeyLong.intValue();
				}
			}
			
			Long reissueKey = null;
			// getReissueYn() must be non-null here; only "Y" registers a schedule.
			if(ps.getReissueYn().equals("Y")) {
				UserReissueInfo reissue = new UserReissueInfo();
				reissue.setUserKey(userKey);
				reissue.setPsKey(psKey);
				// Caller values are used only when both dateType and issueDate are given;
				// otherwise both come from the payment system. The chosen pair is also kept in
				// reissueDateType and reissueDate for the coupon end dates.
				if(dateType != null && issueDate != null) {
					reissue.setDateType(dateType.getCode());
					reissue.setIssueDate(issueDate);
					reissueDateType = dateType.getCode();
					reissueDate = issueDate;
				} else {
					reissue.setDateType(ps.getDateType());
					reissue.setIssueDate(ps.getIssueDate());
					reissueDateType = ps.getDateType();
					reissueDate = ps.getIssueDate();
				}
				reissue.setUseYn("Y");
				reissue.setLastIssueDate(TimeUtil.getCurrentTimestamp());
				reissue.setRegUser(regUser);
				reissueKey = (Long)sqlMapClient.insert("CouponCharge.insertUserReissueInfo", reissue);
			} else {
				// Without a schedule reissueDate stays null; forcing false keeps getStartEndDate
				// on the term-based branch, which never reads reissueDate.
				olderCouponExpired = false;
			}
			
			List<CouponTemplate> couponList = ps.getCouponTemplates();
			int couponListSize = couponList.size();
			
			// Sums the template amounts for the billing log header: templates of 10000 and 5000
			// give allAmount 15000.0.
			Double allAmount = 0.0;
			CouponTemplate coupon = null;
			for(int i=0; i<couponListSize; i++) {
				coupon = couponList.get(i);
				allAmount += coupon.getUseAmount();
			}
			
			// Billing log type "21" with one request; its generated key links every coupon line
			// written in the loop below, and a null key raises "206" before any coupon is issued.
			BillingLog billingLog = new BillingLog();
			billingLog.setUserKey(userKey);
			billingLog.setBillingLogType("21");
			billingLog.setContentType("01");
			billingLog.setAllReqCount(1);
			billingLog.setAllAmount(allAmount);
			billingLog.setRegUser(regUser);
			Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog);
			if(billingLogKey == null) {
				throw new BillingServiceException("206");
			}
			
			CouponTemplatePrice price = null;
			// One coupon per template, in the order sortPsCtCtr built them.
			for(int i=0; i<couponListSize; i++) {
				coupon = couponList.get(i);
				UserCoupon userCoupon = new UserCoupon();
				userCoupon.setUserKey(userKey);
				userCoupon.setPsKey(coupon.getPsKey());
				userCoupon.setCouponTemplateKey(coupon.getCouponTemplateKey());
				userCoupon.setCouponName(coupon.getCouponName());
				userCoupon.setCouponDescription(coupon.getCouponDescription());
				userCoupon.setCouponType(coupon.getCouponType());
				userCoupon.setUnlimitedYn(coupon.getUnlimitedYn());
				userCoupon.setPriceType(coupon.getPriceType());
				// A new coupon starts with nothing used: useAmount 0.0 and maxAmount equal to the
				// template's amount.
				userCoupon.setUseAmount(0.0);
				userCoupon.setMaxAmount(coupon.getUseAmount());
				userCoupon.setPriorityOrderUse(coupon.getPriorityOrderUse());
				userCoupon.setPriorityOrderRefund(coupon.getPriorityOrderRefund());
				// A null confirmation flag on the payment system makes the coupon "Y".
				if(ps.getUseConfirmYn() == null) {
					userCoupon.setUseConfirmYn("Y");
				} else {
					userCoupon.setUseConfirmYn(ps.getUseConfirmYn());
				}
				
				// Start is today at 00:00, or the current minute for term type "03"; the end
				// depends on olderCouponExpired and is worked out in getStartEndDate.
				userCoupon.setUseStartDate(getStartEndDate(olderCouponExpired, reissueDateType, reissueDate, coupon.getUseTermType(), coupon.getUseTerm(), 0));
				userCoupon.setUseEndDate(getStartEndDate(olderCouponExpired, reissueDateType, reissueDate, coupon.getUseTermType(), coupon.getUseTerm(), 1));
				userCoupon.setPaymentKey(pgKey);
				userCoupon.setReissueCouponYn(ps.getReissueYn());
				userCoupon.setUseYn(coupon.getUseYn());
				userCoupon.setRegUser(regUser);
				
				// The generated coupon key ties the copied prices and the billing-log coupon line
				// to this coupon.
				Long couponKey = (Long)sqlMapClient.insert("CouponCharge.insertUserCoupon", userCoupon);
				
				List<CouponTemplatePrice> priceList = coupon.getCouponTemplatePrices();
				
				// Prices are copied one to one with no duplicate check; a null list issues the
				// coupon without prices.
				if(priceList != null) {
					int priceListSize = priceList.size();
					for(int j=0; j<priceListSize; j++) {
						price = priceList.get(j);
						UserCouponPrice couponPrice = new UserCouponPrice();
						couponPrice.setUserCouponKey(couponKey);
						couponPrice.setServiceType(price.getServiceType());
						couponPrice.setPriceType(price.getPriceType());
						couponPrice.setPrice(price.getPrice());
						couponPrice.setUseYn(price.getUseYn());
						couponPrice.setRegUser(regUser);
						
						sqlMapClient.insert("CouponCharge.insertUserCouponPrice", couponPrice);
					}
				}
				
				BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
				billingLogUserCoupon.setUserCouponKey(couponKey);
				billingLogUserCoupon.setBillingLogSeq(billingLogKey);
				billingLogUserCoupon.setPaymentType("02");
				billingLogUserCoupon.setCouponType(coupon.getCouponType());
				billingLogUserCoupon.setPriceType(coupon.getPriceType());
				billingLogUserCoupon.setReqCount(1D);
				// Amount and afterAmount both record the full template amount issued.
				billingLogUserCoupon.setAmount(coupon.getUseAmount());
				billingLogUserCoupon.setAfterAmount(coupon.getUseAmount());
				
				// The coupon line is inserted through update() so its affected-row count can be
				// checked; fewer than one row raises "207" and, with autoCommit on, discards every
				// coupon already issued in this call.
				int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
				
				if(insertCnt < 1) {
					throw new BillingServiceException("207");
				}
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			flag = true;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * Lists every coupon of the user for the given action, grouped with its prices by
	 * sortCouponPrice, with no date or use filter. A null actionType fails on getCode and is
	 * reported as the uncoded exception.
	 */
	public List<UserCoupon> selectAllMyCouponList(String userKey, ActionType actionType) throws BillingServiceException {
		List<UserCoupon> userCouponList = null;
		
		try {

			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("userKey", userKey);
			paramMap.put("actionType", actionType.getCode());
			
			List<UserCouponJoinPrice> couponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
			userCouponList = sortCouponPrice(couponList);
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}
		
		return userCouponList;
	}
	
	public List<UserCoupon> selectPossibleMyCouponList(String userKey, ActionType actionType) throws BillingServiceException {
		List<UserCoupon> userCouponList = null;
		
		try {
			// The current time is passed under both the start and end keys, with the confirm,
			// usable and use flags set to "Y"; how they narrow the rows is defined by the mapped
			// statement.
			Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("userKey", userKey);
			paramMap.put("actionType", actionType.getCode());
			paramMap.put("useStartDate", currentTimestamp);
			paramMap.put("useEndDate", currentTimestamp);
			paramMap.put("useConfirmYn", "Y");
			paramMap.put("usable", "Y");
			paramMap.put("useYn", "Y");
			
			List<UserCouponJoinPrice> couponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
			userCouponList = sortCouponPrice(couponList);
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}
		
		return userCouponList;
	}
	
	/**
	 * Changes a coupon's limit. The coupon must exist for this user ("309"), the shared
	 * updateMyCouponAmount statement receives unlimitedYn and maxAmount, and a type "27" billing
	 * log records the old maximum as amount and the new one as afterAmount. Example: raising 10000
	 * to 30000 logs amount 10000.0 and afterAmount 30000.0.
	 */
	public boolean updateCouponMaxAmount(String userKey, Long userCouponKey, String unlimitedYn, Long maxAmount, String updateUser) throws BillingServiceException {
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("userKey", userKey);
			paramMap.put("userCouponKey", userCouponKey);
			
			// The coupon is read before the update so the log can record its previous maxAmount,
			// couponType and priceType.
			UserCoupon userCoupon = (UserCoupon)sqlMapClient.queryForObject("CouponCommon.getUserCoupon", paramMap);
			if(userCoupon == null) {
				throw new BillingServiceException("309");
			}
			
			// The lookup map is reused, so the update receives userKey and userCouponKey plus the
			// new values.
			paramMap.put("unlimitedYn", unlimitedYn);
			paramMap.put("maxAmount", maxAmount);
			paramMap.put("updateUser", updateUser);
			
			int updateCnt = sqlMapClient.update("CouponCharge.updateMyCouponAmount", paramMap);
			
			// No row changed raises "703"; the log entries are written only after the update
			// succeeded.
			if(updateCnt < 1) {
				throw new BillingServiceException("703");
			}
			
			BillingLog billingLog = new BillingLog();
			billingLog.setUserKey(userKey);
			billingLog.setBillingLogType("27");
			billingLog.setContentType("01");
			billingLog.setAllReqCount(1);
			billingLog.setAllAmount(Double.valueOf(maxAmount));
			billingLog.setRegUser(updateUser);
			
			Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog);
			
			if(billingLogKey == null) {
				throw new BillingServiceException("206");
			}
			
			BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
			billingLogUserCoupon.setBillingLogSeq(billingLogKey);
			billingLogUserCoupon.setUserCouponKey(userCouponKey);
			billingLogUserCoupon.setPaymentType("02");
			billingLogUserCoupon.setCouponType(userCoupon.getCouponType());
			billingLogUserCoupon.setPriceType(userCoupon.getPriceType());
			billingLogUserCoupon.setReqCount(1D);
			billingLogUserCoupon.setAmount(userCoupon.getMaxAmount());
			billingLogUserCoupon.setAfterAmount(Double.valueOf(maxAmount));
			
			int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
			
			if(insertCnt < 1) {
				throw new BillingServiceException("207");
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			flag = true;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * Sets a coupon's used amount through the same updateMyCouponAmount statement, this time with
	 * useAmount and no maxAmount; zero rows raises "718". The type "29" log records the previous
	 * useAmount as amount and the new one as afterAmount, so 2000 rising to 3500 logs 2000.0 then
	 * 3500.0.
	 */
	public boolean updateCouponUseAmount(String userKey, Long userCouponKey, Long useAmount, String updateUser) throws BillingServiceException {
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("userKey", userKey);
			paramMap.put("userCouponKey", userCouponKey);
			
			UserCoupon userCoupon = (UserCoupon)sqlMapClient.queryForObject("CouponCommon.getUserCoupon", paramMap);
			if(userCoupon == null) {
				throw new BillingServiceException("309");
			}
			
			paramMap.put("useAmount", useAmount);
			paramMap.put("updateUser", updateUser);
			
			int updateCnt = sqlMapClient.update("CouponCharge.updateMyCouponAmount", paramMap);
			
			if(updateCnt < 1) {
				throw new BillingServiceException("718");
			}
			
			BillingLog billingLog = new BillingLog();
			billingLog.setUserKey(userKey);
			billingLog.setBillingLogType("29");
			billingLog.setContentType("01");
			billingLog.setAllReqCount(1);
			billingLog.setAllAmount(Double.valueOf(useAmount));
			billingLog.setRegUser(updateUser);
			
			Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog);
			
			if(billingLogKey == null) {
				throw new BillingServiceException("206");
			}
			
			BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
			billingLogUserCoupon.setBillingLogSeq(billingLogKey);
			billingLogUserCoupon.setUserCouponKey(userCouponKey);
			billingLogUserCoupon.setPaymentType("02");
			billingLogUserCoupon.setCouponType(userCoupon.getCouponType());
			billingLogUserCoupon.setPriceType(userCoupon.getPriceType());
			billingLogUserCoupon.setReqCount(1D);
			billingLogUserCoupon.setAmount(userCoupon.getUseAmount());
			billingLogUserCoupon.setAfterAmount(Double.valueOf(useAmount));
			
			int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
			
			if(insertCnt < 1) {
				throw new BillingServiceException("207");
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			flag = true;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * Writes a whole UserCoupon through one statement with no lookup and no billing log; zero rows
	 * updated raises "720".
	 */
	public boolean updateUserCoupon(UserCoupon userCoupon) throws BillingServiceException {
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			int updateCnt = sqlMapClient.update("CouponCharge.updateUserCoupon", userCoupon);
			
			if(updateCnt < 1) {
				throw new BillingServiceException("720");
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			flag = true;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * Applies the setMaxUsedCoupon statement to one coupon of the user. The map with useYn "Y" and
	 * updateUser feeds both the lookup and the update, so both statements see the same keys. Type
	 * "22" is logged with the coupon's maxAmount as header amount, amount and afterAmount; zero
	 * rows updated raises "704".
	 */
	public boolean setMaxUsedCoupon(String userKey, Long userCouponKey, String updateUser) throws BillingServiceException {
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("userKey", userKey);
			paramMap.put("userCouponKey", userCouponKey);
			paramMap.put("useYn", "Y");
			paramMap.put("updateUser", updateUser);
			
			UserCoupon userCoupon = (UserCoupon)sqlMapClient.queryForObject("CouponCommon.getUserCoupon", paramMap);
			if(userCoupon == null) {
				throw new BillingServiceException("309");
			}
			
			int updateCnt = sqlMapClient.update("CouponCharge.setMaxUsedCoupon", paramMap);
			
			if(updateCnt < 1) {
				throw new BillingServiceException("704");
			}
			
			BillingLog billingLog = new BillingLog();
			billingLog.setUserKey(userKey);
			billingLog.setBillingLogType("22");
			billingLog.setContentType("01");
			billingLog.setAllReqCount(1);
			billingLog.setAllAmount(userCoupon.getMaxAmount());
			billingLog.setRegUser(updateUser);
			
			Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog);
			
			if(billingLogKey == null) {
				throw new BillingServiceException("206");
			}
			
			BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
			billingLogUserCoupon.setBillingLogSeq(billingLogKey);
			billingLogUserCoupon.setUserCouponKey(userCouponKey);
			billingLogUserCoupon.setPaymentType("02");
			billingLogUserCoupon.setCouponType(userCoupon.getCouponType());
			billingLogUserCoupon.setPriceType(userCoupon.getPriceType());
			billingLogUserCoupon.setReqCount(1D);
			billingLogUserCoupon.setAmount(userCoupon.getMaxAmount());
			billingLogUserCoupon.setAfterAmount(userCoupon.getMaxAmount());
			
			int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
			
			if(insertCnt < 1) {
				throw new BillingServiceException("207");
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			flag = true;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * Applies the discardCoupon statement to one coupon, looked up with useYn "Y" in the same map
	 * the update receives; zero rows raises "705". Type "23" is logged with the useAmount read
	 * before the update in the header, amount and afterAmount.
	 */
	public boolean discardCoupon(String userKey, Long userCouponKey, String updateUser) throws BillingServiceException {
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("userKey", userKey);
			paramMap.put("userCouponKey", userCouponKey);
			paramMap.put("updateUser", updateUser);
			paramMap.put("useYn", "Y");
			
			UserCoupon userCoupon = (UserCoupon)sqlMapClient.queryForObject("CouponCommon.getUserCoupon",paramMap);
			if(userCoupon == null) {
				throw new BillingServiceException("309");
			}
			
			int updateCnt = sqlMapClient.update("CouponCharge.discardCoupon", paramMap);
			
			if(updateCnt < 1) {
				throw new BillingServiceException("705");
			}
			
			BillingLog billingLog = new BillingLog();
			billingLog.setUserKey(userKey);
			billingLog.setBillingLogType("23");
			billingLog.setContentType("01");
			billingLog.setAllReqCount(1);
			billingLog.setAllAmount(userCoupon.getUseAmount());
			billingLog.setRegUser(updateUser);
			
			Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog);
			
			if(billingLogKey == null) {
				throw new BillingServiceException("206");
			}
			
			BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
			billingLogUserCoupon.setBillingLogSeq(billingLogKey);
			billingLogUserCoupon.setUserCouponKey(userCouponKey);
			billingLogUserCoupon.setPaymentType("02");
			billingLogUserCoupon.setCouponType(userCoupon.getCouponType());
			billingLogUserCoupon.setPriceType(userCoupon.getPriceType());
			billingLogUserCoupon.setReqCount(1D);
			billingLogUserCoupon.setAmount(userCoupon.getUseAmount());
			billingLogUserCoupon.setAfterAmount(userCoupon.getUseAmount());
			
			int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
			
			if(insertCnt < 1) {
				throw new BillingServiceException("207");
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			flag = true;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * Reverse of discardCoupon: the lookup and the cancelDiscardCoupon update receive useYn "N", a
	 * missed update raises "706", and type "24" is logged with the pre-update useAmount in all
	 * three amount fields.
	 */
	public boolean cancelDiscardCoupon(String userKey, Long userCouponKey, String updateUser) throws BillingServiceException {
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("userKey", userKey);
			paramMap.put("userCouponKey", userCouponKey);
			paramMap.put("updateUser", updateUser);
			paramMap.put("useYn", "N");
			
			UserCoupon userCoupon = (UserCoupon)sqlMapClient.queryForObject("CouponCommon.getUserCoupon", paramMap);
			if(userCoupon == null) {
				throw new BillingServiceException("309");
			}
			
			int updateCnt = sqlMapClient.update("CouponCharge.cancelDiscardCoupon", paramMap);
			
			if(updateCnt < 1) {
				throw new BillingServiceException("706");
			}
			
			BillingLog billingLog = new BillingLog();
			billingLog.setUserKey(userKey);
			billingLog.setBillingLogType("24");
			billingLog.setContentType("01");
			billingLog.setAllReqCount(1);
			billingLog.setAllAmount(userCoupon.getUseAmount());
			billingLog.setRegUser(updateUser);
			
			Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog);
			
			if(billingLogKey == null) {
				throw new BillingServiceException("206");
			}
			
			BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
			billingLogUserCoupon.setBillingLogSeq(billingLogKey);
			billingLogUserCoupon.setUserCouponKey(userCouponKey);
			billingLogUserCoupon.setPaymentType("02");
			billingLogUserCoupon.setCouponType(userCoupon.getCouponType());
			billingLogUserCoupon.setPriceType(userCoupon.getPriceType());
			billingLogUserCoupon.setReqCount(1D);
			billingLogUserCoupon.setAmount(userCoupon.getUseAmount());
			billingLogUserCoupon.setAfterAmount(userCoupon.getUseAmount());
			
			int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
			
			if(insertCnt < 1) {
				throw new BillingServiceException("207");
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			flag = true;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * Returns one user's reissue schedules exactly as the statement maps them, with no grouping.
	 */
	public List<UserReissueInfo> getUserReissueInfoList(String userKey) throws BillingServiceException {
		List<UserReissueInfo> userReissueInfoList = null;
		
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("userKey", userKey);
			
			userReissueInfoList = sqlMapClient.queryForList("CouponCommon.getUserReissueInfo", paramMap);
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}
		
		return userReissueInfoList;
	}
	
	/**
	 * Updates one reissue schedule row; zero rows raises "706", the same code cancelDiscardCoupon
	 * uses.
	 */
	public boolean updateUserReissueInfo(UserReissueInfo userReissueInfo) throws BillingServiceException {
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			int updateCnt = sqlMapClient.update("CouponCommon.updateUserReissueInfo", userReissueInfo);
			
			if(updateCnt < 1) {
				throw new BillingServiceException("706");
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			flag = true;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * Issues the next period's coupons for every schedule that getReissueCoupon selects for the
	 * day or hour taken from issueDate, and returns how many were issued, 0 when none match. Each
	 * issued coupon gets prices copied by insertReissueCouponPrice, a type "31" billing log with
	 * its coupon line, and its schedule's lastIssueDate set to the new period start.
	 */
	public int reissueCoupon(Timestamp issueDate, String dateType, String updateUser) throws BillingServiceException {
		int reissueCouponSize = 0;
		
		try {
			
			// "01" reissues by day of month, otherwise by hour of day
			int date = 0;
			// issueDate only supplies the day or hour; the period bounds are built from the
			// current clock. Example: issueDate on the 5th at 09:00 gives date 5 for dateType "01"
			// and date 9 for any other type.
			Calendar c = Calendar.getInstance(Locale.KOREA);
			c.setTimeInMillis(issueDate.getTime());
			int day = c.get(Calendar.DATE);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			if(dateType.equals("01")) {
				date = day;
			} else {
				date = hour;
			}
			
			// The period start also goes to the query as lastIssueDate and is later stamped on
			// each processed schedule.
			Timestamp useStartDate = getReissueCouponStartEndDate(dateType, date, 0);
			Timestamp useEndDate = getReissueCouponStartEndDate(dateType, date, 1);
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("issueDate", date);
			paramMap.put("dateType", dateType);
			paramMap.put("lastIssueDate", useStartDate);
			
			// The transaction opens after the date math, so only database work runs inside it.
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			List<ReissueCoupon> reissueCouponList = sqlMapClient.queryForList("CouponCharge.getReissueCoupon", paramMap);
			
			if(reissueCouponList != null && reissueCouponList.size() > 0) {
				int reissueCouponListSize = reissueCouponList.size();
				ReissueCoupon reissueCoupon = null;
				for(int i=0; i<reissueCouponListSize; i++) {
					reissueCoupon = reissueCouponList.get(i);
					reissueCoupon.setUseStartDate(useStartDate);
					reissueCoupon.setUseEndDate(useEndDate);
					reissueCoupon.setRegUser(updateUser);
					reissueCoupon.setUpdateUser(updateUser);
					reissueCoupon.setReissueCouponYn("Y");
					
					Long userCouponKey = (Long)sqlMapClient.insert("CouponCharge.insertReissueCoupon", reissueCoupon);
					// A null or negative generated key raises "998" and, with autoCommit on,
					// discards the whole run; otherwise the key is stored on the row so the price
					// copy and the log line use it.
					if(userCouponKey == null || userCouponKey < 0) {
						throw new BillingServiceException("998");
					}
					reissueCoupon.setUserCouponKey(userCouponKey);
					sqlMapClient.insert("CouponCharge.insertReissueCouponPrice", reissueCoupon);
					
					BillingLog billingLog = new BillingLog();
					billingLog.setUserKey(reissueCoupon.getUserKey());
					billingLog.setBillingLogType("31");
					billingLog.setContentType("01");
					billingLog.setContentCode(null);
					billingLog.setAllReqCount(1);
					// Header amount is the row's maxAmount; the coupon line below logs the row's
					// useAmount as amount and maxAmount as afterAmount.
					billingLog.setAllAmount(reissueCoupon.getMaxAmount());
					billingLog.setRegUser(updateUser);
					
					Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog);
					
					if(billingLogKey == null) {
						throw new BillingServiceException("206");
					}
					
					BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
					billingLogUserCoupon.setBillingLogSeq(billingLogKey);
					billingLogUserCoupon.setUserCouponKey(reissueCoupon.getUserCouponKey());
					billingLogUserCoupon.setPaymentType("02");
					billingLogUserCoupon.setCouponType(reissueCoupon.getCouponType());
					billingLogUserCoupon.setPriceType(reissueCoupon.getPriceType());
					billingLogUserCoupon.setReqCount(1D);
					billingLogUserCoupon.setAmount(reissueCoupon.getUseAmount());
					billingLogUserCoupon.setAfterAmount(reissueCoupon.getMaxAmount());
					
					int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
					
					if(insertCnt < 1) {
						throw new BillingServiceException("207");
					}
					
					// Stamping the schedule is the last step per coupon; with autoCommit on, a
					// failure on any coupon discards every coupon of this run, not only the
					// failing one.
					reissueCoupon.setLastIssueDate(useStartDate);
					sqlMapClient.update("CouponCharge.updateReissueInfo", reissueCoupon);
				}
				// Set only after the loop finished, so it equals the number of coupons issued.
				reissueCouponSize = reissueCouponListSize;
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return reissueCouponSize;
	}
	
	/**
	 * reissueCoupon으로 대체
	 */
	@Deprecated
	public boolean reissueCouponsMonth(int issueDate, String updateUser) throws BillingServiceException {
		// Bulk monthly reissue done in mapped statements: it selects due coupons, inserts their
		// copies with one statement, then writes billing logs, log coupon lines, log totals,
		// prices and coupon updates with set-based statements. No due coupon raises "310" instead
		// of returning false.
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("issueDate", issueDate);
			paramMap.put("lastIssueDate", TimeUtil.getCurrentTimestamp());
			paramMap.put("regUser", updateUser);
			paramMap.put("reissueCouponYn", "P");
			
			List<UserCoupon> couponList = sqlMapClient.queryForList("CouponCharge.getReissueCouponsMonth", paramMap);
			
			if(couponList == null || couponList.size() < 1) {
				throw new BillingServiceException("310");
			}
			
			int couponListSize = couponList.size();
			
			// The bulk insert must touch exactly as many rows as were selected, otherwise "501".
			int updateCnt = sqlMapClient.update("CouponCharge.insertReissueCouponsMonth", paramMap);
			
			if(couponListSize != updateCnt) {
				throw new BillingServiceException("501");
			}
			
			Map<String, Object> reissueParamMap = new HashMap<String, Object>();
			
			reissueParamMap.put("billingLogType", "31");
			reissueParamMap.put("contentType", "01");
			reissueParamMap.put("regUser", updateUser);
			reissueParamMap.put("reissueCouponYn", "P");
			reissueParamMap.put("paymentType", "02");
			
			// The follow-up statements receive no keys from the earlier steps, only the log type,
			// content type, user, payment type and the "P" marker.
			int insertReissueBillingLogCnt = sqlMapClient.update("CouponCharge.insertReissueBillingLog", reissueParamMap);
			
			int insertReissueBillingLogUserCouponCnt = sqlMapClient.update("CouponCharge.insertReissueBillingLogUserCoupon", reissueParamMap);
			
			int updateReissueBillingLog = sqlMapClient.update("CouponCharge.updateReissueBillingLogAllAmount", reissueParamMap);
			
			int updateReissueUserCouponPrice = sqlMapClient.update("CouponCharge.insertReissueUserCouponPrice", reissueParamMap);
			
			int updateReissueUserCoupon = sqlMapClient.update("CouponCharge.updateReissueUserCoupon", reissueParamMap);
			
			// Row counts go to standard output, not to the log4j logger.
			System.out.println("couponListSize:" + couponListSize);
			System.out.println("insertReissueBillingLogCnt:" + insertReissueBillingLogCnt);
			System.out.println("insertReissueBillingLogUserCouponCnt:" + insertReissueBillingLogUserCouponCnt);
			System.out.println("updateReissueBillingLog:" + updateReissueBillingLog);
			System.out.println("updateReissueUserCouponPrice:" + updateReissueUserCouponPrice);
			System.out.println("updateReissueUserCoupon:" + updateReissueUserCoupon);
			
			// The selected count must equal the billing-log, log-coupon, log-total and
			// coupon-update counts; any mismatch raises "502". Example: 40 selected coupons with
			// 39 log rows fails.
			if(couponListSize != insertReissueBillingLogCnt || couponListSize != insertReissueBillingLogUserCouponCnt 
					|| couponListSize != updateReissueBillingLog || couponListSize != updateReissueUserCoupon) {
				throw new BillingServiceException("502");
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			flag = true;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * reissueCoupon으로 대체
	 */
	@Deprecated
	public boolean reissueCouponsDay(int issueDate, String updateUser) throws BillingServiceException {
		
		// Daily form of reissueCouponsMonth using the day statements; besides those it differs
		// only in codes: "311" when nothing is due, "503" for a mismatched bulk insert and "504"
		// for mismatched follow-up counts.
		boolean flag = false;
		
		try {
			if(autoCommit) {
				sqlMapClient.startTransaction();
			}
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("issueDate", issueDate);
			paramMap.put("lastIssueDate", TimeUtil.getCurrentTimestamp());
			paramMap.put("regUser", updateUser);
			paramMap.put("reissueCouponYn", "P");
			
			List<UserCoupon> couponList = sqlMapClient.queryForList("CouponCharge.getReissueCouponsDay", paramMap);
			
			if(couponList == null || couponList.size() < 1) {
				throw new BillingServiceException("311");
			}
			
			int couponListSize = couponList.size();
			
			int updateCnt = sqlMapClient.update("CouponCharge.insertReissueCouponsDay", paramMap);
			
			if(couponListSize != updateCnt) {
				throw new BillingServiceException("503");
			}
			
			Map<String, Object> reissueParamMap = new HashMap<String, Object>();
			
			reissueParamMap.put("billingLogType", "31");
			reissueParamMap.put("contentType", "01");
			reissueParamMap.put("regUser", updateUser);
			reissueParamMap.put("reissueCouponYn", "P");
			reissueParamMap.put("paymentType", "02");
			
			int insertReissueBillingLogCnt = sqlMapClient.update("CouponCharge.insertReissueBillingLog", reissueParamMap);
			
			int insertReissueBillingLogUserCouponCnt = sqlMapClient.update("CouponCharge.insertReissueBillingLogUserCoupon", reissueParamMap);
			
			int updateReissueBillingLog = sqlMapClient.update("CouponCharge.updateReissueBillingLogAllAmount", reissueParamMap);
			
			int updateReissueUserCouponPrice = sqlMapClient.update("CouponCharge.insertReissueUserCouponPrice", reissueParamMap);
			
			int updateReissueUserCoupon = sqlMapClient.update("CouponCharge.updateReissueUserCoupon", reissueParamMap);
			
			System.out.println("couponListSize:" + couponListSize);
			System.out.println("insertReissueBillingLogCnt:" + insertReissueBillingLogCnt);
			System.out.println("insertReissueBillingLogUserCouponCnt:" + insertReissueBillingLogUserCouponCnt);
			System.out.println("updateReissueBillingLog:" + updateReissueBillingLog);
			System.out.println("updateReissueUserCouponPrice:" + updateReissueUserCouponPrice);
			System.out.println("updateReissueUserCoupon:" + updateReissueUserCoupon);
			
			if(couponListSize != insertReissueBillingLogCnt || couponListSize != insertReissueBillingLogUserCouponCnt 
					|| couponListSize != updateReissueBillingLog || couponListSize != updateReissueUserCoupon) {
				throw new BillingServiceException("504");
			}
			
			if(autoCommit) {
				sqlMapClient.commitTransaction();
			}
			
			flag = true;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		} catch(BillingServiceException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		} finally {
			try {
				if(autoCommit) {
					sqlMapClient.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	// Groups the joined rows into payment systems holding their coupon templates and prices.
	private List<PaymentSystem> sortPsCtCtr(List<CouponTemplateJoin> psList) throws BillingServiceException {
		List<PaymentSystem> paymentSystemList = null;
		// A null list fails here with NullPointerException; an empty list yields an empty result.
		int psListSize = psList.size();
		
		// Two LinkedHashMaps keyed by psKey and couponTemplateKey keep first-seen order, so rows
		// need not arrive sorted. ctMap is shared by all payment systems, so a template key is
		// folded once for the whole result. Example: rows (ps 1, ct 10, price a), (ps 1, ct 10,
		// price b), (ps 1, ct 11, no price) give one payment system whose template 10 holds two
		// prices and template 11 none.
		Map<Integer, PaymentSystem> psMap = new LinkedHashMap<Integer, PaymentSystem>();
		Map<Integer, CouponTemplate> ctMap = new LinkedHashMap<Integer, CouponTemplate>();
		
		for(int i=0; i<psListSize; i++) {
			CouponTemplateJoin allCtInfo = psList.get(i);
			// Known payment system: the row adds a price to a known template or starts a new
			// template.
			if(psMap.containsKey(allCtInfo.getPsKey())) {
				if(ctMap.containsKey(allCtInfo.getCouponTemplateKey())) {
					// Rows with a null priceSeq add no price.
					if(allCtInfo.getPriceSeq() != null) {
						CouponTemplatePrice ctp = new CouponTemplatePrice();
						ctp.setPriceSeq(allCtInfo.getPriceSeq());
						ctp.setCouponTemplateKey(allCtInfo.getCouponTemplateKey());
						ctp.setServiceType(allCtInfo.getServiceType());
						ctp.setPriceType(allCtInfo.getPriceType());
						ctp.setPrice(allCtInfo.getPrice());
						ctp.setUseYn(allCtInfo.getPriceUseYn());
						CouponTemplate coupon = ctMap.get(allCtInfo.getCouponTemplateKey());
						if(coupon == null) {
							throw new BillingServiceException("305");
						}
						coupon.addCouponTemplatePrices(ctp);
					}
				} else {
					// Template fields come from the coupon columns of the join (couponPriceType,
					// couponTemplateUseYn), price fields from the price columns (priceType,
					// priceUseYn).
					CouponTemplate ct = new CouponTemplate();
					ct.setCouponTemplateKey(allCtInfo.getCouponTemplateKey());
					ct.setPsKey(allCtInfo.getPsKey());
					ct.setCouponName(allCtInfo.getCouponName());
					ct.setCouponDescription(allCtInfo.getCouponDescription());
					ct.setCouponType(allCtInfo.getCouponType());
					ct.setUnlimitedYn(allCtInfo.getUnlimitedYn());
					ct.setUseAmount(allCtInfo.getUseAmount());
					ct.setPriceType(allCtInfo.getCouponPriceType());
					ct.setUseTermType(allCtInfo.getUseTermType());
					ct.setUseTerm(allCtInfo.getUseTerm());
					ct.setPriorityOrderUse(allCtInfo.getPriorityOrderUse());
					ct.setPriorityOrderRefund(allCtInfo.getPriorityOrderRefund());
					ct.setUseYn(allCtInfo.getCouponTemplateUseYn());
					if(allCtInfo.getPriceSeq() != null) {
						CouponTemplatePrice ctp = new CouponTemplatePrice();
						ctp.setPriceSeq(allCtInfo.getPriceSeq());
						ctp.setCouponTemplateKey(allCtInfo.getCouponTemplateKey());
						ctp.setServiceType(allCtInfo.getServiceType());
						ctp.setPriceType(allCtInfo.getPriceType());
						ctp.setPrice(allCtInfo.getPrice());
						ctp.setUseYn(allCtInfo.getPriceUseYn());
						ct.addCouponTemplatePrices(ctp);
					}
					ctMap.put(allCtInfo.getCouponTemplateKey(), ct);
					PaymentSystem ps = psMap.get(allCtInfo.getPsKey());
					if(ps == null) {
						throw new BillingServiceException("306");
					}
					ps.addCouponTemplates(ct);
				}
			} else {
				// First row of a payment system: it is built from this row, with its first
				// template and price when present; a null couponTemplateKey leaves it without
				// templates.
				PaymentSystem ps = new PaymentSystem();
				ps.setPsKey(allCtInfo.getPsKey());
				ps.setPsName(allCtInfo.getPsName());
				ps.setPsPrice(allCtInfo.getPsPrice());
				ps.setPsInstancePrice(allCtInfo.getPsInstancePrice());
				ps.setPsType(allCtInfo.getPsType());
				ps.setPsDescription(allCtInfo.getPsDescription());
				ps.setReissueYn(allCtInfo.getReissueYn());
				ps.setDateType(allCtInfo.getDateType());
				ps.setIssueDate(allCtInfo.getIssueDate());
				ps.setUserViewYn(allCtInfo.getUserViewYn());
				ps.setUseConfirmYn(allCtInfo.getUseConfirmYn());
				ps.setPsUseScope(allCtInfo.getPsUseScope());
				ps.setGroupId(allCtInfo.getGroupId());
				ps.setGroupName(allCtInfo.getGroupName());
				ps.setUseYn(allCtInfo.getPsUseYn());
				if(allCtInfo.getCouponTemplateKey() != null) {
					CouponTemplate ct = new CouponTemplate();
					ct.setCouponTemplateKey(allCtInfo.getCouponTemplateKey());
					ct.setPsKey(allCtInfo.getPsKey());
					ct.setCouponName(allCtInfo.getCouponName());
					ct.setCouponDescription(allCtInfo.getCouponDescription());
					ct.setCouponType(allCtInfo.getCouponType());
					ct.setUnlimitedYn(allCtInfo.getUnlimitedYn());
					ct.setUseAmount(allCtInfo.getUseAmount());
					ct.setPriceType(allCtInfo.getCouponPriceType());
					ct.setUseTermType(allCtInfo.getUseTermType());
					ct.setUseTerm(allCtInfo.getUseTerm());
					ct.setPriorityOrderUse(allCtInfo.getPriorityOrderUse());
					ct.setPriorityOrderRefund(allCtInfo.getPriorityOrderRefund());
					ct.setUseYn(allCtInfo.getCouponTemplateUseYn());
					
					if(allCtInfo.getPriceSeq() != null) {
						CouponTemplatePrice ctp = new CouponTemplatePrice();
						ctp.setPriceSeq(allCtInfo.getPriceSeq());
						ctp.setCouponTemplateKey(allCtInfo.getCouponTemplateKey());
						ctp.setServiceType(allCtInfo.getServiceType());
						ctp.setPriceType(allCtInfo.getPriceType());
						ctp.setPrice(allCtInfo.getPrice());
						ctp.setUseYn(allCtInfo.getPriceUseYn());
						ct.addCouponTemplatePrices(ctp);
					}
					
					ps.addCouponTemplates(ct);
					ctMap.put(allCtInfo.getCouponTemplateKey(), ct);
				}
				psMap.put(allCtInfo.getPsKey(), ps);
			}
		}
		
		// Copies the map values out in insertion order.
		paymentSystemList = new ArrayList<PaymentSystem>();
		Iterator<Integer> psIterator = psMap.keySet().iterator();
		while(psIterator.hasNext()) {
			Integer key = psIterator.next();
			paymentSystemList.add(psMap.get(key));
		}
		return paymentSystemList;
	}
	
	// Groups the joined rows into user coupons holding their prices.
	private List<UserCoupon> sortCouponPrice(List<UserCouponJoinPrice> couponPriceList) throws BillingServiceException {
		// Same folding as sortPsCtCtr one level down: coupons keyed by userCouponKey in first-seen
		// order, each gaining one price per row with a non-null priceSeq. Each price takes
		// priceType, useYn, regDate and regUser from the same joined columns that fill the coupon.
		List<UserCoupon> userCouponList = null;
		int psListSize = couponPriceList.size();
		Map<Long, UserCoupon> couponMap = new LinkedHashMap<Long, UserCoupon>();
		for(int i=0; i<psListSize; i++) {
			UserCouponJoinPrice couponJoinInfo = couponPriceList.get(i);
			if(couponMap.containsKey(couponJoinInfo.getUserCouponKey())) {
				UserCoupon userCoupon = couponMap.get(couponJoinInfo.getUserCouponKey());
				if(userCoupon == null) {
					throw new BillingServiceException("305");
				}
				if(couponJoinInfo.getPriceSeq() != null) {
					UserCouponPrice price = new UserCouponPrice();
					price.setPriceSeq(couponJoinInfo.getPriceSeq());
					price.setUserCouponKey(couponJoinInfo.getUserCouponKey());
					price.setServiceType(couponJoinInfo.getServiceType());
					price.setPriceType(couponJoinInfo.getPriceType());
					price.setPrice(couponJoinInfo.getPrice());
					price.setUseYn(couponJoinInfo.getUseYn());
					price.setRegDate(couponJoinInfo.getRegDate());
					price.setRegUser(couponJoinInfo.getRegUser());
					
					userCoupon.addUserCouponPrices(price);
				}
			} else {
				UserCoupon userCoupon = new UserCoupon();
				userCoupon.setUserCouponKey(couponJoinInfo.getUserCouponKey());
				userCoupon.setUserKey(couponJoinInfo.getUserKey());
				userCoupon.setPsKey(couponJoinInfo.getPsKey());
				userCoupon.setCouponTemplateKey(couponJoinInfo.getCouponTemplateKey());
				userCoupon.setCouponName(couponJoinInfo.getCouponName());
				userCoupon.setCouponDescription(couponJoinInfo.getCouponDescription());
				userCoupon.setCouponType(couponJoinInfo.getCouponType());
				userCoupon.setUnlimitedYn(couponJoinInfo.getUnlimitedYn());
				userCoupon.setPriceType(couponJoinInfo.getPriceType());
				userCoupon.setUseAmount(couponJoinInfo.getUseAmount());
				userCoupon.setMaxAmount(couponJoinInfo.getMaxAmount());
				userCoupon.setPriorityOrderUse(couponJoinInfo.getPriorityOrderUse());
				userCoupon.setPriorityOrderRefund(couponJoinInfo.getPriorityOrderRefund());
				userCoupon.setUseConfirmYn(couponJoinInfo.getUseConfirmYn());
				userCoupon.setUseStartDate(couponJoinInfo.getUseStartDate());
				userCoupon.setUseEndDate(couponJoinInfo.getUseEndDate());
				userCoupon.setPaymentKey(couponJoinInfo.getPaymentKey());
				userCoupon.setReissueCouponYn(couponJoinInfo.getReissueCouponYn());
				userCoupon.setUseYn(couponJoinInfo.getUseYn());
				userCoupon.setRegDate(couponJoinInfo.getRegDate());
				userCoupon.setRegUser(couponJoinInfo.getRegUser());
				userCoupon.setUpdateDate(couponJoinInfo.getUpdateDate());
				userCoupon.setUpdateUser(couponJoinInfo.getUpdateUser());
				
				if(couponJoinInfo.getPriceSeq() != null) {
					UserCouponPrice price = new UserCouponPrice();
					price.setPriceSeq(couponJoinInfo.getPriceSeq());
					price.setUserCouponKey(couponJoinInfo.getUserCouponKey());
					price.setServiceType(couponJoinInfo.getServiceType());
					price.setPriceType(couponJoinInfo.getPriceType());
					price.setPrice(couponJoinInfo.getPrice());
					price.setUseYn(couponJoinInfo.getUseYn());
					price.setRegDate(couponJoinInfo.getRegDate());
					price.setRegUser(couponJoinInfo.getRegUser());
					userCoupon.addUserCouponPrices(price);
				}
				couponMap.put(userCoupon.getUserCouponKey(), userCoupon);
			}
		}
		
		userCouponList = new ArrayList<UserCoupon>();
		Iterator<Long> psIterator = couponMap.keySet().iterator();
		while(psIterator.hasNext()) {
			Long key = psIterator.next();
			userCouponList.add(couponMap.get(key));
		}
		return userCouponList;
	}
	
	// mode : 0 -> start, 1 -> end
	private Timestamp getStartEndDate(boolean olderCouponExpired, String reissueDateType, Integer reissueDate, String useTermType, Integer useTerm, int mode) {
		Timestamp returnTimestamp = null;
		// Works from the current clock. A null reissueDateType defaults to "01" and a null
		// useTermType to "02".
		Calendar calendar = Calendar.getInstance(Locale.KOREA);
		if(reissueDateType == null) {
			reissueDateType = "01";
		}
		if(useTermType == null) {
			useTermType = "02";
		}
		// Start is today at 00:00:00.000, except term type "03", which keeps the current hour and
		// minute; at 14:37:22 that gives 00:00:00.000 or 14:37:00.000.
		if(mode == 0) {
			if(!useTermType.equals("03")) {
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
			}
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			returnTimestamp = new Timestamp(calendar.getTimeInMillis());
		} else {
			// End aligned to the schedule: the last instant before the next reissue point, so
			// reissueDate must be non-null on this branch.
			if(olderCouponExpired) {
				// Monthly: next month, day reissueDate, minus one day, at 23:59:59.999. On March
				// 20 with reissueDate 5 that is April 4 23:59:59.999.
				if(reissueDateType.equals("01")) {
					calendar.add(Calendar.MONTH, 1);
					calendar.set(Calendar.DATE, reissueDate);
					calendar.add(Calendar.DATE, -1);
					calendar.set(Calendar.HOUR_OF_DAY, 23);
					calendar.set(Calendar.MINUTE, 59);
					calendar.set(Calendar.SECOND, 59);
					calendar.set(Calendar.MILLISECOND, 999);
				} else if(reissueDateType.equals("02")) {
					calendar.add(Calendar.DATE, 1);
					calendar.set(Calendar.HOUR_OF_DAY, reissueDate);
					calendar.add(Calendar.HOUR_OF_DAY, -1);
					calendar.set(Calendar.MINUTE, 59);
					calendar.set(Calendar.SECOND, 59);
					calendar.set(Calendar.MILLISECOND, 999);
				}
				// Any other reissueDateType leaves the current time unchanged, seconds included.
				returnTimestamp = new Timestamp(calendar.getTimeInMillis());
			} else {
				// Term-based end, so useTerm must be non-null. Type "01" adds useTerm months and
				// steps back a day: on March 20 with useTerm 3 the end is June 19 23:59:59.999.
				if(useTermType.equals("01")) {
					calendar.add(Calendar.MONTH, useTerm);
					calendar.add(Calendar.DATE, -1);
					calendar.set(Calendar.HOUR_OF_DAY, 23);
					calendar.set(Calendar.MINUTE, 59);
				} else if(useTermType.equals("02")) {
					calendar.add(Calendar.DATE, useTerm);
					calendar.set(Calendar.MINUTE, 59);
				} else if(useTermType.equals("03")) {
					calendar.add(Calendar.HOUR_OF_DAY, useTerm);
				}
				// Applied to every term type; an unknown type thus ends at the current minute.
				calendar.set(Calendar.SECOND, 59);
				calendar.set(Calendar.MILLISECOND, 999);
				
				returnTimestamp = new Timestamp(calendar.getTimeInMillis());
			}
		}
		return returnTimestamp;
	}
	
	// mode : 0 -> start, 1 -> end
	private Timestamp getReissueCouponStartEndDate(String dateType, int date, int mode) {
		// Builds the current reissue period from the current clock; a null dateType defaults to
		// "02" here, unlike the "01" default in getStartEndDate.
		Calendar calendar = Calendar.getInstance(Locale.KOREA);
		
		if(dateType == null) {
			dateType = "02";
		}
		
		if(mode == 0) {
			// Monthly start: day date of the current month at 00:00:00.000.
			if(dateType.equals("01")) {
				calendar.set(Calendar.DATE, date);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
			} else if(dateType.equals("02")) {
				// Hourly start: hour date of today at :00:00.000.
				calendar.set(Calendar.HOUR_OF_DAY, date);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
			}
		} else {
			// Monthly end: next month, day date-1, at 23:59:59.999. With date 15 in March the end
			// is April 14; date 1 sets day 0, which the lenient Calendar reads as the last day of
			// the previous month, March 31.
			if(dateType.equals("01")) {
				calendar.add(Calendar.MONTH, 1);
				calendar.set(Calendar.DATE, date-1);
				calendar.set(Calendar.HOUR_OF_DAY, 23);
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				calendar.set(Calendar.MILLISECOND, 999);
			} else if(dateType.equals("02")) {
				// Hourly end: tomorrow at hour date-1, :59:59.999. Date 9 gives tomorrow
				// 08:59:59.999; date 0 gives hour -1, which rolls back to today 23:59:59.999.
				calendar.add(Calendar.DATE, 1);
				calendar.set(Calendar.HOUR_OF_DAY, date-1);
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				calendar.set(Calendar.MILLISECOND, 999);
			}
		}
		
		// Any other dateType returns the current instant for both modes.
		return new Timestamp(calendar.getTimeInMillis());
	}

	/**
	 * Opens a transaction on the shared client for callers that turned autoCommit off; failure
	 * raises "103", and a null client makes it do nothing.
	 */
	public void startTran() throws BillingServiceException {
		if(sqlMapClient != null) {
			try {
				sqlMapClient.startTransaction();
			} catch(SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("103");
			}
		}
	}

	/**
	 * Ends the caller's transaction, discarding its work unless commitTran ran first; failure
	 * raises "104".
	 */
	public void endTran() throws BillingServiceException {
		if(sqlMapClient != null) {
			try {
				sqlMapClient.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("104");
			}
		}
	}

	/**
	 * Commits the caller's transaction; endTran must still follow to release it. Failure raises
	 * "104", the same code as endTran.
	 */
	public void commitTran() throws BillingServiceException {
		if(sqlMapClient != null) {
			try {
				sqlMapClient.commitTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("104");
			}
		}
	}

	/**
	 * Set false before a group of calls the caller wraps in startTran, commitTran and endTran, and
	 * back to true if later calls should manage their own transactions.
	 */
	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public boolean getAutoCommit() {
		return autoCommit;
	}
}
