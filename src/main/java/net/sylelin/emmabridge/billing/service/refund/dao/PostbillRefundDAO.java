/*
 * Applies refunds and cancellations to postpaid client usage through an iBATIS SqlMapClient. Each
 * operation first reads the current client row and price, or an earlier billing log. It then runs
 * the refundPostbillClientInfo update and writes a BillingLog row plus a BillingLogUserCoupon
 * detail row, returning the new log key. The sqlMapClient and the autoCommit flag are shared by
 * all methods. With autoCommit true each method starts, commits and ends its own transaction; with
 * it false the caller must wrap calls in startTran, commitTran and endTran.
 */
package net.sylelin.emmabridge.billing.service.refund.dao;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.domain.log.BillingLog;
import net.sylelin.emmabridge.billing.domain.log.BillingLogUserCoupon;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientInfo;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientPrice;
import net.sylelin.emmabridge.billing.ibatis.SqlMapFactory;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PostbillRefundDAO
{
    /**
     * Shared class logger; the constructor uses it to report a failed SqlMapClient lookup.
     */
    private static Log log = LogFactory.getLog(PostbillRefundDAO.class);
    /**
     * Stays null if SqlMapFactory throws in the constructor; startTran, endTran and commitTran
     * then do nothing.
     */
    private SqlMapClient sqlMapClient = null;
    /**
     * When true, every refund or cancel method manages its own transaction. When false,
     * transaction control is left to the caller.
     */
    private boolean autoCommit = true;

    public PostbillRefundDAO()
    {        
        try {
            sqlMapClient = SqlMapFactory.getSqlMapper();            
        }
        catch (Exception e) {
            // Only the message is logged and construction still succeeds, so a missing client
            // shows up later, on first use.
            log.error(e.getMessage());
        }        
    }

    // 후불 SMS-LMS 과금 실패건 환불
    public long refundFailMsg(String userKey, ServiceType serviceType, int refundCnt, String updateUser, boolean isOverFlow) throws BillingServiceException
    {
        // Returned as -1 unless every step below succeeds and the commit is reached.
        long billingKey = -1L;

        try {
            if(autoCommit)
                sqlMapClient.startTransaction();
            
            // One map serves both lookups; priceType is added to it after the client row is read.
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("userKey", userKey);
            paramMap.put("serviceType", serviceType.getCode());
            paramMap.put("extServiceType", ServiceType.TOTAL.getCode());
                   
            // Filters on userKey, serviceType and extServiceType set to TOTAL; no row gives error
            // 303.
            PostbillClientInfo oldClientInfo = (PostbillClientInfo)sqlMapClient.queryForObject("PostbillCommon.getPostbillClientInfo", paramMap); // 자기자신
            
            if(oldClientInfo == null)
                throw new BillingServiceException("303");
            
            // The price lookup uses the price type stored on this client's own row.
            paramMap.put("priceType", oldClientInfo.getPriceType());
            PostbillClientPrice clientPrice = (PostbillClientPrice)sqlMapClient.queryForObject("PostbillCommon.getPostbillClientPrice", paramMap);
            
            if(clientPrice == null)
                throw new BillingServiceException("304");
            
            // refundCnt is widened before the multiply, so the product is computed in long. For
            // example, 3 messages at price 20 give 60. getPrice is truncated by intValue.
            long refundAmount = (long)refundCnt * clientPrice.getPrice().intValue();
            long useAmount = oldClientInfo.getUseAmount();
            
            // Without overflow the refund is capped at current usage: usage 40 and refund 60 gives
            // 40. With isOverFlow true the full 60 is applied even if it exceeds usage.
            if(!isOverFlow && useAmount < refundAmount)     // 환불 금액만큼 이 없을경우
                refundAmount = useAmount;                   // 잔액만큼 환불
                        
            PostbillClientInfo clientInfo = new PostbillClientInfo();
            clientInfo.setUserKey(userKey);
            clientInfo.setServiceType(serviceType.getCode());
            clientInfo.setExtServiceType(ServiceType.TOTAL.getCode());
            clientInfo.setUpdateUser(updateUser);
            // useAmount here carries the refund amount passed to the update, not the client's
            // total usage.
            clientInfo.setUseAmount(refundAmount);
            
            int updateCnt = sqlMapClient.update("PostbillDeduction.refundPostbillClientInfo", clientInfo);
            
            // Zero affected rows aborts before the commit, so endTransaction in the finally block
            // discards the work.
            if(updateCnt < 1)
                throw new BillingServiceException("702");
            
            BillingLog billingLog = new BillingLog();
            billingLog.setUserKey(userKey);
            billingLog.setBillingLogType("12");
            billingLog.setContentType("01");
            billingLog.setContentCode(serviceType.getCode());
            billingLog.setAllReqCount(refundCnt);
            billingLog.setAllAmount((double)refundAmount);            
            billingLog.setRegUser(updateUser);
            
            // insert returns the generated log key; it is reused as the parent sequence of the
            // detail row.
            Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog);
            
            if(billingLogKey == null)
                throw new BillingServiceException("206");
            
            BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
            billingLogUserCoupon.setBillingLogSeq(billingLogKey);
            billingLogUserCoupon.setUserCouponKey(new Long(0));
            billingLogUserCoupon.setPaymentType("01");
            billingLogUserCoupon.setCouponType("04");
            billingLogUserCoupon.setPriceType(oldClientInfo.getPriceType());
            billingLogUserCoupon.setReqCount((double)refundCnt);
            billingLogUserCoupon.setAmount((double)refundAmount);
            // Balance after refund, from the usage read earlier: 40 - 40 = 0 in the capped
            // example.
            billingLogUserCoupon.setAfterAmount((double)oldClientInfo.getUseAmount() - refundAmount);
            
            int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
            
            if(insertCnt < 1)
                throw new BillingServiceException("207");
            
            // The commit is reached only after the update and both inserts are confirmed.
            if(autoCommit)
                sqlMapClient.commitTransaction();
            
            billingKey = billingLogKey;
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
            // Runs on success and failure alike. An SQLException here replaces any exception
            // already in flight with code 102.
            try {
                if(autoCommit)
                    sqlMapClient.endTransaction();
            }
            catch (SQLException e) {
                e.printStackTrace();

                throw new BillingServiceException("102");
            }
        }

        return billingKey;
    }
    
    // 후불 SMS-LMS 과금 취소예약 취소
    public long cancelReservMsg(String tranKey, String updateUser) throws BillingServiceException
    {
        // Stays -1 unless the new log key is assigned after the commit.
        long billingKey = -1L;
        
        Map<String, Object> paramMap = new HashMap<String, Object>();        
        paramMap.put("tranKey", tranKey);
        // The original log is looked up by transaction key and log type "06".
        paramMap.put("billingLogType", "06");
                
        try {
            if(autoCommit)
                sqlMapClient.startTransaction();

            BillingLog billingLog = (BillingLog)sqlMapClient.queryForObject("BillingLog.getBillingLog", paramMap);            
        
            if(billingLog == null)
                throw new BillingServiceException("201");
            
            // The same map gains the found log's sequence and the payment and coupon type filters
            // for the detail lookup.
            paramMap.put("billingLogSeq", billingLog.getBillingLogSeq());
            paramMap.put("paymentType", "01");
            paramMap.put("couponType", "04");
            
            BillingLogUserCoupon billingLogUserCoupon = (BillingLogUserCoupon)sqlMapClient.queryForObject("BillingLog.getBillingLogUserCoupon", paramMap);
            
            if(billingLogUserCoupon == null)
                throw new BillingServiceException("202");                        
            
            PostbillClientInfo clientInfo = new PostbillClientInfo();
            clientInfo.setUserKey(billingLog.getUserKey());
            clientInfo.setServiceType(billingLog.getContentCode());
            clientInfo.setExtServiceType(ServiceType.TOTAL.getCode());
            clientInfo.setUpdateUser(updateUser);            
            // The refund equals the amount recorded on the original detail row; longValue drops
            // any fractional part.
            clientInfo.setUseAmount(billingLogUserCoupon.getAmount().longValue());
            
            int updateCnt = sqlMapClient.update("PostbillDeduction.refundPostbillClientInfo", clientInfo); // 후불 환불
            
            if(updateCnt < 1)
                throw new BillingServiceException("702");
            
            // The loaded original log object is modified and inserted as a new row. Fields other
            // than type and regUser are carried over from it.
            billingLog.setBillingLogType("14");
            billingLog.setRegUser(updateUser);
            
            Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog); // 로그 생성
            
            if(billingLogKey == null)
                throw new BillingServiceException("206");
            
            // The original detail is likewise re-inserted, now pointing at the new log row.
            billingLogUserCoupon.setBillingLogSeq(billingLogKey);
            // The balance is cleared because this method does not read the client's current usage.
            billingLogUserCoupon.setAfterAmount(null); // 변동후 잔액 지움
            
            int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon); // 상세 생성
            
            if(insertCnt < 1)
                throw new BillingServiceException("207");            
            
            if(autoCommit)
                sqlMapClient.commitTransaction();
            
            billingKey = billingLogKey;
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
                if(autoCommit)
                    sqlMapClient.endTransaction();
            }
            catch (SQLException e) {
                e.printStackTrace();

                throw new BillingServiceException("102");
            }
        }

        return billingKey;
    }
    
    // 후불 취소예약 취소
    public long cancelReservMsg(String userKey, ServiceType serviceType, Long reqCount, String updateUser) throws BillingServiceException
    {
        // Stays -1 unless the new log key is assigned after the commit.
        long billingKey = -1L;
        Map<String, Object> paramMap = new HashMap<String, Object>();                
                
        try {
            if(autoCommit)
                sqlMapClient.startTransaction();
            
            // Unlike refundFailMsg, no extServiceType is put in the lookup map here.
            paramMap.put("userKey", userKey);
            paramMap.put("serviceType", serviceType.getCode());
            
            PostbillClientInfo oldClientInfo = (PostbillClientInfo)sqlMapClient.queryForObject("PostbillCommon.getPostbillClientInfo", paramMap); // 자기자신
            // priceType is added only when a client row exists. The price query still runs either
            // way, and a missing client or price then gives error 202.
            if(oldClientInfo != null)
                paramMap.put("priceType", oldClientInfo.getPriceType());
            PostbillClientPrice oldClientPrice = (PostbillClientPrice)sqlMapClient.queryForObject("PostbillCommon.getPostbillClientPrice", paramMap);
            
            if(oldClientPrice  == null || oldClientInfo  == null)
                throw new BillingServiceException("202");
            
            PostbillClientInfo clientInfo = new PostbillClientInfo();
            clientInfo.setUserKey(userKey);
            clientInfo.setServiceType(serviceType.getCode());
            clientInfo.setExtServiceType(ServiceType.TOTAL.getCode());
            clientInfo.setUpdateUser(updateUser);            
            // reqCount is unboxed, so a null value fails and reaches the generic catch. For
            // example, 5 at price 20 gives 100; no cap against current usage is applied.
            clientInfo.setUseAmount(reqCount * oldClientPrice.getPrice().intValue());
            
            int updateCnt = sqlMapClient.update("PostbillDeduction.refundPostbillClientInfo", clientInfo); // 후불 회수
            
            if(updateCnt < 1)
                throw new BillingServiceException("702");
                        
            BillingLog billingLog = new BillingLog();
            billingLog.setUserKey(userKey);
            // The log records one request and no content code, whatever reqCount is.
            billingLog.setBillingLogType("14");
            billingLog.setContentType("01");
            billingLog.setAllReqCount(1);
            billingLog.setAllAmount((double)clientInfo.getUseAmount());
            billingLog.setRegUser(updateUser);            
                        
            Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog); // 로그 생성
            
            if(billingLogKey == null)
                throw new BillingServiceException("206");
            
            BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
            billingLogUserCoupon.setBillingLogSeq(billingLogKey);
            billingLogUserCoupon.setUserCouponKey(new Long(0));
            billingLogUserCoupon.setPaymentType("01"); // 후불
            billingLogUserCoupon.setCouponType("04");   
            billingLogUserCoupon.setPriceType(oldClientInfo.getPriceType());
            billingLogUserCoupon.setReqCount((double)1);
            billingLogUserCoupon.setAmount((double)clientInfo.getUseAmount());
            // Balance after the update: usage 300 minus 100 gives 200.
            billingLogUserCoupon.setAfterAmount((double)oldClientInfo.getUseAmount() - clientInfo.getUseAmount());
            
            int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon); // 상세 생성
            
            if(insertCnt < 1)
                throw new BillingServiceException("207");            
            
            // The commit follows only the confirmed update and both inserts.
            if(autoCommit)
                sqlMapClient.commitTransaction();
            
            billingKey = billingLogKey;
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
                if(autoCommit)
                    sqlMapClient.endTransaction();
            }
            catch (SQLException e) {
                e.printStackTrace();

                throw new BillingServiceException("102");
            }
        }

        return billingKey;
    }
    
    // 컨텐츠 과금 환불 (미구현, 항상 -1 반환)
    public long refundBillContents(String userKey, long billingKey, String updateUser) throws BillingServiceException
    {
        long returnBillingKey = -1L;

        return returnBillingKey;
    }

    /**
     * Opens a caller-managed transaction for use with autoCommit false; it does nothing when no
     * client was obtained.
     */
    public void startTran() throws BillingServiceException
    {
        if(sqlMapClient != null) {
            try {
                sqlMapClient.startTransaction();
            }
            catch (SQLException e) {
                e.printStackTrace();

                throw new BillingServiceException("103");
            }
        }
    }

    /**
     * Call last, after commitTran. Without a prior commit, iBATIS endTransaction rolls the work
     * back.
     */
    public void endTran() throws BillingServiceException
    {
        if(sqlMapClient != null) {
            try {
                sqlMapClient.endTransaction();
            }
            catch (SQLException e) {
                e.printStackTrace();

                throw new BillingServiceException("104");
            }
        }
    }

    /**
     * Commits the caller-managed transaction. A failure reports code 104, the same code endTran
     * uses.
     */
    public void commitTran() throws BillingServiceException
    {
        if(sqlMapClient != null) {
            try {
                sqlMapClient.commitTransaction();
            }
            catch (SQLException e) {
                e.printStackTrace();

                throw new BillingServiceException("104");
            }
        }
    }

    /**
     * Setting false lets several refund or cancel calls share one transaction opened by startTran.
     */
    public void setAutoCommit(boolean autoCommit)
    {
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit()
    {
        return this.autoCommit;
    }        
}
