/*
 * Reads and writes postbill group rows, client rows and their price rows through named iBATIS
 * statements, and records billing log rows, each with one attached log-coupon row, when client
 * rows are joined, reconciled, expired, reset or given a new reset amount. Every write method
 * follows one frame: with autoCommit true it starts a transaction, throws a coded
 * BillingServiceException as soon as a statement touches no row, commits at the end, and ends the
 * transaction in finally, which rolls back anything uncommitted. With autoCommit false, the caller
 * brackets several calls with startTran, commitTran and endTran on the same sqlMapClient instead.
 * The two update methods reconcile stored rows against a new list by service type, sorting them
 * into update, insert and delete lists before writing anything.
 */
package net.sylelin.emmabridge.billing.service.charge.dao;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.domain.log.BillingLog;
import net.sylelin.emmabridge.billing.domain.log.BillingLogUserCoupon;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientInfo;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientPrice;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillGroupInfo;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillGroupPrice;
import net.sylelin.emmabridge.billing.domain.user.BillingUser;
import net.sylelin.emmabridge.billing.ibatis.SqlMapFactory;
import net.sylelin.emmabridge.billing.service.common.CommonDAO;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;
import net.sylelin.emmabridge.billing.service.user.UserManager;

import org.apache.log4j.Logger;

public class PostbillChargeDAO implements CommonDAO {
	
	/**
	 * Only the constructor writes to this logger; every other method prints stack traces instead.
	 */
	private static Logger log = Logger.getLogger(PostbillChargeDAO.class);
	/**
	 * One mapper shared by every method of this instance; it stays null if the factory call in the
	 * constructor fails, and then the three transaction helpers do nothing.
	 */
	private SqlMapClient sqlMapClient = null;
	
	/**
	 * When true, each write method owns its transaction; when set false through setAutoCommit,
	 * several calls join one transaction the caller opens with startTran, commits with commitTran
	 * and finishes with endTran.
	 */
	private boolean autoCommit = true;
	
	/**
	 * A factory failure is only logged, so construction still succeeds and leaves the mapper null.
	 */
	public PostbillChargeDAO() {
		try {
			sqlMapClient = SqlMapFactory.getSqlMapper();
		}catch(Exception e ) { 
			log.error(e.getMessage());
		}
	}
	
	
	/**
	 * Inserts every group info row first and then every price row. A row count below 1 throws
	 * "505" for an info row and "506" for a price row, and ending the transaction without the
	 * commit rolls back the rows already inserted. Returns true whenever it returns at all, since
	 * every failure leaves as an exception. A null list fails with a NullPointerException that the
	 * generic catch turns into a code-less BillingServiceException.
	 */
	public boolean insertPostbillGroupInfoList(List<PostbillGroupInfo> groupInfoList, List<PostbillGroupPrice> groupPriceList) throws BillingServiceException {
		boolean flag = false;
		try {
			// With autoCommit false this call writes inside whatever transaction the caller opened
			// through startTran, and the caller decides whether to commit.
			if (autoCommit) sqlMapClient.startTransaction();
			
			int listSize = groupInfoList.size();
			
			for(int i=0;i<listSize;i++) {
				PostbillGroupInfo groupInfo = groupInfoList.get(i);
				
				int groupInfoInsertSize = sqlMapClient.update("PostbillCharge.insertPostbillGroupInfo",groupInfo);
				if (groupInfoInsertSize < 1) {
					throw new BillingServiceException("505");
				}
			}
			
			// Price rows go in only after every info row succeeded, so under autoCommit both sets
			// commit or roll back together.
			int priceListSize = groupPriceList.size();
			for (int i=0;i<priceListSize;i++) {
				PostbillGroupPrice price = groupPriceList.get(i);
				
				int groupPriceInsertSize = sqlMapClient.update("PostbillCharge.insertPostbillGroupPrice",price);
				if (groupPriceInsertSize < 1) {
					throw new BillingServiceException("506");
				}
			}
			
			if (autoCommit) sqlMapClient.commitTransaction();
			flag = true;
		}catch(SQLException e) {
			e.printStackTrace();
			// Database errors are reported as code "101"; a BillingServiceException thrown inside
			// the try passes the next catch unchanged and keeps its own code.
			throw new BillingServiceException("101");
		}catch (BillingServiceException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}finally {
			try {
				// Runs on success and failure alike; if ending the transaction fails, "102" is
				// thrown from finally and replaces any exception already on its way out.
				if (autoCommit) sqlMapClient.endTransaction();
			}catch(SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		// Reached only after the commit step set the flag to true.
		return flag;
	}
	
	/**
	 * Reads a group's info rows and price rows with the same groupId parameter and returns them
	 * under the keys "groupInfo" and "groupPrice". No transaction is started here; a database
	 * error becomes code "101" and anything else a code-less BillingServiceException.
	 */
	public Map<String, Object> getPostbillGroupInfoList(String groupId) throws BillingServiceException {
		Map<String, Object> map = new HashMap<String, Object>();
	
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("groupId", groupId);
		
		try {
			List<PostbillGroupInfo> groupInfo = sqlMapClient.queryForList("PostbillCommon.getPostbillGroupInfo",paramMap);
			List<PostbillGroupPrice> groupPrice = sqlMapClient.queryForList("PostbillCommon.getPostbillGroupPrice",paramMap);
			
			map.put("groupInfo", groupInfo);
			map.put("groupPrice", groupPrice);
			
		}catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		}catch (Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}
		
		return map;
	}
	
	/**
	 * Replaces a group's stored rows with the given lists by reconciling them per service type.
	 * groupId only selects the stored rows; the new rows are written as they come. Writes run in
	 * the fixed order price update, price insert, price delete, info update, info insert, info
	 * delete, with codes "509" to "514" for a step that touches no row, and under autoCommit they
	 * all roll back together on any failure.
	 */
	public boolean updatePostbillGroupInfo(String groupId,List<PostbillGroupInfo> groupInfoList, List<PostbillGroupPrice> groupPriceList) throws BillingServiceException {
		boolean flag = false;
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("groupId", groupId);
		
		try {
			if (autoCommit) sqlMapClient.startTransaction();
			
			List<PostbillGroupInfo> updatePgiList = new ArrayList<PostbillGroupInfo>();
			List<PostbillGroupInfo> deletePgiList = new ArrayList<PostbillGroupInfo>();
			List<PostbillGroupInfo> insertPgiList = new ArrayList<PostbillGroupInfo>();
			
			List<PostbillGroupPrice> updatePgpList = new ArrayList<PostbillGroupPrice>();
			List<PostbillGroupPrice> deletePgpList = new ArrayList<PostbillGroupPrice>();
			List<PostbillGroupPrice> insertPgpList = new ArrayList<PostbillGroupPrice>();
			
			// Both stored lists are read inside the transaction before any write, so they reflect
			// the state this call starts from.
			List<PostbillGroupInfo> orgGroupInfoList = sqlMapClient.queryForList("PostbillCommon.getPostbillGroupInfo",paramMap);
			List<PostbillGroupPrice> orgGroupPriceList = sqlMapClient.queryForList("PostbillCommon.getPostbillGroupPrice",paramMap);
			
			// A null result counts as no stored rows, so every new row then becomes an insert.
			if (orgGroupInfoList == null) orgGroupInfoList = new ArrayList<PostbillGroupInfo>();
			if (orgGroupPriceList == null) orgGroupPriceList = new ArrayList<PostbillGroupPrice>();
			
			int orgGroupInfoListSize = orgGroupInfoList.size();
			int newGroupInfoListSize = groupInfoList.size();
			
			// every old row starts as a delete and every new row as an insert; matches are taken out below
			for(int i=0;i<orgGroupInfoListSize;i++) {
				deletePgiList.add(orgGroupInfoList.get(i));
			}
			
			for(int i=0;i<newGroupInfoListSize;i++) {
				insertPgiList.add(groupInfoList.get(i));
			}
			
			// Nested match on service type: a stored row and a new row with the same type are
			// taken out of the delete and insert lists, and the new row is queued for update only
			// if one of the seven compared settings differs. Example: stored types A and B, new
			// types B and C; from delete [A,B] and insert [B,C], the B match leaves delete [A] and
			// insert [C], and B is updated only if a setting changed.
			for(int i=0;i<orgGroupInfoListSize;i++) {
				PostbillGroupInfo oldPgi = orgGroupInfoList.get(i);
				
				for(int j=0;j<newGroupInfoListSize;j++) {
					PostbillGroupInfo newPgi = groupInfoList.get(j);
					
					// The new row's getters are dereferenced, so a null service type there throws
					// NullPointerException, which surfaces as a code-less BillingServiceException.
					if (newPgi.getServiceType().equals(oldPgi.getServiceType())) {
				
						// Only these seven fields decide an update; when all of them match, no
						// other field of the new row is written.
						if (!newPgi.getResetYn().equals(oldPgi.getResetYn())
								|| !newPgi.getDateType().equals(oldPgi.getDateType())
								|| !newPgi.getResetDate().equals(oldPgi.getResetDate())
								|| !newPgi.getPriceType().equals(oldPgi.getPriceType())
								|| !newPgi.getResetAmount().equals(oldPgi.getResetAmount())
								|| !newPgi.getExceedBlockYn().equals(oldPgi.getExceedBlockYn())
								|| !newPgi.getExceedAlarmYn().equals(oldPgi.getExceedAlarmYn())) {
							
							
							updatePgiList.add(newPgi);
							
						}
						
						
						// remove(Object) drops the first element equal to the argument, so if two
						// new rows share one stored row's service type, both leave the insert list
						// and each may be queued for update.
						deletePgiList.remove(oldPgi);
						insertPgiList.remove(newPgi);
					} 
				}
			}
			
			
			int orgGroupPriceListSize = orgGroupPriceList.size();
			int newGroupPriceListSize = groupPriceList.size();
			
			for(int i=0;i<orgGroupPriceListSize;i++) {
				deletePgpList.add(orgGroupPriceList.get(i));
			}
			
			for(int i=0;i<newGroupPriceListSize;i++) {
				insertPgpList.add(groupPriceList.get(i));
			}
			
			// Price rows are reconciled the same way by service type, comparing only price type,
			// price and use flag.
			for(int i=0;i<orgGroupPriceListSize;i++) {
				PostbillGroupPrice oldPgp = orgGroupPriceList.get(i);
				
				for(int j=0;j<newGroupPriceListSize;j++) {
					PostbillGroupPrice newPgp = groupPriceList.get(j);
					
					if (newPgp.getServiceType().equals(oldPgp.getServiceType())) {
				
						if (!newPgp.getPriceType().equals(oldPgp.getPriceType())
								|| !newPgp.getPrice().equals(oldPgp.getPrice())
								|| !newPgp.getUseYn().equals(oldPgp.getUseYn())) {
							
							updatePgpList.add(newPgp);
							
						}
						
						
						deletePgpList.remove(oldPgp);
						insertPgpList.remove(newPgp);
					} 
				}
			}
			
			int updatePgpListSize = updatePgpList.size();
			int insertPgpListSize = insertPgpList.size();
			int deletePgpListSize = deletePgpList.size();
			
			int updatePgiListSize = updatePgiList.size();
			int insertPgiListSize = insertPgiList.size();
			int deletePgiListSize = deletePgiList.size();
			
			
			// Console dump of each planned change before any write; it does not touch the
			// database.
			for(int i=0;i<updatePgpListSize;i++) {
				PostbillGroupPrice pgp = updatePgpList.get(i);
				
				System.out.println("---------- update pgp start --------------------");
				System.out.println("getGroupId:"+pgp.getGroupId());
				System.out.println("getServiceType:"+pgp.getServiceType());
				System.out.println("getPriceType:"+pgp.getPriceType());
				System.out.println("getPrice:"+pgp.getPrice());
				System.out.println("---------- update pgp end --------------------");
			}
			
			for(int i=0;i<insertPgpListSize;i++) {
				PostbillGroupPrice pgp = insertPgpList.get(i);
				
				System.out.println("---------- insert pgp start --------------------");
				System.out.println("getGroupId:"+pgp.getGroupId());
				System.out.println("getServiceType:"+pgp.getServiceType());
				System.out.println("getPriceType:"+pgp.getPriceType());
				System.out.println("getPrice:"+pgp.getPrice());
				System.out.println("---------- insert pgp end --------------------");
			}
			
			for(int i=0;i<deletePgpListSize;i++) {
				PostbillGroupPrice pgp = deletePgpList.get(i);
				
				System.out.println("---------- delete pgp start --------------------");
				System.out.println("getGroupId:"+pgp.getGroupId());
				System.out.println("getServiceType:"+pgp.getServiceType());
				System.out.println("getPriceType:"+pgp.getPriceType());
				System.out.println("getPrice:"+pgp.getPrice());
				System.out.println("---------- delete pgp end --------------------");
			}
			
			for(int i=0;i<updatePgiListSize;i++) {
				PostbillGroupInfo pgi = updatePgiList.get(i);
				
				System.out.println("---------- update pgi start --------------------");
				System.out.println("getGroupId:"+pgi.getGroupId());
				System.out.println("getServiceType:"+pgi.getServiceType());
				System.out.println("getPriceType:"+pgi.getPriceType());
				System.out.println("getExceedAlarmYn:"+pgi.getExceedAlarmYn());
				System.out.println("getExceedBlockYn:"+pgi.getExceedBlockYn());
				System.out.println("getDateType:"+pgi.getDateType());
				System.out.println("getResetDate:"+pgi.getResetDate());
				System.out.println("getResetAmount:"+pgi.getResetAmount());
				System.out.println("---------- update pgp end --------------------");
			}
			
			for(int i=0;i<insertPgiListSize;i++) {
				PostbillGroupInfo pgi = insertPgiList.get(i);
				
				System.out.println("---------- insert pgi start --------------------");
				System.out.println("getGroupId:"+pgi.getGroupId());
				System.out.println("getServiceType:"+pgi.getServiceType());
				System.out.println("getPriceType:"+pgi.getPriceType());
				System.out.println("getExceedAlarmYn:"+pgi.getExceedAlarmYn());
				System.out.println("getExceedBlockYn:"+pgi.getExceedBlockYn());
				System.out.println("getDateType:"+pgi.getDateType());
				System.out.println("getResetDate:"+pgi.getResetDate());
				System.out.println("getResetAmount:"+pgi.getResetAmount());
				System.out.println("---------- insert pgp end --------------------");
			}
			
			for(int i=0;i<deletePgiListSize;i++) {
				PostbillGroupInfo pgi = deletePgiList.get(i);
				
				System.out.println("---------- delete pgi start --------------------");
				System.out.println("getGroupId:"+pgi.getGroupId());
				System.out.println("getServiceType:"+pgi.getServiceType());
				System.out.println("getPriceType:"+pgi.getPriceType());
				System.out.println("getExceedAlarmYn:"+pgi.getExceedAlarmYn());
				System.out.println("getExceedBlockYn:"+pgi.getExceedBlockYn());
				System.out.println("getDateType:"+pgi.getDateType());
				System.out.println("getResetDate:"+pgi.getResetDate());
				System.out.println("getResetAmount:"+pgi.getResetAmount());
				System.out.println("---------- delete pgp end --------------------");
			}
			
			
			// Writes start here; a zero-row result throws and, under autoCommit, finally rolls
			// back everything this call wrote so far.
			for(int i=0;i<updatePgpListSize;i++) {
				PostbillGroupPrice pgp = updatePgpList.get(i);
				
				int cnt = sqlMapClient.update("PostbillCharge.updatePostbillGroupPrice",pgp);
				if (cnt < 1) {
					throw new BillingServiceException("509");
				}
			}
			
			
			for(int i=0;i<insertPgpListSize;i++) {
				PostbillGroupPrice pgp = insertPgpList.get(i);
				
				int cnt = sqlMapClient.update("PostbillCharge.insertPostbillGroupPrice",pgp);
				if (cnt < 1) {
					throw new BillingServiceException("510");
				}
			}
			
			// A stored price row queued for deletion that no longer matches any row yields zero
			// rows and fails the whole call with "511".
			for(int i=0;i<deletePgpListSize;i++) {
				PostbillGroupPrice pgp = deletePgpList.get(i);
				
				int cnt = sqlMapClient.delete("PostbillCharge.deletePostbillGroupPrice",pgp);
				if (cnt < 1) {
					throw new BillingServiceException("511");
				}
			}
			
			for(int i=0;i<updatePgiListSize;i++) {
				PostbillGroupInfo pgi = updatePgiList.get(i);
				
				int cnt = sqlMapClient.update("PostbillCharge.updatePostbillGroupInfo",pgi);
				if (cnt < 1) {
					throw new BillingServiceException("512");
				}
			}
			
			for(int i=0;i<insertPgiListSize;i++) {
				PostbillGroupInfo pgi = insertPgiList.get(i);
				
				int cnt = sqlMapClient.update("PostbillCharge.insertPostbillGroupInfo",pgi);
				if (cnt < 1) {
					throw new BillingServiceException("513");
				}
			}
			
			for(int i=0;i<deletePgiListSize;i++) {
				PostbillGroupInfo pgi = deletePgiList.get(i);
				
				int cnt = sqlMapClient.delete("PostbillCharge.deletePostbillGroupInfo",pgi);
				if (cnt < 1) {
					throw new BillingServiceException("514");
				}
			}
			
			
			
			if (autoCommit) sqlMapClient.commitTransaction();
			flag = true;
		}catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		}catch (BillingServiceException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}finally {
			try {
				// Unlike the other write methods, a failure to end the transaction is only printed
				// here, so the caller still gets the try block's result or exception.
				if (autoCommit) sqlMapClient.endTransaction();
			}catch(SQLException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	
	/**
	 * Looks up client info and price rows with one parameter map filled from nine fields of the
	 * probe object and passed to both queries. The map is built before the try, so a null probe
	 * throws a plain NullPointerException rather than a BillingServiceException.
	 */
	public Map<String, Object> getPostbillClientInfoList(PostbillClientInfo client) throws BillingServiceException {
		Map<String, Object> clientInfoMap = new HashMap<String, Object>();
		
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("userKey", client.getUserKey());
		paramMap.put("serviceType", client.getServiceType());
		paramMap.put("extServiceType", client.getExtServiceType());
		paramMap.put("priceType", client.getPriceType());
		paramMap.put("resetYn", client.getResetYn());
		paramMap.put("dateType", client.getDateType());
		paramMap.put("resetDate", client.getResetDate());
		paramMap.put("exceedBlockYn", client.getExceedBlockYn());
		paramMap.put("exceedAlarmYn", client.getExceedAlarmYn());
		
		try {
			List<PostbillClientInfo> clientInfo = sqlMapClient.queryForList("PostbillCommon.getPostbillClientInfo",paramMap);
			List<PostbillClientPrice> clientPrice = sqlMapClient.queryForList("PostbillCommon.getPostbillClientPrice",paramMap);
			
			clientInfoMap.put("clientInfo", clientInfo);
			clientInfoMap.put("clientPrice", clientPrice);
		}catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		}catch (Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}
		
		return clientInfoMap;
	}
	
	/**
	 * Registers a user's plan rows and price rows. All info rows must carry the first row's
	 * userKey, or "401" is thrown before anything is written, and the user must be found through
	 * UserManager, or "312". Each info row is then inserted with a type "25" billing log and one
	 * log-coupon row whose amount and after-amount are the row's reset amount. A null or empty
	 * info list skips all of this, commits nothing and returns false.
	 */
	public boolean joinPostbillClient(List<PostbillClientInfo> clientInfoList, List<PostbillClientPrice> clientPriceList) throws BillingServiceException {
		boolean flag = false;
		try {
			if (autoCommit) sqlMapClient.startTransaction();
			
			// Checked before anything else; an empty or null list falls through to the final
			// return of false.
			if (clientInfoList != null && clientInfoList.size() >= 1) {
				
				String userKey = clientInfoList.get(0).getUserKey();
				// Ends up holding the price type of the last info row, because the loop below
				// overwrites it on every pass; every price row is later stamped with that value.
				String priceType = null;
				
				int listSize = clientInfoList.size();
				
				for(int i=0;i<listSize;i++) {
					PostbillClientInfo clientInfo = clientInfoList.get(i);
					
					priceType = clientInfo.getPriceType ();
					
					// The first row's userKey is dereferenced, so a null key there throws
					// NullPointerException and ends as a code-less BillingServiceException.
					if (!userKey.equals(clientInfo.getUserKey())) {
						throw new BillingServiceException("401");
					}
				}
				
				UserManager userMgr = new UserManager();
				// The user check runs before the first insert, so a missing user leaves the
				// database untouched.
				BillingUser user = userMgr.getBillingUser(userKey, null, null, "Y");
				
				if (user == null) {
					throw new BillingServiceException("312");
				}
				
				// Each info row is inserted and logged before the next, so log rows follow the
				// list order.
				for(int i=0;i<listSize;i++) {
					PostbillClientInfo clientInfo = clientInfoList.get(i);
					
					int insertInfoCnt = sqlMapClient.update("PostbillCharge.insertPostbillClientInfo",clientInfo);
					if (insertInfoCnt < 1) {
						throw new BillingServiceException("507");
					}
					
					BillingLog billingLog = new BillingLog();
					billingLog.setUserKey(userKey);
					billingLog.setBillingLogType("25");
					billingLog.setContentType("01");
					billingLog.setContentCode(clientInfo.getServiceType());
					billingLog.setAllReqCount(1);
					billingLog.setAllAmount(toDouble(clientInfo.getResetAmount()));
					// Every log row in this call is attributed to the first info row's regUser.
					billingLog.setRegUser(clientInfoList.get(0).getRegUser());
								
					// The value returned by the insert is used as the log key; when it is null no
					// coupon row could be linked, so "206" is thrown, and otherwise the coupon row
					// below carries that key.
					Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog",billingLog);
					
					if (billingLogKey == null) { 
						throw new BillingServiceException("206");
					} else {
						BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
						billingLogUserCoupon.setBillingLogSeq(billingLogKey);
						billingLogUserCoupon.setUserCouponKey(new Long(0));
						billingLogUserCoupon.setPaymentType("01");
						billingLogUserCoupon.setCouponType("04");
						billingLogUserCoupon.setPriceType(clientInfo.getPriceType());
						billingLogUserCoupon.setReqCount(1.0);
						billingLogUserCoupon.setAmount(toDouble(clientInfo.getResetAmount()));
						billingLogUserCoupon.setAfterAmount(toDouble(clientInfo.getResetAmount()));
						
						int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon",billingLogUserCoupon);
						
						if (insertCnt < 1) {
							throw new BillingServiceException("207");
						}
					}
					
				}
				
				// A null or empty price list is allowed; then only info rows and their logs are
				// written.
				if (clientPriceList != null && clientPriceList.size() > 0) {
					int priceListSize = clientPriceList.size();
					for (int i=0;i<priceListSize;i++) {
						PostbillClientPrice price = clientPriceList.get(i);
						// Overwrites whatever price type the caller set on each price row.
						price.setPriceType( priceType);
						
						int insertPriceCnt = sqlMapClient.update("PostbillCharge.insertPostbillClientPrice",price);
						if (insertPriceCnt < 1) {
							throw new BillingServiceException("508");
						}
					}
				}
				
				// The commit sits inside the non-empty branch, so with no info rows nothing is
				// committed and finally just ends the empty transaction.
				if (autoCommit) sqlMapClient.commitTransaction();
				flag = true;
			}
		}catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		}catch (BillingServiceException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}finally {
			try {
				if (autoCommit) sqlMapClient.endTransaction();
			}catch(SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		
		return flag;
	}
	
	/**
	 * Reconciles a user's client and price rows against new lists like updatePostbillGroupInfo,
	 * and also builds billing logs: type "42" for a changed reset amount, "41" for each inserted
	 * client row and "43" for each deleted one. The logs are collected while planning and written
	 * only after all row writes succeed, each with its log-coupon rows linked to the new log key.
	 * The same "509" to "514" codes mark a write step that touches no row.
	 */
	public boolean updatePostbillClient(String userKey,List<PostbillClientInfo> newClientInfoList, List<PostbillClientPrice> newClientPriceList) throws BillingServiceException {
		boolean flag = false;
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("userKey", userKey);
		
		try {
			if (autoCommit) sqlMapClient.startTransaction();
			
			List<PostbillClientInfo> updatePgiList = new ArrayList<PostbillClientInfo>();
			List<PostbillClientInfo> deletePgiList = new ArrayList<PostbillClientInfo>();
			List<PostbillClientInfo> insertPgiList = new ArrayList<PostbillClientInfo>();
			
			List<PostbillClientPrice> updatePgpList = new ArrayList<PostbillClientPrice>();
			List<PostbillClientPrice> deletePgpList = new ArrayList<PostbillClientPrice>();
			List<PostbillClientPrice> insertPgpList = new ArrayList<PostbillClientPrice>();
			
			List<BillingLog> billingLogList = new ArrayList<BillingLog>();
			
			// Both stored lists are read for userKey inside the transaction, before any write.
			List<PostbillClientInfo> orgClientInfoList = sqlMapClient.queryForList("PostbillCommon.getPostbillClientInfo",paramMap);
			List<PostbillClientPrice> orgClientPriceList = sqlMapClient.queryForList("PostbillCommon.getPostbillClientPrice",paramMap);
			
			if (orgClientInfoList == null) orgClientInfoList = new ArrayList<PostbillClientInfo>();
			if (orgClientPriceList == null) orgClientPriceList = new ArrayList<PostbillClientPrice>();
			
			int orgClientInfoListSize = orgClientInfoList.size();
			int newClientInfoListSize = newClientInfoList.size();
			
			// every old row starts as a delete and every new row as an insert; matches are taken out below
			for(int i=0;i<orgClientInfoListSize;i++) {
				deletePgiList.add(orgClientInfoList.get(i));
			}
			
			for(int i=0;i<newClientInfoListSize;i++) {
				insertPgiList.add(newClientInfoList.get(i));
			}
			
			for(int i=0;i<orgClientInfoListSize;i++) {
				PostbillClientInfo oldPgi = orgClientInfoList.get(i);
				
				for(int j=0;j<newClientInfoListSize;j++) {
					PostbillClientInfo newPgi = newClientInfoList.get(j);
					
					// Matching is by service type only; a null service type on a new row throws
					// NullPointerException and ends as a code-less BillingServiceException.
					if (newPgi.getServiceType().equals(oldPgi.getServiceType())) {
				
						if (!newPgi.getResetYn().equals(oldPgi.getResetYn())
								|| !newPgi.getDateType().equals(oldPgi.getDateType())
								|| !newPgi.getResetDate().equals(oldPgi.getResetDate())
								|| !newPgi.getPriceType().equals(oldPgi.getPriceType())
								|| !newPgi.getResetAmount().equals(oldPgi.getResetAmount())
								|| !newPgi.getExceedBlockYn().equals(oldPgi.getExceedBlockYn())
								|| !newPgi.getExceedAlarmYn().equals(oldPgi.getExceedAlarmYn())) {
							
							
							updatePgiList.add(newPgi);
							
							// Only a reset-amount change produces a log; other setting changes
							// update the row without one. Example: stored reset amount 1000 and
							// new 1500 give a type "42" log with total 1500.0 and a coupon row
							// going from 1000.0 to 1500.0.
							if (!newPgi.getResetAmount().equals(oldPgi.getResetAmount())) {
								BillingLog billingLog = new BillingLog();
								billingLog.setUserKey(newPgi.getUserKey());
								billingLog.setBillingLogType("42");
								billingLog.setContentType("01");
								billingLog.setContentCode(newPgi.getServiceType());
								billingLog.setAllReqCount(1);
								billingLog.setAllAmount(toDouble(newPgi.getResetAmount()));
								billingLog.setRegUser(newPgi.getRegUser());
								
								BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
								billingLogUserCoupon.setUserCouponKey(new Long(0));
								billingLogUserCoupon.setPaymentType("01");
								billingLogUserCoupon.setCouponType("04");
								billingLogUserCoupon.setPriceType(newPgi.getPriceType());
								billingLogUserCoupon.setReqCount(1.0);
								billingLogUserCoupon.setAmount(toDouble(oldPgi.getResetAmount()));
								billingLogUserCoupon.setAfterAmount(toDouble(newPgi.getResetAmount()));
								
								// The coupon is attached to the log object rather than written
								// now, because its log key exists only after the log insert near
								// the end.
								billingLog.addBillingLogUserCoupons(billingLogUserCoupon);
								
								billingLogList.add(billingLog);
							}
						}
						
						
						deletePgiList.remove(oldPgi);
						insertPgiList.remove(newPgi);
					} 
				}
			}
			
			
			int orgClientPriceListSize = orgClientPriceList.size();
			int newClientPriceListSize = newClientPriceList.size();
			
			for(int i=0;i<orgClientPriceListSize;i++) {
				deletePgpList.add(orgClientPriceList.get(i));
			}
			
			for(int i=0;i<newClientPriceListSize;i++) {
				insertPgpList.add(newClientPriceList.get(i));
			}
			
			for(int i=0;i<orgClientPriceListSize;i++) {
				PostbillClientPrice oldPgp = orgClientPriceList.get(i);
				
				for(int j=0;j<newClientPriceListSize;j++) {
					PostbillClientPrice newPgp = newClientPriceList.get(j);
					
					if (newPgp.getServiceType().equals(oldPgp.getServiceType())) {
				
						if (!newPgp.getPriceType().equals(oldPgp.getPriceType())
								|| !newPgp.getPrice().equals(oldPgp.getPrice())
								|| !newPgp.getUseYn().equals(oldPgp.getUseYn())) {
							
							updatePgpList.add(newPgp);
							
						}
						
						
						deletePgpList.remove(oldPgp);
						insertPgpList.remove(newPgp);
					} 
				}
			}
			
			int updatePgpListSize = updatePgpList.size();
			int insertPgpListSize = insertPgpList.size();
			int deletePgpListSize = deletePgpList.size();
			
			int updatePgiListSize = updatePgiList.size();
			int insertPgiListSize = insertPgiList.size();
			int deletePgiListSize = deletePgiList.size();
			
			
			for(int i=0;i<updatePgpListSize;i++) {
				PostbillClientPrice pgp = updatePgpList.get(i);
				
				System.out.println("---------- update pgp start --------------------");
				System.out.println("getUserKey:"+pgp.getUserKey());
				System.out.println("getServiceType:"+pgp.getServiceType());
				System.out.println("getPriceType:"+pgp.getPriceType());
				System.out.println("getPrice:"+pgp.getPrice());
				System.out.println("---------- update pgp end --------------------");
			}
			
			for(int i=0;i<insertPgpListSize;i++) {
				PostbillClientPrice pgp = insertPgpList.get(i);
				
				System.out.println("---------- insert pgp start --------------------");
				System.out.println("getUserKey:"+pgp.getUserKey());
				System.out.println("getServiceType:"+pgp.getServiceType());
				System.out.println("getPriceType:"+pgp.getPriceType());
				System.out.println("getPrice:"+pgp.getPrice());
				System.out.println("---------- insert pgp end --------------------");
			}
			
			for(int i=0;i<deletePgpListSize;i++) {
				PostbillClientPrice pgp = deletePgpList.get(i);
				
				System.out.println("---------- delete pgp start --------------------");
				System.out.println("getUserKey:"+pgp.getUserKey());
				System.out.println("getServiceType:"+pgp.getServiceType());
				System.out.println("getPriceType:"+pgp.getPriceType());
				System.out.println("getPrice:"+pgp.getPrice());
				System.out.println("---------- delete pgp end --------------------");
			}
			
			for(int i=0;i<updatePgiListSize;i++) {
				PostbillClientInfo pgi = updatePgiList.get(i);
				
				System.out.println("---------- update pgi start --------------------");
				System.out.println("getUserKey:"+pgi.getUserKey());
				System.out.println("getServiceType:"+pgi.getServiceType());
				System.out.println("getPriceType:"+pgi.getPriceType());
				System.out.println("getExceedAlarmYn:"+pgi.getExceedAlarmYn());
				System.out.println("getExceedBlockYn:"+pgi.getExceedBlockYn());
				System.out.println("getDateType:"+pgi.getDateType());
				System.out.println("getResetDate:"+pgi.getResetDate());
				System.out.println("getResetAmount:"+pgi.getResetAmount());
				System.out.println("---------- update pgp end --------------------");
			}
			
			for(int i=0;i<insertPgiListSize;i++) {
				PostbillClientInfo pgi = insertPgiList.get(i);
				
				System.out.println("---------- insert pgi start --------------------");
				System.out.println("getUserKey:"+pgi.getUserKey());
				System.out.println("getServiceType:"+pgi.getServiceType());
				System.out.println("getPriceType:"+pgi.getPriceType());
				System.out.println("getExceedAlarmYn:"+pgi.getExceedAlarmYn());
				System.out.println("getExceedBlockYn:"+pgi.getExceedBlockYn());
				System.out.println("getDateType:"+pgi.getDateType());
				System.out.println("getResetDate:"+pgi.getResetDate());
				System.out.println("getResetAmount:"+pgi.getResetAmount());
				System.out.println("---------- insert pgp end --------------------");
			}
			
			for(int i=0;i<deletePgiListSize;i++) {
				PostbillClientInfo pgi = deletePgiList.get(i);
				
				System.out.println("---------- delete pgi start --------------------");
				System.out.println("getUserKey:"+pgi.getUserKey());
				System.out.println("getServiceType:"+pgi.getServiceType());
				System.out.println("getPriceType:"+pgi.getPriceType());
				System.out.println("getExceedAlarmYn:"+pgi.getExceedAlarmYn());
				System.out.println("getExceedBlockYn:"+pgi.getExceedBlockYn());
				System.out.println("getDateType:"+pgi.getDateType());
				System.out.println("getResetDate:"+pgi.getResetDate());
				System.out.println("getResetAmount:"+pgi.getResetAmount());
				System.out.println("---------- delete pgp end --------------------");
			}
			
			
			for(int i=0;i<updatePgpListSize;i++) {
				PostbillClientPrice pgp = updatePgpList.get(i);
				
				int cnt = sqlMapClient.update("PostbillCharge.updatePostbillClientPrice",pgp);
				if (cnt < 1) {
					throw new BillingServiceException("509");
				}
			}
			
			
			for(int i=0;i<insertPgpListSize;i++) {
				PostbillClientPrice pgp = insertPgpList.get(i);
				
				int cnt = sqlMapClient.update("PostbillCharge.insertPostbillClientPrice",pgp);
				if (cnt < 1) {
					throw new BillingServiceException("510");
				}
			}
			
			for(int i=0;i<deletePgpListSize;i++) {
				PostbillClientPrice pgp = deletePgpList.get(i);
				
				int cnt = sqlMapClient.delete("PostbillCharge.deletePostbillClientPrice",pgp);
				if (cnt < 1) {
					throw new BillingServiceException("511");
				}
			}
			
			for(int i=0;i<updatePgiListSize;i++) {
				PostbillClientInfo pgi = updatePgiList.get(i);
				
				int cnt = sqlMapClient.update("PostbillCharge.updatePostbillClientInfo",pgi);
				if (cnt < 1) {
					throw new BillingServiceException("512");
				}
			}
			
			for(int i=0;i<insertPgiListSize;i++) {
				PostbillClientInfo pgi = insertPgiList.get(i);
				
				// New client rows start with a use amount of 0, overriding any value the caller
				// set.
				pgi.setUseAmount((long)0);
				
				int cnt = sqlMapClient.update("PostbillCharge.insertPostbillClientInfo",pgi);
				if (cnt < 1) {
					throw new BillingServiceException("513");
				}
				
				BillingLog billingLog = new BillingLog();
				billingLog.setUserKey(pgi.getUserKey());
				billingLog.setBillingLogType("41");
				billingLog.setContentType("01");
				billingLog.setContentCode(pgi.getServiceType());
				billingLog.setAllReqCount(1);
				// Amount and after-amount are both the new reset amount, matching how
				// joinPostbillClient logs a new row.
				billingLog.setAllAmount(toDouble(pgi.getResetAmount()));
				billingLog.setRegUser(pgi.getRegUser());
				
				BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
				billingLogUserCoupon.setUserCouponKey(new Long(0));
				billingLogUserCoupon.setPaymentType("01");
				billingLogUserCoupon.setCouponType("04");
				billingLogUserCoupon.setPriceType(pgi.getPriceType());
				billingLogUserCoupon.setReqCount(1.0);
				billingLogUserCoupon.setAmount(toDouble(pgi.getResetAmount()));
				billingLogUserCoupon.setAfterAmount(toDouble(pgi.getResetAmount()));
				
				billingLog.addBillingLogUserCoupons(billingLogUserCoupon);
				
				billingLogList.add(billingLog);
				
			}
			
			// Deleted rows are logged with a total of 0.0 and a coupon going from the removed
			// row's reset amount to 0.0; the values come from the stored row, not from the new
			// list.
			for(int i=0;i<deletePgiListSize;i++) {
				PostbillClientInfo pgi = deletePgiList.get(i);
				
				int cnt = sqlMapClient.delete("PostbillCharge.deletePostbillClientInfo",pgi);
				if (cnt < 1) {
					throw new BillingServiceException("514");
				}
				
				BillingLog billingLog = new BillingLog();
				billingLog.setUserKey(pgi.getUserKey());
				billingLog.setBillingLogType("43");
				billingLog.setContentType("01");
				billingLog.setContentCode(pgi.getServiceType());
				billingLog.setAllReqCount(1);
				billingLog.setAllAmount(0.0);
				billingLog.setRegUser(pgi.getRegUser());
				
				BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
				billingLogUserCoupon.setUserCouponKey(new Long(0));
				billingLogUserCoupon.setPaymentType("01");
				billingLogUserCoupon.setCouponType("04");
				billingLogUserCoupon.setPriceType(pgi.getPriceType());
				billingLogUserCoupon.setReqCount(1.0);
				billingLogUserCoupon.setAmount(toDouble(pgi.getResetAmount()));
				billingLogUserCoupon.setAfterAmount(0.0);
				
				billingLog.addBillingLogUserCoupons(billingLogUserCoupon);
				
				billingLogList.add(billingLog);
			}
			
			
			// Logs are written in the order collected: reset-amount changes from planning first,
			// then inserts, then deletes.
			int billingLogListSize = billingLogList.size();
			
			for(int i=0;i<billingLogListSize;i++) {
				BillingLog billingLog = billingLogList.get(i);
				
				Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog",billingLog);
				
				if (billingLogKey == null) { 
					throw new BillingServiceException("206");
				} else {
					
					List<BillingLogUserCoupon> billingLogUserCouponList = billingLog.getBillingLogUserCoupons();
					
					// Each log built above received one addBillingLogUserCoupons call; a null
					// coupon list would let the log be written alone.
					if (billingLogUserCouponList != null) {
						int billingLogUserCouponListSize = billingLogUserCouponList.size();
						
						for(int j=0;j<billingLogUserCouponListSize;j++) {
							
							BillingLogUserCoupon billingLogUserCoupon = billingLogUserCouponList.get(j);
							// The key is set here, after the parent insert, because it did not
							// exist when the coupon was built.
							billingLogUserCoupon.setBillingLogSeq(billingLogKey);
							
							int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon",billingLogUserCoupon);
			
							if (insertCnt < 1) {
								throw new BillingServiceException("207");
							}
						}
					}
				}
			}
			
			
			if (autoCommit) sqlMapClient.commitTransaction();
			flag = true;
		}catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		}catch (BillingServiceException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}finally {
			try {
				if (autoCommit) sqlMapClient.endTransaction();
			}catch(SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		return flag;
	}
	
	/**
	 * Expires every client row of a user: reads them, updates them with one statement that sets
	 * resetYn, exceedBlockYn and exceedAlarmYn to "N" with updateUser, and writes a type "26" log
	 * per row. No stored row throws "303". The update count must equal the number of rows read, so
	 * 3 rows read but 2 updated throws "709" and rolls back.
	 */
	public boolean expirePostbillClientInfoUser(String userKey,String updateUser) throws BillingServiceException {
		boolean flag = false;
		try {
			if (autoCommit) sqlMapClient.startTransaction();
			
			Map<String,Object> paramMap = new HashMap<String,Object>();
			paramMap.put("userKey", userKey);
			
			List<PostbillClientInfo> clientInfoList = sqlMapClient.queryForList("PostbillCommon.getPostbillClientInfo",paramMap);
			
			if (clientInfoList != null && clientInfoList.size() >= 1) {
				int listSize = clientInfoList.size();
				
				// paramMap already holds userKey, so the expire statement receives the same key
				// plus these values.
				paramMap.put("resetYn", "N");
				paramMap.put("updateUser", updateUser);
				paramMap.put("exceedBlockYn", "N");
				paramMap.put("exceedAlarmYn", "N");
				
				int updateCnt = sqlMapClient.update("PostbillCharge.expirePostbillClientInfo",paramMap);
				if (updateCnt < 1) {
					throw new BillingServiceException("709");
				} else if (updateCnt != listSize) {
					throw new BillingServiceException("709");
				}
				
				// Logs use the rows as read before the update, so the coupon amount is the use
				// amount at expiry and the after-amount is the row's reset amount.
				for(int i=0;i<listSize;i++) {
					PostbillClientInfo clientInfo = clientInfoList.get(i);
					
					BillingLog billingLog = new BillingLog();
					billingLog.setUserKey(userKey);
					billingLog.setBillingLogType("26");
					billingLog.setContentType("01");
					billingLog.setContentCode(clientInfo.getServiceType());
					billingLog.setAllReqCount(1);
					billingLog.setAllAmount(toDouble(clientInfo.getResetAmount()));
					billingLog.setRegUser(updateUser);
					
					Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog",billingLog);
					
					if (billingLogKey == null) { 
						throw new BillingServiceException("206");
					} else {
						BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
						billingLogUserCoupon.setBillingLogSeq(billingLogKey);
						billingLogUserCoupon.setUserCouponKey(new Long(0));
						billingLogUserCoupon.setPaymentType("01");
						billingLogUserCoupon.setCouponType("04");
						billingLogUserCoupon.setPriceType(clientInfo.getPriceType());
						billingLogUserCoupon.setReqCount(1.0);
						billingLogUserCoupon.setAmount(toDouble(clientInfo.getUseAmount()));
						billingLogUserCoupon.setAfterAmount(toDouble(clientInfo.getResetAmount()));
						
						int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon",billingLogUserCoupon);
						
						if (insertCnt < 1) {
							throw new BillingServiceException("207");
						}
					}
				}
			} else {
				throw new BillingServiceException("303");
			}
			
			if (autoCommit) sqlMapClient.commitTransaction();
			flag = true;
		}catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		}catch (BillingServiceException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}finally {
			try {
				if (autoCommit) sqlMapClient.endTransaction();
			}catch(SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		return flag;
	}
	
	/**
	 * Same steps as expirePostbillClientInfoUser but keyed by groupId, using the group client
	 * query and the group expire statement, with "710" on a count mismatch; each log takes its
	 * userKey from the row it describes.
	 */
	public boolean expirePostbillClientInfoGroup(String groupId,String updateUser) throws BillingServiceException {
		boolean flag = false;
		try {
			if (autoCommit) sqlMapClient.startTransaction();
			
			Map<String,Object> paramMap = new HashMap<String,Object>();
			paramMap.put("groupId", groupId);
			
			List<PostbillClientInfo> clientInfoList = sqlMapClient.queryForList("PostbillCommon.getPostbillGroupClientInfo",paramMap);
			
			if (clientInfoList != null && clientInfoList.size() >= 1) {
				int listSize = clientInfoList.size();
				
				paramMap.put("resetYn", "N");
				paramMap.put("updateUser", updateUser);
				paramMap.put("exceedBlockYn", "N");
				paramMap.put("exceedAlarmYn", "N");
				
				// The expire statement runs once for the whole group, so its count is compared
				// with the number of client rows read for that group.
				int updateCnt = sqlMapClient.update("PostbillCharge.expirePostbillGroupInfo",paramMap);
				if (updateCnt < 1) {
					throw new BillingServiceException("710");
				}  else if (updateCnt != listSize) {
					throw new BillingServiceException("710");
				}
				
				for(int i=0;i<listSize;i++) {
					PostbillClientInfo clientInfo = clientInfoList.get(i);
					
					BillingLog billingLog = new BillingLog();
					billingLog.setUserKey(clientInfo.getUserKey());
					billingLog.setBillingLogType("26");
					billingLog.setContentType("01");
					billingLog.setContentCode(clientInfo.getServiceType());
					billingLog.setAllReqCount(1);
					billingLog.setAllAmount(toDouble(clientInfo.getResetAmount()));
					billingLog.setRegUser(updateUser);
					
					Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog",billingLog);
					
					if (billingLogKey == null) { 
						throw new BillingServiceException("206");
					} else {
						BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
						billingLogUserCoupon.setBillingLogSeq(billingLogKey);
						billingLogUserCoupon.setUserCouponKey(new Long(0));
						billingLogUserCoupon.setPaymentType("01");
						billingLogUserCoupon.setCouponType("04");
						billingLogUserCoupon.setPriceType(clientInfo.getPriceType());
						billingLogUserCoupon.setReqCount(1.0);
						billingLogUserCoupon.setAmount(toDouble(clientInfo.getUseAmount()));
						billingLogUserCoupon.setAfterAmount(toDouble(clientInfo.getResetAmount()));
						
						int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon",billingLogUserCoupon);
						
						if (insertCnt < 1) {
							throw new BillingServiceException("207");
						}
					}
				}
			} else {
				throw new BillingServiceException("303");
			}
			
			if (autoCommit) sqlMapClient.commitTransaction();
			flag = true;
		}catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		}catch (BillingServiceException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}finally {
			try {
				if (autoCommit) sqlMapClient.endTransaction();
			}catch(SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		return flag;
	}
	
	/**
	 * Runs the month reset statement on each client row the month query returns for resetDate.
	 * Each row gets updateUser and is written individually ("711" if no row changes), then a type
	 * "32" log records its use amount with a coupon going from that use amount to 0.0. Returns the
	 * number of rows processed; with none found it commits an empty transaction and returns 0.
	 */
	public int resetAllPostbillClientInfoMonth(int resetDate, String updateUser) throws BillingServiceException {
		int resetPostbillSize = 0;
		
		try {
			if (autoCommit) sqlMapClient.startTransaction();
			
			Map<String,Object> paramMap = new HashMap<String,Object>();
			paramMap.put("resetDate", resetDate);
			
			List<PostbillClientInfo> clientInfoList = sqlMapClient.queryForList("PostbillCharge.getResetPostbillClientInfoMonth",paramMap);
			
			if (clientInfoList != null && clientInfoList.size() > 0) {
				
				int listSize = clientInfoList.size();
				for(int i=0;i<listSize;i++) {
					
					PostbillClientInfo clientInfo = clientInfoList.get(i);
					// The row object itself carries updateUser into the statement, so the value
					// has to be set before the update.
					clientInfo.setUpdateUser(updateUser);
					
					int updateCnt = sqlMapClient.update("PostbillCharge.resetPostbillClientInfoMonth",clientInfo);
					if (updateCnt < 1) {
						throw new BillingServiceException("711");
					}	
					
					BillingLog billingLog = new BillingLog();
					billingLog.setUserKey(clientInfo.getUserKey());
					billingLog.setBillingLogType("32");
					billingLog.setContentType("01");
					billingLog.setContentCode(clientInfo.getServiceType());
					billingLog.setAllReqCount(1);
					// The use amount comes from the row as read, before the reset statement ran,
					// so the log keeps the value being cleared.
					billingLog.setAllAmount(toDouble(clientInfo.getUseAmount()));
					billingLog.setRegUser(updateUser);
					
					Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog",billingLog);
					
					if (billingLogKey == null) { 
						throw new BillingServiceException("206");
					} else {
						BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
						billingLogUserCoupon.setBillingLogSeq(billingLogKey);
						billingLogUserCoupon.setUserCouponKey(new Long(0));
						billingLogUserCoupon.setPaymentType("01");
						billingLogUserCoupon.setCouponType("04");
						billingLogUserCoupon.setPriceType(clientInfo.getPriceType());
						billingLogUserCoupon.setReqCount(1.0);
						billingLogUserCoupon.setAmount(toDouble(clientInfo.getUseAmount()));
						billingLogUserCoupon.setAfterAmount(0.0);
						
						int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon",billingLogUserCoupon);
						
						if (insertCnt < 1) {
							throw new BillingServiceException("207");
						}
					}
					
				}
				// Set only after every row succeeded; on any failure the method throws instead of
				// returning a partial count.
				resetPostbillSize = listSize;
			} 
			
			if (autoCommit) sqlMapClient.commitTransaction();
		}catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		}catch (BillingServiceException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}finally {
			try {
				if (autoCommit) sqlMapClient.endTransaction();
			}catch(SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		return resetPostbillSize;
	}
	
	/**
	 * Same as resetAllPostbillClientInfoMonth but with the day query and day reset statement, and
	 * "712" when a row update touches nothing. Example: three rows returned for resetDate give
	 * three updates, three logs, three coupon rows and a return value of 3.
	 */
	public int resetAllPostbillClientInfoDay(int resetDate, String updateUser) throws BillingServiceException {
		int resetPostbillSize = 0;
		
		try {
			if (autoCommit) sqlMapClient.startTransaction();
			
			Map<String,Object> paramMap = new HashMap<String,Object>();
			paramMap.put("resetDate", resetDate);
			
			List<PostbillClientInfo> clientInfoList = sqlMapClient.queryForList("PostbillCharge.getResetPostbillClientInfoDay",paramMap);
			
			if (clientInfoList != null && clientInfoList.size() > 0) {
				
				int listSize = clientInfoList.size();
				for(int i=0;i<listSize;i++) {
					
					PostbillClientInfo clientInfo = clientInfoList.get(i);
					clientInfo.setUpdateUser(updateUser);
					
					int updateCnt = sqlMapClient.update("PostbillCharge.resetPostbillClientInfoDay",clientInfo);
					if (updateCnt < 1) {
						throw new BillingServiceException("712");
					}	
					
					BillingLog billingLog = new BillingLog();
					billingLog.setUserKey(clientInfo.getUserKey());
					billingLog.setBillingLogType("32");
					billingLog.setContentType("01");
					billingLog.setContentCode(clientInfo.getServiceType());
					billingLog.setAllReqCount(1);
					billingLog.setAllAmount(toDouble(clientInfo.getUseAmount()));
					billingLog.setRegUser(updateUser);
					
					Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog",billingLog);
					
					if (billingLogKey == null) { 
						throw new BillingServiceException("206");
					} else {
						BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
						billingLogUserCoupon.setBillingLogSeq(billingLogKey);
						billingLogUserCoupon.setUserCouponKey(new Long(0));
						billingLogUserCoupon.setPaymentType("01");
						billingLogUserCoupon.setCouponType("04");
						billingLogUserCoupon.setPriceType(clientInfo.getPriceType());
						billingLogUserCoupon.setReqCount(1.0);
						billingLogUserCoupon.setAmount(toDouble(clientInfo.getUseAmount()));
						billingLogUserCoupon.setAfterAmount(0.0);
						
						int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon",billingLogUserCoupon);
						
						if (insertCnt < 1) {
							throw new BillingServiceException("207");
						}
					}
					
				}
				resetPostbillSize = listSize;
			} 
			
			if (autoCommit) sqlMapClient.commitTransaction();
		}catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		}catch (BillingServiceException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}finally {
			try {
				if (autoCommit) sqlMapClient.endTransaction();
			}catch(SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		return resetPostbillSize;
	}
	
	/**
	 * Changes one service's reset amount for a user. The stored row is read first for the old
	 * values, "303" if absent; the update uses a fresh object holding only userKey, service code,
	 * new reset amount and updateUser, with "713" on zero rows. A type "28" log records the new
	 * amount: moving from 1000 to 2500 gives coupon amount 1000.0, after-amount 2500.0 and log
	 * total 2500.0.
	 */
	public boolean updatePostbillClientResetAmount(String userKey,ServiceType serviceType,long resetAmount,String updateUser) throws BillingServiceException {
		boolean flag = false;
		
		try {
			if (autoCommit) sqlMapClient.startTransaction();
			
			PostbillClientInfo clientInfo = new PostbillClientInfo();
			clientInfo.setUserKey(userKey);
			// A null serviceType throws NullPointerException here, which ends as a code-less
			// BillingServiceException.
			clientInfo.setServiceType(serviceType.getCode());
			clientInfo.setResetAmount(resetAmount);
			clientInfo.setUpdateUser(updateUser);
			
			Map<String,Object> paramMap = new HashMap<String,Object>();
			paramMap.put("userKey", userKey);
			paramMap.put("serviceType", serviceType.getCode());
			
			// queryForObject expects at most one row for this user and service code.
			PostbillClientInfo resetClientInfo = (PostbillClientInfo)sqlMapClient.queryForObject("PostbillCommon.getPostbillClientInfo",paramMap);
			
			if (resetClientInfo == null) {
				throw new BillingServiceException("303");
			} else {
				// The same statement updatePostbillClient uses for complete rows is called here
				// with only four fields set.
				int updateCnt = sqlMapClient.update("PostbillCharge.updatePostbillClientInfo",clientInfo);
				if (updateCnt < 1) {
					throw new BillingServiceException("713");
				}
				
				BillingLog billingLog = new BillingLog();
				billingLog.setUserKey(userKey);
				billingLog.setBillingLogType("28");
				billingLog.setContentType("01");
				billingLog.setContentCode(resetClientInfo.getServiceType());
				billingLog.setAllReqCount(1);
				billingLog.setAllAmount((double) resetAmount);
				billingLog.setRegUser(updateUser);
				
				Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog",billingLog);
				
				if (billingLogKey == null) { 
					throw new BillingServiceException("206");
				} else {
					BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
					billingLogUserCoupon.setBillingLogSeq(billingLogKey);
					billingLogUserCoupon.setUserCouponKey(new Long(0));
					billingLogUserCoupon.setPaymentType("01");
					billingLogUserCoupon.setCouponType("04");
					billingLogUserCoupon.setPriceType(resetClientInfo.getPriceType());
					billingLogUserCoupon.setReqCount(1.0);
					billingLogUserCoupon.setAmount(toDouble(resetClientInfo.getResetAmount()));
					billingLogUserCoupon.setAfterAmount((double) resetAmount);
					
					int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon",billingLogUserCoupon);
					
					if (insertCnt < 1) {
						throw new BillingServiceException("207");
					}
				}
			}
			
			
			
			if (autoCommit) sqlMapClient.commitTransaction();
			flag = true;
		}catch(SQLException e) {
			e.printStackTrace();
			throw new BillingServiceException("101");
		}catch (BillingServiceException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new BillingServiceException();
		}finally {
			try {
				if (autoCommit) sqlMapClient.endTransaction();
			}catch(SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("102");
			}
		}
		return flag;
		
	}
	
	/**
	 * Attaches price rows to group info rows by service type. An info row whose service type
	 * equals ServiceType.TOTAL's code receives the whole price list and ends the scan, so the
	 * result holds the rows already matched plus that one and skips later info rows. Any other
	 * info row gets a one-element list with the first price of its own service type, and is left
	 * out if none exists. Returns null when either list is null or empty.
	 */
	private List<PostbillGroupInfo> sortGroupInfoPrice(List<PostbillGroupInfo> groupInfo, List<PostbillGroupPrice> groupPrice) {
		List<PostbillGroupInfo> groupI = null;
		
		if (groupInfo != null && groupPrice != null && groupInfo.size() > 0 && groupPrice.size() > 0) {
			groupI = new ArrayList<PostbillGroupInfo>();
			
			int groupInfoSize = groupInfo.size();
			for(int i=0;i<groupInfoSize;i++) {
				PostbillGroupInfo info = groupInfo.get(i);
				
				// 전체 요금제 일 경우
				if (info.getServiceType().equals(ServiceType.TOTAL.getCode())) {
					info.setPostbillGroupPrices(groupPrice);
					groupI.add(info);
					return groupI;
				} else {
				
					int groupPriceSize = groupPrice.size();
					for(int j=0;j<groupPriceSize;j++) {
						PostbillGroupPrice price = groupPrice.get(j);
						
						// Example: infos A and B with prices B1, A1, A2 give A with [A1] and B
						// with [B1]; A2 is not attached.
						if (price.getServiceType().equals(info.getServiceType()) == true) {
							List<PostbillGroupPrice> groupP = new ArrayList<PostbillGroupPrice>();
							groupP.add(price);
							info.setPostbillGroupPrices(groupP);
							groupI.add(info);
							
							break;
						}
					}
				}
			}
		}
		return groupI;
	}
	
	/**
	 * Same attachment for client info and client price rows, with the same early return on the
	 * total service type and the same null result for null or empty input.
	 */
	private List<PostbillClientInfo> sortClientInfoPrice(List<PostbillClientInfo> groupInfo, List<PostbillClientPrice> groupPrice) {
		List<PostbillClientInfo> groupI = null;
		
		if (groupInfo != null && groupPrice != null && groupInfo.size() > 0 && groupPrice.size() > 0) {
			groupI = new ArrayList<PostbillClientInfo>();
			
			int groupInfoSize = groupInfo.size();
			for(int i=0;i<groupInfoSize;i++) {
				PostbillClientInfo info = groupInfo.get(i);
				
				// 전체 요금제 일 경우
				if (info.getServiceType().equals(ServiceType.TOTAL.getCode())) {
					info.setPostbillClientPrices(groupPrice);
					groupI.add(info);
					return groupI;
				} else {
				
					int groupPriceSize = groupPrice.size();
					for(int j=0;j<groupPriceSize;j++) {
						PostbillClientPrice price = groupPrice.get(j);
						
						if (price.getServiceType().equals(info.getServiceType()) == true) {
							List<PostbillClientPrice> groupP = new ArrayList<PostbillClientPrice>();
							groupP.add(price);
							info.setPostbillClientPrices(groupP);
							groupI.add(info);
							
							break;
						}
					}
				}
			}
		}
		return groupI;
	}
	
	/**
	 * Opens a transaction for callers that set autoCommit to false; does nothing when the mapper
	 * is null, and a failure becomes "103".
	 */
	public void startTran() throws BillingServiceException {
		if (sqlMapClient != null) {
			try {
				sqlMapClient.startTransaction();
			} catch(SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("103");
			}
		}
	}
	
	/**
	 * Belongs after commitTran and also on failure paths, because ending without a commit rolls
	 * the work back; a failure becomes "104".
	 */
	public void endTran() throws BillingServiceException {
		if (sqlMapClient != null) {
			try {
				sqlMapClient.endTransaction();
			} catch(SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("104");
			}
		}
	}
	
	/**
	 * Commits the caller-opened transaction; a failure shares code "104" with endTran.
	 */
	public void commitTran() throws BillingServiceException {
		if (sqlMapClient != null) {
			try {
				sqlMapClient.commitTransaction();
			} catch(SQLException e) {
				e.printStackTrace();
				throw new BillingServiceException("104");
			}
		}
	}
	
	/**
	 * With false, the write methods neither start, commit nor end transactions themselves, and the
	 * caller has to bracket them with the three helpers above.
	 */
	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}
	
	public boolean getAutoCommit() {
		return this.autoCommit;
	}

	/**
	 * Plan amounts are stored as Long, log amounts as Double. A missing amount stays null.
	 */
	private static Double toDouble(Long amount) {
		return amount == null ? null : amount.doubleValue();
	}

}
