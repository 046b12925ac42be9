/*
 * Reads one billing log with its user coupons through the shared iBATIS SqlMapClient, and passes
 * transaction start, commit and end calls on to that client. The constructor takes the client from
 * SqlMapFactory. If the factory has none, the error is only logged and the client stays null, so
 * the transaction methods then do nothing. Callers are expected to call startTran, then
 * commitTran, then endTran; in iBATIS, ending a transaction that was not committed rolls it back.
 */
package net.sylelin.emmabridge.billing.service.billinglog.dao;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sylelin.emmabridge.billing.domain.log.BillingLog;
import net.sylelin.emmabridge.billing.domain.log.BillingLogUserCoupon;
import net.sylelin.emmabridge.billing.ibatis.SqlMapFactory;
import net.sylelin.emmabridge.billing.service.common.CommonDAO;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

import org.apache.log4j.Logger;

/** 
 * <pre>
 * 빌링 로깅관련 작업을 Database 와 연결하여 쿼리로 수행한다.
 * </pre>
 *
 */
public class BillingLogDAO implements CommonDAO {
	
    private static Logger log = Logger.getLogger(BillingLogDAO.class);
    
    /** SqlMapFactory 를 설정할 변수 */
    private SqlMapClient sqlMapClient = null;
    
    /**
     * Only stored and returned by the accessors; nothing shown here passes it to the SqlMapClient.
     */
    private boolean autoCommit = true;
    
    /**
     * SqlMapClient 설정
     */
    public BillingLogDAO() {
        try {
            // Throws when SqlMapFactory failed to build its client; the catch below leaves
            // sqlMapClient null.
            this.sqlMapClient = SqlMapFactory.getSqlMapper();
        } catch (Exception e) {
        	log.error(e.getMessage());
		}
    }
    
    /**
     * 서비스 구분 및 TRAN KEY 에 해당하는 청구 로깅 정보를 가져온다.
     * 
     * @param billingLogTypeList
     * @param tranKey
     * @param billingKey
     * @return
     * @throws BillingServiceException 
     */
    public BillingLog getBillingLogOne(List<String> billingLogTypeList, String tranKey, Long billingKey) throws BillingServiceException {
        BillingLog billingLog = null;
        
        try {
            Map<String, Object> logParamMap = new HashMap<String, Object>();
            // 파라미터 설정
            logParamMap.put("billingLogTypeList", billingLogTypeList);
            logParamMap.put("tranKey", tranKey);
            // A null billingKey is put into the map as is; the mapped statement decides how it
            // filters.
            logParamMap.put("billingLogSeq", billingKey);
            
            // 로깅 내역을 가져온다.
            billingLog = (BillingLog) sqlMapClient.queryForObject("BillingLog.getBillingLog", logParamMap);
            
            // A missing log is reported as error code 998 instead of being returned, so callers
            // never get a null result.
            if(billingLog == null)
                throw new BillingServiceException("998");
            
            // Replaces the caller's key with the found log's own seq, so the coupon query targets
            // exactly this log. For example, a lookup by tranKey alone with billingKey null still
            // loads that log's coupons.
            logParamMap.put("billingLogSeq", billingLog.getBillingLogSeq());
            List<BillingLogUserCoupon> billingLogUserCouponList = sqlMapClient.queryForList("BillingLog.getBillingLogUserCoupon", logParamMap);
            billingLog.setBillingLogUserCoupons(billingLogUserCouponList);
            
        } catch (SQLException e) {
            e.printStackTrace();
            // A SQL failure in either query becomes code 999; the cause is only printed.
            throw new BillingServiceException("999");
        }
        return billingLog;
    }

    /** 
     * 빌링 로깅 트랜잭션 작업 시작
     * @throws BillingServiceException
     */
    public void startTran() throws BillingServiceException {
        if(sqlMapClient != null) {
            try {
                sqlMapClient.startTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
                // Failure to open the transaction is reported as code 103.
                throw new BillingServiceException("103");
            }
        }
    }
    
    /** 
     * 빌링 로깅 트랜잭션 작업 종료
     * @throws BillingServiceException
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
     * 빌링 로깅 트랜잭션 COMMIT 처리
     * @throws BillingServiceException
     */
    public void commitTran() throws BillingServiceException {
        if(sqlMapClient != null) {
            try {
                sqlMapClient.commitTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
                // Commit failures share code 104 with endTran, so the code alone does not tell
                // which step failed.
                throw new BillingServiceException("104");
            }
        }
    }
    
    /**
     * Auto commit 값을 설정한다.
     * @param autoCommit
     */
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }
    
    /**
     * Auto commit 값을 반환한다.
     */
    public boolean getAutoCommit() {
        return this.autoCommit;
    }
 }
