package net.sylelin.emmabridge.billing.service.refund.dao;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sylelin.emmabridge.billing.domain.coupon.UserCouponJoinPrice;
import net.sylelin.emmabridge.billing.domain.enummeration.ActionType;
import net.sylelin.emmabridge.billing.domain.enummeration.CouponType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.domain.log.BillingLog;
import net.sylelin.emmabridge.billing.domain.log.BillingLogUserCoupon;
import net.sylelin.emmabridge.billing.ibatis.SqlMapFactory;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;
import net.sylelin.emmabridge.billing.util.TimeUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gives coupon value back to users after failed sends, cancelled reservations or cancelled bill
 * contents, and records each refund in the billing log tables through iBATIS statements. Every
 * refund method except refundBillContents goes through calcRefundCoupon.
 */
public class CouponRefundDAO {
	private static Log log = LogFactory.getLog(CouponRefundDAO.class);

	private SqlMapClient sqlMapClient = null;
	/**
	 * When true, each public refund method starts, commits and ends its own transaction. When
	 * false, the caller does this through startTran, commitTran and endTran, so several refunds
	 * can share one transaction; the refund methods then neither commit nor roll back.
	 */
	private boolean autoCommit = true;

	public CouponRefundDAO(){
		try{
			// If this fails, only the message is logged and sqlMapClient stays null. startTran,
			// commitTran and endTran then do nothing, and the refund methods fail on first use.
			sqlMapClient = SqlMapFactory.getSqlMapper();
		}catch(Exception e){
			log.error(e.getMessage());
		}
	}

	// 우선환원을 가능한만큼 적용하고 환원해야될 금액이 남아있을경우 제일 최신으로 삭감된 쿠폰환원 처리 여부의 파라메터 추가
	private long calcRefundCoupon(String userKey, int refundCnt, String updateUser, List<UserCouponJoinPrice> userCouponList, boolean isOverFlow, String logType, boolean advancedDeduction) throws BillingServiceException, SQLException{
        // Spreads a refund of refundCnt units over the coupons in list order and writes each
        // coupon that gets a non-zero amount. It then records one billing log of type logType plus
        // one coupon log per written coupon, and returns the new billing log key. It opens no
        // transaction of its own; the caller's transaction decides whether the writes stay.
        int userCouponListSize = userCouponList.size();
        boolean isEqualPriceType = true;

        // Needs a non-empty list. Every caller throws 301, or returns -1, before calling when the
        // query found no coupon. The first coupon supplies the price for the amount-based branch,
        // the content code of the billing log and, when userKey is null, the user key.
        UserCouponJoinPrice firstCoupon = userCouponList.get(0);
        String firstPriceType = firstCoupon.getPriceType();
        String firstServiceType = firstCoupon.getServiceType();
        Double firstPrice = firstCoupon.getPrice();

        // A single mismatch in type or price sends the refund to the count-based branch, where
        // each coupon uses its own price.
        for(int i = 0; i<userCouponListSize ; i++){
            UserCouponJoinPrice coupon = userCouponList.get(i);
            // Prices are compared after truncation to int, so 10.2 and 10.9 count as the same
            // price. Both sides are unboxed, so a null price on any coupon throws
            // NullPointerException here.
            if(! (firstPriceType.equals(coupon.getPriceType()) && firstPrice.intValue() == coupon.getPrice().intValue()) ){
                isEqualPriceType = false;
            }
        }

        /*
         * pseudo code
         *
         * 1. 현재 유저가 가진 타입(priceType)과 단가(price) 가 동일하면 과거 결제한 쿠폰과 반드시 동일한 타입과 단가로 결제했다고 가정한다.
         * 2. 그렇지 않을경우 과거 결제한 쿠폰과 반드시 동일한 타입과 단가로 결제했다고 가정 할 수 없으므로 같은 쿠폰타입별로 계산해야한다.
         */
        List<Map<String, Object>> refundList = new ArrayList<Map<String, Object>>();

        // 우선환원을 가능한만큼 적용하고 환원해야될 금액이 남아있을경우 제일 최신으로 삭감된 쿠폰에 합산하는 기능 사용 여부
        if(advancedDeduction && isEqualPriceType){
            // Amount-based branch. It runs only when advancedDeduction is set and all coupons
            // share one price, and every caller in this class passes false. refCnt here is money,
            // not a count: 5 units at price 20 give 100.
            Double refCnt = refundCnt * firstPrice; // 환원할 금액 총합
            for(int i = 0; i<userCouponListSize ; i++){
                UserCouponJoinPrice userCoupon = userCouponList.get(i);
                // The full useAmount can be given back, not just whole multiples of the price.
                // useAmount 60 with 100 to give back yields 60 and leaves 40 for the next coupon.
                double couponMaxAvailableCnt = (userCoupon.getUseAmount() < 0 ? 0 :  userCoupon.getUseAmount());// 쿠폰의 최대 처리 가능 금액
                double couponRefundAmount = 0;  // 쿠폰별 환원금액
                double couponRefundCnt = 0;
                // 등록된 쿠폰의 가산 가능한 카운트가 환원할 금액보다 크면 ...
                if(couponMaxAvailableCnt >= refCnt){
                    // 최대 등록 가능 카운트를 계산해서 갱신처리 한다.
                    couponRefundAmount = refCnt;
                    // 우선 환원 총금액은 등록된 쿠폰에 정상적으로 보전되므로 처리대상금액을 0으로 변경해준다.
                    refCnt = 0.0;
                } else {
                    // 차감 가능한 최대 카운트를 쿠폰 환원금액으로 처리한다.
                    couponRefundAmount = couponMaxAvailableCnt;
                    // 쿠폰환원 총금액에서 이번 계산에 적용한 추가해야될 금액을 제외시켜준다.
                    refCnt = refCnt - couponMaxAvailableCnt;
                }

                if(firstPrice==null || (int)(double)firstPrice == 0 ){
                    couponRefundCnt = 0;
                } else {
                    couponRefundCnt = couponRefundAmount / firstPrice;
                }
                Map<String, Object> refundMap = new HashMap<String, Object>();
                refundMap.put("useAmount", couponRefundAmount);
                refundMap.put("updateUser", updateUser);
                refundMap.put("userCouponKey", userCoupon.getUserCouponKey());
                refundMap.put("price", firstPrice);
                refundMap.put("priceType", firstPriceType);
                refundMap.put("couponType", userCoupon.getCouponType());
                refundMap.put("currAmount", userCoupon.getUseAmount());
                refundList.add(refundMap);
                // Entries are added only up to the coupon that covers the rest, so refundList can
                // be shorter than the coupon list.
                if(refCnt <= 0) {
                    break;
                }
            }
            // 환원할 금액이 남아있으면 첫번째 쿠폰에 합산한다.
            if(isOverFlow && refCnt > 0){
                // The remainder goes onto the first entry, which is the first coupon in the
                // query's order, even past its useAmount. That entry's afterAmount then drops
                // below zero. Without isOverFlow the remainder is dropped and is not logged
                // anywhere.
                Map<String, Object> refundMap = refundList.get(0);
                Double refundAmount = (Double)refundMap.get("useAmount");
                refundAmount = refundAmount + refCnt;
                refundMap.put("useAmount", refundAmount);
            }
        } else {
            // Count-based branch. refCnt stays a number of units, and each coupon contributes at
            // its own price.
            double refCnt = refundCnt;
            for(int i = 0; i<userCouponListSize ; i++){
                UserCouponJoinPrice userCoupon = userCouponList.get(i);
                // This is the most whole units the coupon can give back. useAmount 57 at price 10
                // gives 5, and the remaining 7 is not used. A negative useAmount counts as 0. A
                // price of 0 makes the division infinite, and the int cast turns that into
                // Integer.MAX_VALUE, so that coupon takes the whole remaining count at amount 0
                // and the write loop then skips it.
                double couponMaxAvailableCnt = (userCoupon.getUseAmount()<0 ? 0 : (int)(userCoupon.getUseAmount() / userCoupon.getPrice()));// 쿠폰의 최대 처리 가능 개수
                double couponRefundCnt = 0; // 쿠폰별 환원 건수
                double couponRefundAmount = 0;  // 쿠폰별 환원금액
                // 등록된 쿠폰의 가산 가능한 카운트가 환원할 금액보다 크면 ...
                if(couponMaxAvailableCnt >= refCnt){
                    // 최대 등록 가능 카운트를 계산해서 갱신처리 한다.
                    couponRefundCnt = refCnt;
                    // 우선 환원 총금액은 등록된 쿠폰에 정상적으로 보전되므로 처리대상금액을 0으로 변경해준다.
                    refCnt = 0;
                } else {
                    // 차감 가능한 최대 카운트를 쿠폰 환원금액으로 처리한다.
                    couponRefundCnt = couponMaxAvailableCnt;
                    // 쿠폰환원 총금액에서 이번 계산에 적용한 추가해야될 금액을 제외시켜준다.
                    refCnt = refCnt - couponRefundCnt;
                }
                // Money for this coupon at its own price: 5 units at price 10 give 50.
                couponRefundAmount = couponRefundCnt * userCoupon.getPrice();

                Map<String, Object> refundMap = new HashMap<String, Object>();
                refundMap.put("useAmount", couponRefundAmount);
                refundMap.put("updateUser", updateUser);
                refundMap.put("userCouponKey", userCoupon.getUserCouponKey());
                refundMap.put("price", userCoupon.getPrice());
                refundMap.put("priceType", userCoupon.getPriceType());
                refundMap.put("couponType", userCoupon.getCouponType());
                refundMap.put("currAmount", userCoupon.getUseAmount());
                refundList.add(refundMap);
                // Stops at the coupon that covers the rest, as in the amount-based branch.
                if(refCnt <= 0) {
                    break;
                }
            }

            System.out.println("refCnt:"+ refCnt);

            if(isOverFlow && refCnt > 0){
                Map<String, Object> refundMap = refundList.get(0);
                Double refundAmount = (Double)refundMap.get("useAmount");
                Double price        = (Double)refundMap.get("price");
                // refCnt is still a count here, so the first entry's own price turns it into
                // money: 3 units left at price 10 add 30.
                refundAmount = refundAmount + (refCnt * price);
                refundMap.put("useAmount", refundAmount);
            }
        }

        /*
         * refundList 에는 환원해야될 사용자가 가지고 있는 쿠폰쉐어개체 리스트가 적용되어 있습니다.
         *           => refundList[couponamount, updateUser, usercouponKey, couponprice, couponPriceType, couponType]
         */

        System.out.println("List Size:" + refundList.size());

        /*
         * 3. 반환쿠폰개체리스트를 기준으로 반복문을 작성하며 DB작업을 진행하는 작업을 진행합니다.
         *    - 반복문을 통하여 실제 환원할 개수를 체크
         *    - 업데이트구문의 조건은 useamount가 0보다 클때만 실행되도록 정의
         *    - billingLogUserCoupon 객체만들기 위한 리스트에 사용된객체를 추가
         */
        List<Map<String, Object>> refundLogList = new ArrayList<Map<String, Object>>();
        double allAmount = 0;
        // Writes entries in list order. The first update that touches no row stops the loop with
        // 701, and nothing is logged.
        for(int i=0; i < refundList.size() ; i++){
            Map<String, Object> refundMap = refundList.get(i);
            Double useAmount = (Double)refundMap.get("useAmount");
            Double currAmount = (Double)refundMap.get("currAmount");
            // currAmount minus the amount given back: 80 used with 50 refunded leaves 30. An entry
            // raised by the overflow step can end below zero.
            Double afterAmount = currAmount - useAmount; // 환원이후의 쿠폰잔액
            refundMap.put("afterAmount", afterAmount);
            boolean updateFlag = false;
            // Entries with amount 0 are neither written nor logged and do not count toward
            // allAmount. This covers a coupon with nothing to give back and a zero-price coupon.
            if(useAmount>0) {
            	updateFlag = true;
            }
            if(updateFlag){
                allAmount += useAmount;
                int logUpdateCnt = sqlMapClient.update("CouponDeduction.refundUserCoupon", refundMap);
                if(logUpdateCnt<1) throw new BillingServiceException("701"); // 빌링로그를 업데이트하지 못했습니다.
                refundLogList.add(refundMap);
            }
        }

        //4. 환원할 정보가 등록되었다면 실제 기록할 로그를 DB 작업합니다.
        /*
         *   - billinglog 객체생성을 위한 데이터 : bLogType, bLogContent{고정}, bLogCnt , allAmount{환원계산금액총액} ,userKey{쿠폰객체의 사용자식별키}
         */
        BillingLog billingLog = new BillingLog();
        // cancelReservMsg by tranKey passes null here and relies on the first coupon's user key.
        if(userKey == null){
            billingLog.setUserKey(firstCoupon.getUserKey());
        } else {
            billingLog.setUserKey(userKey);
        }
        billingLog.setBillingLogType(logType);
        billingLog.setContentType("01"); // 고정
        // Only the first coupon's service type is recorded, even when the list mixes service
        // types.
        billingLog.setContentCode(firstServiceType);
        // The requested count is logged, not the count actually applied. Without overflow and with
        // too little room the two differ; allAmount holds what was really given back.
        billingLog.setAllReqCount(refundCnt);
        billingLog.setAllAmount(allAmount);
        billingLog.setRegUser(updateUser);
        // This key links the coupon log rows below to this log, and it is also the method's
        // result.
        Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog);
        if(billingLogKey==null) throw new BillingServiceException("206"); // 빌링로그저장에 실패하  데이터.

        /*
         *   - 빌링로그 유져쿠폰 객체생성을 위한 데이터 : paymentType(고정), couponType(리스트에서 꺼냄) , afterAmount{쿠폰결제이후 transAmount}, bLogCnt , allAmount{환원계산금액총액} ,userKey{쿠폰객체의 사용자식별키},billingLogkey{빌링로그 시퀀스}, priceType{결제시 쿠폰의 pricetype}, price{결제시 쿠폰단가}
         */

        int refundLogListSize = refundLogList.size();
        for(int i = 0; i < refundLogListSize ; i++){
            Map<String, Object> refundListMap = refundLogList.get(i);
            String couponType = (String)refundListMap.get("couponType");
            String priceType = (String)refundListMap.get("priceType");
            Double price = (Double)refundListMap.get("price");
            Double useAmount = (Double)refundListMap.get("useAmount");
            Double afterAmount = (Double)refundListMap.get("afterAmount");
            Long userCouponKey = (Long)refundListMap.get("userCouponKey");
            BillingLogUserCoupon billingLogUserCoupon = new BillingLogUserCoupon();
            billingLogUserCoupon.setBillingLogSeq(billingLogKey);
            billingLogUserCoupon.setUserCouponKey(userCouponKey);
            billingLogUserCoupon.setPaymentType("02");
            billingLogUserCoupon.setCouponType(couponType);
            billingLogUserCoupon.setPriceType(priceType);
            // The unit count is rebuilt from money: 60 at price 20 gives 3. In the amount-based
            // branch the amount need not be a multiple of the price, so this can be fractional.
            billingLogUserCoupon.setReqCount(useAmount / price);
            billingLogUserCoupon.setAmount(useAmount);
            billingLogUserCoupon.setAfterAmount(afterAmount);
            // Run through update() so the affected row count can be checked.
            int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
            if(insertCnt<1) throw new BillingServiceException("207"); // 빌링로그쿠폰 접근개체 저장에 실패하  데이터.
        }

        return billingLogKey;
    }

    /*================================================================
     * 전송실패 쿠폰 반환
     ================================================================*/

    /**
     * 전송실패 쿠폰 반환
     * 최신의 쿠폰 1건의 정보만 가져오기때문에 요건에 따라 환원무결성이 확보되지 않을수도 있음.
     * @param String userKey
     * @param ServiceType serviceType
     * @param int refundCnt
     * @param String updateUser
     * @throws BillingServiceException
     */
    public long refundFailMsg(String userKey, ServiceType serviceType, int refundCnt, String updateUser) throws BillingServiceException{
        long billingKey = -1;
        try{
            // Owns the transaction only when autoCommit is true. When it is false, the caller must
            // already have called startTran and must later call commitTran and endTran.
            if(autoCommit) sqlMapClient.startTransaction();

            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("actionType", ActionType.REFUND.getCode());
            paramMap.put("userKey", userKey);
            Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
            paramMap.put("useStartDate", currentTimestamp);
            paramMap.put("useEndDate", currentTimestamp);
            paramMap.put("serviceType", serviceType.getCode());
            paramMap.put("useConfirmYn", "Y");
            paramMap.put("useYn", "Y");
            paramMap.put("price", 0);
            List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
            if(userCouponList==null || userCouponList.size()<1) throw new BillingServiceException("301"); // 해당 사용자에게 등록된 쿠폰이 없습니다.

            String logType = "11";
            // No overflow, so a count larger than the coupons can take back is only partly
            // refunded.
            billingKey = calcRefundCoupon(userKey, refundCnt, updateUser, userCouponList, false, logType, false);

            if(autoCommit) sqlMapClient.commitTransaction();
        }catch(SQLException se){
            se.printStackTrace();
            // SQL errors reach the caller only as code 101; the cause is printed, not passed on.
            throw new BillingServiceException("101"); // SQL에러가 발생하였습니다.
        }catch(BillingServiceException be){
            throw be;
        }catch(Exception e){
            e.printStackTrace();
            throw new BillingServiceException();
        }finally{
            try{
                // iBATIS endTransaction rolls back when no commit came first, so every exit by
                // exception undoes the coupon updates and log rows. An SQLException here throws
                // 102, and that replaces any exception already leaving the try block.
                if(autoCommit) sqlMapClient.endTransaction();
            }catch(SQLException e){
                e.printStackTrace();
                throw new BillingServiceException("102"); // 트랜잭션 종료 에러입니.
            }
        }
        return billingKey;

    }

    /**
     *
     * 실패한 예약건에 대하여 쿠폰 환원
     * 최신의 쿠폰 1건의 정보만 가져오기때문에 요건에 따라 환원무결성이 확보되지 않을수도 있음.
     *
     * @param String userKey
     * @param String tranKey
     * @param ServiceType serviceType
     * @param int refundCnt
     * @param String updateUser
     * @param boolean isOverFlow
     * @throws BillingServiceException
     */
    public long refundFailMsg(String userKey, String tranKey, ServiceType serviceType, int refundCnt, String updateUser, boolean isOverFlow) throws BillingServiceException{
        long billingKey = -1;
        try{
            if(autoCommit) sqlMapClient.startTransaction();

            // 1. 예약발송에 사용된 빌링의 쿠폰타입 정보를 가져옵니다.
            Map<String, Object> logParamMap = new HashMap<String, Object>();
            logParamMap.put("tranKey", tranKey);
            logParamMap.put("billingLogType", "03");
            // Coupon types recorded on the type 03 billing log of tranKey. The user's coupons are
            // then limited to these types.
            List<String> billingCouponType = sqlMapClient.queryForList("BillingLog.getBillingCouponType", logParamMap);
            // No recorded type means the reservation cannot be matched, so it throws 201 before
            // any coupon is touched.
            if(billingCouponType==null || billingCouponType.size()<1) throw new BillingServiceException("201"); // 접근가능한 트랜잭션 데이터를 찾을 수 없습니다.


            // 2. 사용자쿠폰 정보를 가져옵니다.
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("actionType", ActionType.REFUND.getCode());
            paramMap.put("userKey", userKey);
            Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
            paramMap.put("couponTypeList", billingCouponType);
            paramMap.put("useStartDate", currentTimestamp);
            paramMap.put("useEndDate", currentTimestamp);
            paramMap.put("serviceType", serviceType.getCode());
            paramMap.put("useConfirmYn", "Y");
            paramMap.put("useYn", "Y");
            paramMap.put("price", 0);
            List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
            if (userCouponList==null || userCouponList.size()<1) throw new BillingServiceException("301"); // 해당 사용자에게 등록된 쿠폰이 없습니다.

            /*
             *  3. 계산로직 호출
             *  - 리턴받는 값이 빌링로그의 Seq Primary Key 입니다.
             */
            String logType = "11";
            billingKey = calcRefundCoupon(userKey
                                         , refundCnt
                                         , updateUser
                                         , userCouponList
                                         , isOverFlow
                                         , logType
                                         , false
                                          );
            if(autoCommit) sqlMapClient.commitTransaction();
        }catch(SQLException se){
            se.printStackTrace();
            throw new BillingServiceException("101"); // SQL에러가 발생하였습니다.
        }catch(BillingServiceException be){
            throw be;
        }catch(Exception e){
            e.printStackTrace();
            throw new BillingServiceException();
        }finally{
            try{
                if(autoCommit) sqlMapClient.endTransaction();
            }catch(SQLException e){
                e.printStackTrace();
                throw new BillingServiceException("102"); // 트랜잭션 종료 에러입니.
            }
        }
        return billingKey;
    }

    /*
     * 결제가 불가능하다고 판단하여 오버플로를 처리로 넘긴 경우 사용합니다.
     * 또는 쿠폰 반환건수에 대한 환원금액만 알고 있는경우 서비스타입이 다른 다른쿠폰을 반환해야하는 상황에서 사용합니다.
     */
    public long refundFailMsg(String userKey, String tranKey, CouponType couponTypeEnum, ServiceType serviceType, int refundCnt, String updateUser, boolean isOverFlow) throws BillingServiceException{
        long billingKey = -1;
        try{
            if(autoCommit) sqlMapClient.startTransaction();

            // 1. 환원받을 쿠폰의 정보를 가져옵니다.
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("actionType", ActionType.REFUND.getCode());
            paramMap.put("userKey", userKey);
            Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
            paramMap.put("couponType", couponTypeEnum.getCode());
            paramMap.put("useStartDate", currentTimestamp);
            paramMap.put("useEndDate", currentTimestamp);
            paramMap.put("serviceType", serviceType.getCode());
            paramMap.put("useConfirmYn", "Y");
            paramMap.put("useYn", "Y");
            paramMap.put("price", 0);
            List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
            if (userCouponList==null || userCouponList.size()<1) throw new BillingServiceException("301"); // 해당 사용자에게 등록된 쿠폰이 없습니다.

            /*
             *  2. 계산로직 호출
             *  - 리턴받는 값이 빌링로그의 Seq Primary Key 입니다.
             */
            String logType = "11";
            billingKey = calcRefundCoupon(userKey
                                         , refundCnt
                                         , updateUser
                                         , userCouponList
                                         , isOverFlow
                                         , logType
                                         , false
                                          );
            if(autoCommit) sqlMapClient.commitTransaction();
        }catch(SQLException se){
            se.printStackTrace();
            throw new BillingServiceException("101"); // SQL에러가 발생하였습니다.
        }catch(BillingServiceException be){
            throw be;
        }catch(Exception e){
            e.printStackTrace();
            throw new BillingServiceException();
        }finally{
            try{
                if(autoCommit) sqlMapClient.endTransaction();
            }catch(SQLException e){
                e.printStackTrace();
                throw new BillingServiceException("102"); // 트랜잭션 종료 에러입니.
            }
        }
        return billingKey;
    }

    /*
     * 결제가 불가능하다고 판단하여 오버플로를 처리로 넘긴 경우 사용합니다.
     * 또는 쿠폰 반환건수에 대한 환원금액만 알고 있는경우 서비스타입이 다른 다른쿠폰을 반환해야하는 상황에서 사용합니다.
     * 환원받을 쿠폰이 없으면 -1 을 반환합니다.
     */
    public long refundFailMsg(String userKey, String tranKey, List<CouponType> couponTypeList, ServiceType serviceType, int refundCnt, String updateUser, boolean isOverFlow) throws BillingServiceException{
        long billingKey = -1;
        try{
            System.out.println("===========================" + autoCommit);
            if(autoCommit) sqlMapClient.startTransaction();

            // 1. 환원받을 쿠폰의 정보를 가져옵니다.
            List<String> couponTypeStringList = null;
            // A null or empty list leaves couponTypeStringList null, so the query gets no type
            // list.
            if(couponTypeList != null && couponTypeList.size()>0) {
                couponTypeStringList = new ArrayList<String>();
                for(int i = 0 ; i < couponTypeList.size() ; i++) {
                    couponTypeStringList.add(couponTypeList.get(i).getCode());
                }
            }

            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("actionType", ActionType.REFUND.getCode());
            paramMap.put("userKey", userKey);
            Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
            paramMap.put("couponTypeList", couponTypeStringList);
            paramMap.put("useStartDate", currentTimestamp);
            paramMap.put("useEndDate", currentTimestamp);
            paramMap.put("serviceType", serviceType.getCode());
            paramMap.put("useConfirmYn", "Y");
            paramMap.put("useYn", "Y");
            paramMap.put("price", 0);
            List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
            // Unlike the other overloads, finding no coupon is not an error here. It returns -1,
            // and the finally block still ends the transaction without a commit.
            if (userCouponList==null || userCouponList.size()<1) return -1;

            /*
             *  2. 계산로직 호출
             *  - 리턴받는 값이 빌링로그의 Seq Primary Key 입니다.
             */
            String logType = "11";
            billingKey = calcRefundCoupon(userKey
                                         , refundCnt
                                         , updateUser
                                         , userCouponList
                                         , isOverFlow
                                         , logType
                                         , false
                                          );
            if(autoCommit) sqlMapClient.commitTransaction();
        }catch(SQLException se){
            se.printStackTrace();
            throw new BillingServiceException("101"); // SQL에러가 발생하였습니다.
        }catch(BillingServiceException be){
            throw be;
        }catch(Exception e){
            e.printStackTrace();
            throw new BillingServiceException();
        }finally{
            try{
                if(autoCommit) sqlMapClient.endTransaction();
            }catch(SQLException e){
                e.printStackTrace();
                throw new BillingServiceException("102"); // 트랜잭션 종료 에러입니.
            }
        }
        return billingKey;
    }

	/**
	 * 전송실패 쿠폰 반환
	 * @param String userKey
	 * @param String tranKey
	 * @param Long selectedUserCouponKey
	 * @param ServiceType serviceType
	 * @param int refundCnt
	 * @param String updateUser
	 * @throws BillingServiceException
	 */
	public long refundFailMsg(String userKey, String tranKey, Long selectedUserCouponKey, ServiceType serviceType, int refundCnt, String updateUser) throws BillingServiceException {
        long billingKey = -1;
        try{
            if(autoCommit) sqlMapClient.startTransaction();

            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("actionType", ActionType.REFUND.getCode());
            paramMap.put("userKey", userKey);
            Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
            // Limits the query to the selected coupon. With overflow off, any count beyond what
            // that coupon can take back is not applied.
            paramMap.put("userCouponKey", selectedUserCouponKey);
            paramMap.put("useStartDate", currentTimestamp);
            paramMap.put("useEndDate", currentTimestamp);
            paramMap.put("serviceType", serviceType.getCode());
            paramMap.put("useConfirmYn", "Y");
            paramMap.put("useYn", "Y");
            paramMap.put("price", 0);
            List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
            if(userCouponList==null || userCouponList.size()<1) throw new BillingServiceException("301"); // 해당 사용자에게 등록된 쿠폰이 없습니다.

            String logType = "11";
            billingKey = calcRefundCoupon(userKey
                                         , refundCnt
                                         , updateUser
                                         , userCouponList
                                         , false
                                         , logType
                                         , false
                                          );

            if(autoCommit) sqlMapClient.commitTransaction();
        }catch(SQLException se){
            se.printStackTrace();
            throw new BillingServiceException("101"); // SQL에러가 발생하였습니다.
        }catch(BillingServiceException be){
            throw be;
        }catch(Exception e){
            e.printStackTrace();
            throw new BillingServiceException();
        }finally{
            try{
                if(autoCommit) sqlMapClient.endTransaction();
            }catch(SQLException e){
                e.printStackTrace();
                throw new BillingServiceException("102"); // 트랜잭션 종료 에러입니.
            }
        }
        return billingKey;
	}

	/**
	 * tranKey에대한 발송의 결과가 전부실패로 나왔을경우 이전 tranKey에대하여 예약등록시 소진한 쿠폰을 전부반환합니다.
	 * 현재는 해당 tranKey를 가진 광고발송 또는 예약취소에대하여 사용한 쿠폰이 1종류라는 전제하에 작업되었습니다.
	 *
	 * @param String userKey
	 * @param String tranKey
	 * @param ServiceType serviceType
	 * @param int refundCnt
	 * @param String updateUser
	 * @throws BillingServiceException
	 */
	public long refundFailMsgUsedCoupon(String userKey, String tranKey, ServiceType serviceType, int refundCnt, String updateUser) throws BillingServiceException {
        long billingKey = -1;
        try{
            if(autoCommit) sqlMapClient.startTransaction();
            // 1. 예약발송에 사용된 빌링의 광고거래식별키 (tran_key , billing_log_type=03) 를 그대로 사용하여 빌링로그 정보를 가져옵니다.
            Map<String, Object> logParamMap = new HashMap<String, Object>();
            logParamMap.put("tranKey", tranKey);
            logParamMap.put("billingLogType", "03");
            BillingLog deductBillingLog = (BillingLog) sqlMapClient.queryForObject("BillingLog.getBillingLog", logParamMap);
            if(deductBillingLog==null) throw new BillingServiceException("201"); // 접근가능한 트랜잭션 데이터를 찾을 수 없습니다.

            // 1-1.예약의 빌링로그 Seq로 빌링로그쿠폰 의 데이터를 가져옵니다.
            logParamMap.put("billingLogSeq", deductBillingLog.getBillingLogSeq());
            // logParamMap still carries tranKey and billingLogType 03, so these reach this query
            // along with billingLogSeq.
            List<BillingLogUserCoupon> deductBillingUserCoupon = sqlMapClient.queryForList("BillingLog.getBillingLogUserCoupon", logParamMap);
            // Only null is rejected. An empty result gives an empty key list, which still goes on
            // to the coupon query.
            if(deductBillingUserCoupon==null) throw new BillingServiceException("201"); // 접근가능한 트랜잭션 데이터를 찾을 수 없습니다.

            // 1-2. 예약에 사용된 유저쿠폰키 정보를 리스트에 담습니다.
            List<Long> billingUserCouponKey = new ArrayList<Long>();
            for(int i = 0 ; i < deductBillingUserCoupon.size() ; i++){
                billingUserCouponKey.add(deductBillingUserCoupon.get(i).getUserCouponKey());
            }

            // 2. 유저가 가지고있는 쿠폰 중 1-2에서 확인한 사용쿠폰 리스트에 대한 쿠폰정보를 가져옵니다.
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("userKey", userKey);
            paramMap.put("userCouponKeyList", billingUserCouponKey);
            paramMap.put("serviceType", serviceType.getCode());
            // Only userKey, the key list and the service type are passed here. The action type,
            // dates and useYn values set by the other overloads are absent.
            List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
            if(userCouponList==null || userCouponList.size()<1) throw new BillingServiceException("301"); // 해당 사용자에게 등록된 쿠폰이 없습니다.


            String logType = "11";
            // The refund fills the coupons in the query's order, not in proportion to what each
            // one paid on the reservation.
            billingKey = calcRefundCoupon(userKey
                                         , refundCnt
                                         , updateUser
                                         , userCouponList
                                         , false
                                         , logType
                                         , false
                                          );

            if(autoCommit) sqlMapClient.commitTransaction();
        }catch(SQLException se){
            se.printStackTrace();
            throw new BillingServiceException("101"); // SQL에러가 발생하였습니다.
        }catch(BillingServiceException be){
            throw be;
        }catch(Exception e){
            e.printStackTrace();
            throw new BillingServiceException();
        }finally{
            try{
                if(autoCommit) sqlMapClient.endTransaction();
            }catch(SQLException e){
                e.printStackTrace();
                throw new BillingServiceException("102"); // 트랜잭션 종료 에러입니.
            }
        }
        return billingKey;
	}

    /*==============================================================================================
     * 전송 예약 취소 시 소비한 쿠폰 반환
     ==============================================================================================*/

    /**
     * 예약발송한 메시지를 취소하는건에 대하여 소진한 쿠폰을 반환합니다.
     * 최신의 쿠폰 1건의 정보만 가져오기때문에 요건에 따라 환원무결성이 확보되지 않을수도 있음.
     *
     * @param String tranKey
     * @param String updateUser
     * @throws BillingServiceException
     */
    @Deprecated
    public long cancelReservMsg(String tranKey, String updateUser) throws BillingServiceException {
        long billingKey = -1;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("tranKey", tranKey);
        // The type 05 log of tranKey supplies the user, the count to give back and the service
        // code.
        paramMap.put("billingLogType", "05");
        try{
            if(autoCommit) sqlMapClient.startTransaction();

            BillingLog billingLog = (BillingLog)sqlMapClient.queryForObject("BillingLog.getBillingLog", paramMap);
            if(billingLog==null) throw new BillingServiceException("201");
            // The whole count of the original log is refunded.
            int refundCnt = billingLog.getAllReqCount();

            paramMap.put("userKey", billingLog.getUserKey());
            Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
            paramMap.put("actionType", ActionType.REFUND.getCode());
            paramMap.put("useStartDate", currentTimestamp);
            paramMap.put("useEndDate", currentTimestamp);
            // The stored content code is passed as it is, where the other overloads pass
            // serviceType.getCode().
            paramMap.put("serviceType", billingLog.getContentCode());
            paramMap.put("useConfirmYn", "Y");
            paramMap.put("useYn", "Y");
            paramMap.put("price", 0);
            // paramMap still holds tranKey and billingLogType 05 from the log lookup, so they
            // reach the coupon query too.
            List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
            if (userCouponList==null || userCouponList.size()<1) throw new BillingServiceException("301");

            String logType = "13";
            // A null userKey makes calcRefundCoupon take the user key from the first coupon.
            billingKey = calcRefundCoupon(null
                                         , refundCnt
                                         , updateUser
                                         , userCouponList
                                         , false
                                         , logType
                                         , false
                                          );

            if(autoCommit) sqlMapClient.commitTransaction();
        }catch(SQLException se){
            se.printStackTrace();
            throw new BillingServiceException("101"); // SQL에러가 발생하였습니다.
        }catch(BillingServiceException be){
            throw be;
        }catch(Exception e){
            e.printStackTrace();
            throw new BillingServiceException();
        }finally{
            try{
                if(autoCommit) sqlMapClient.endTransaction();
            }catch(SQLException e){
                e.printStackTrace();
                throw new BillingServiceException("102"); // 트랜잭션 종료 에러입니.
            }
        }
        return billingKey;
    }

    /**
     * 예약발송한 메시지를 취소하는건에 대하여 소진한 쿠폰을 반환합니다.
     * 최신의 쿠폰 1건의 정보만 가져오기때문에 요건에 따라 환원무결성이 확보되지 않을수도 있음.
     *
     * @param String userKey
     * @param ServiceType serviceType
     * @param Long reqCount
     * @param String updateUser
     * @param boolean isOverFlow
     * @throws BillingServiceException
     */
    @Deprecated
    public long cancelReservMsg(String userKey, ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow) throws BillingServiceException {
        // reqCount is narrowed with intValue(), which keeps the low 32 bits, so 4294967297 becomes
        // 1. A null reqCount ends as a plain BillingServiceException from the generic catch.
        long billingKey = -1;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        try{
            if(autoCommit) sqlMapClient.startTransaction();

            // 보전할 건수 셋팅
            int refundCnt = reqCount.intValue();

            paramMap.put("userKey", userKey);
            Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
            paramMap.put("actionType", ActionType.REFUND.getCode());
            paramMap.put("useStartDate", currentTimestamp);
            paramMap.put("useEndDate", currentTimestamp);
            paramMap.put("serviceType", serviceType.getCode());
            paramMap.put("useConfirmYn", "Y");
            paramMap.put("useYn", "Y");
            paramMap.put("price", 0);
            List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
            if(userCouponList==null || userCouponList.size()<1) throw new BillingServiceException("301"); // 해당 사용자에게 등록된 쿠폰이 없습니다.

            String logType = "13";
            billingKey = calcRefundCoupon(userKey
                                         , refundCnt
                                         , updateUser
                                         , userCouponList
                                         , isOverFlow
                                         , logType
                                         , false
                                          );

            if(autoCommit) sqlMapClient.commitTransaction();
        }catch(SQLException se){
            se.printStackTrace();
            throw new BillingServiceException("101"); // SQL에러가 발생하였습니다.
        }catch(BillingServiceException be){
            throw be;
        }catch(Exception e){
            e.printStackTrace();
            throw new BillingServiceException();
        }finally{
            try{
                if(autoCommit) sqlMapClient.endTransaction();
            }catch(SQLException e){
                e.printStackTrace();
                throw new BillingServiceException("102"); // 트랜잭션 종료 에러입니.
            }
        }
        return billingKey;
    }

    /**
     * 예약발송한 메시지를 취소하는건에 대하여 소진한 쿠폰을 반환합니다.
     * 최신의 쿠폰 1건의 정보만 가져오기때문에 요건에 따라 환원무결성이 확보되지 않을수도 있음.
     *
     * @param String userKey
     * @param CouponType reserveCouponType
     * @param ServiceType serviceType
     * @param Long reqCount
     * @param String updateUser
     * @param boolean isOverFlow
     * @throws BillingServiceException
     */
    @Deprecated
    public long cancelReservMsg(String userKey, CouponType reserveCouponType, ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow) throws BillingServiceException {
        // Same reqCount narrowing as the overload above. The coupon type goes into the query map
        // as its code.
        long billingKey = -1;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        try{
            if(autoCommit) sqlMapClient.startTransaction();

            // 보전할 건수 셋팅
            int refundCnt = reqCount.intValue();

            paramMap.put("userKey", userKey);
            Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
            paramMap.put("actionType", ActionType.REFUND.getCode());
            paramMap.put("couponType", reserveCouponType.getCode());
            paramMap.put("useStartDate", currentTimestamp);
            paramMap.put("useEndDate", currentTimestamp);
            paramMap.put("serviceType", serviceType.getCode());
            paramMap.put("useConfirmYn", "Y");
            paramMap.put("useYn", "Y");
            paramMap.put("price", 0);
            List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
            if(userCouponList==null || userCouponList.size()<1) throw new BillingServiceException("301"); // 해당 사용자에게 등록된 쿠폰이 없습니다.

            String logType = "13";
            billingKey = calcRefundCoupon(userKey
                                         , refundCnt
                                         , updateUser
                                         , userCouponList
                                         , isOverFlow
                                         , logType
                                         , false
                                          );

            if(autoCommit) sqlMapClient.commitTransaction();
        }catch(SQLException se){
            se.printStackTrace();
            throw new BillingServiceException("101"); // SQL에러가 발생하였습니다.
        }catch(BillingServiceException be){
            throw be;
        }catch(Exception e){
            e.printStackTrace();
            throw new BillingServiceException();
        }finally{
            try{
                if(autoCommit) sqlMapClient.endTransaction();
            }catch(SQLException e){
                e.printStackTrace();
                throw new BillingServiceException("102"); // 트랜잭션 종료 에러입니.
            }
        }
        return billingKey;
    }

    /**
     * 예약발송한 메시지를 취소하는건에 대하여 소진한 쿠폰을 반환합니다.
     * 최신의 쿠폰 1건의 정보만 가져오기때문에 요건에 따라 환원무결성이 확보되지 않을수도 있음.
     *
     * @param String userKey
     * @param List couponTypeList
     * @param ServiceType serviceType
     * @param Long reqCount
     * @param String updateUser
     * @param boolean isOverFlow
     * @throws BillingServiceException
     */
    @Deprecated
    public long cancelReservMsg(String userKey, List<CouponType> couponTypeList, ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow) throws BillingServiceException {
        long billingKey = -1;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        try{
            if(autoCommit) sqlMapClient.startTransaction();

            // 보전할 건수 셋팅
            int refundCnt = reqCount.intValue();

            // A null or empty list leaves the type list null, as in refundFailMsg.
            List<String> couponTypeStringList = null;
            if(couponTypeList != null && couponTypeList.size()>0) {
                couponTypeStringList = new ArrayList<String>();
                for(int i = 0 ; i < couponTypeList.size() ; i++) {
                    couponTypeStringList.add(couponTypeList.get(i).getCode());
                }
            }

            paramMap.put("userKey", userKey);
            Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
            paramMap.put("actionType", ActionType.REFUND.getCode());
            paramMap.put("couponTypeList", couponTypeStringList);
            paramMap.put("useStartDate", currentTimestamp);
            paramMap.put("useEndDate", currentTimestamp);
            paramMap.put("serviceType", serviceType.getCode());
            paramMap.put("useConfirmYn", "Y");
            paramMap.put("useYn", "Y");
            paramMap.put("price", 0);
            List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
            if(userCouponList==null || userCouponList.size()<1) throw new BillingServiceException("301"); // 해당 사용자에게 등록된 쿠폰이 없습니다.

            String logType = "13";
            billingKey = calcRefundCoupon(userKey
                                         , refundCnt
                                         , updateUser
                                         , userCouponList
                                         , isOverFlow
                                         , logType
                                         , false
                                          );

            if(autoCommit) sqlMapClient.commitTransaction();
        }catch(SQLException se){
            se.printStackTrace();
            throw new BillingServiceException("101"); // SQL에러가 발생하였습니다.
        }catch(BillingServiceException be){
            throw be;
        }catch(Exception e){
            e.printStackTrace();
            throw new BillingServiceException();
        }finally{
            try{
                if(autoCommit) sqlMapClient.endTransaction();
            }catch(SQLException e){
                e.printStackTrace();
                throw new BillingServiceException("102"); // 트랜잭션 종료 에러입니.
            }
        }
        return billingKey;
    }


    /**
     * Reservation-cancel refund limited to one user coupon key and logged as type 13. Overflow
     * onto that coupon follows isOverFlow, and reqCount is narrowed as in the overloads above.
     */
    @Deprecated
    public long cancelReservMsg(String userKey, Long reserveUserCouponKey, ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow) throws BillingServiceException {
        long billingKey = -1;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        try{
            if(autoCommit) sqlMapClient.startTransaction();

            // 보전할 건수 셋팅
            int refundCnt = reqCount.intValue();

            paramMap.put("userKey", userKey);
            Timestamp currentTimestamp = TimeUtil.getCurrentTimestamp();
            paramMap.put("actionType", ActionType.REFUND.getCode());
            paramMap.put("userCouponKey", reserveUserCouponKey);
            paramMap.put("useStartDate", currentTimestamp);
            paramMap.put("useEndDate", currentTimestamp);
            paramMap.put("serviceType", serviceType.getCode());
            paramMap.put("useConfirmYn", "Y");
            paramMap.put("useYn", "Y");
            paramMap.put("price", 0);
            List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
            if(userCouponList==null || userCouponList.size()<1) throw new BillingServiceException("301"); // 해당 사용자에게 등록된 쿠폰이 없습니다.

            String logType = "13";
            billingKey = calcRefundCoupon(userKey
                                         , refundCnt
                                         , updateUser
                                         , userCouponList
                                         , isOverFlow
                                         , logType
                                         , false
                                          );

            if(autoCommit) sqlMapClient.commitTransaction();
        }catch(SQLException se){
            se.printStackTrace();
            throw new BillingServiceException("101"); // SQL에러가 발생하였습니다.
        }catch(BillingServiceException be){
            throw be;
        }catch(Exception e){
            e.printStackTrace();
            throw new BillingServiceException();
        }finally{
            try{
                if(autoCommit) sqlMapClient.endTransaction();
            }catch(SQLException e){
                e.printStackTrace();
                throw new BillingServiceException("102"); // 트랜잭션 종료 에러입니.
            }
        }
        return billingKey;
    }

    /**
     * 해당 tranKey로 등록함으로써 사용된 예약발송 비용에대하여 반환합니다.
     * 최신쿠폰순으로 금액(Double)을 가져오기때문에 여러종류, 여러개의 쿠폰이 조합되어 있을경우 사용할수없습니다.
     *
     * @param String userKey
     * @param String tranKey
     * @param ServiceType serviceType
     * @param Long reqCount
     * @param String updateUser
     * @throws BillingServiceException
     */
    @Deprecated
    public long cancelReservMsgUsedCoupon(String userKey, String tranKey, ServiceType serviceType, Long reqCount, String updateUser) throws BillingServiceException {
        long billingKey = -1;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        try{
            if(autoCommit) sqlMapClient.startTransaction();

            // 2. 보전할 건수 셋팅
            int refundCnt = reqCount.intValue();

            // 3. 예약발송에 사용된 빌링의 광고거래식별키(tran_key) 를 그대로 사용하여 빌링로그 정보를 가져옵니다.
            Map<String, Object> logParamMap = new HashMap<String, Object>();
            logParamMap.put("tranKey", tranKey);
            logParamMap.put("billingLogType", "03");
            // Same lookup chain as refundFailMsgUsedCoupon. The log map keeps tranKey and type 03
            // when billingLogSeq is added.
            BillingLog deductBillingLog = (BillingLog)sqlMapClient.queryForObject("BillingLog.getBillingLog", logParamMap);
            if(deductBillingLog==null) throw new BillingServiceException("201"); // 접근가능한 트랜잭션 데이터를 찾을 수 없습니다.

            // 3-1.예약의 빌링로그 Seq로 빌링로그쿠폰 의 데이터를 가져옵니다.
            logParamMap.put("billingLogSeq", deductBillingLog.getBillingLogSeq());
            List<BillingLogUserCoupon> deductBillingUserCoupon = sqlMapClient.queryForList("BillingLog.getBillingLogUserCoupon", logParamMap);
            if(deductBillingUserCoupon==null) throw new BillingServiceException("201"); // 접근가능한 트랜잭션 데이터를 찾을 수 없습니다.

            // 3-2. 예약에 사용된 유저쿠폰키 정보를 리스트에 담습니다.
            List<Long> billingUserCouponKey = new ArrayList<Long>();
            for(int i = 0 ; i < deductBillingUserCoupon.size() ; i++){
                billingUserCouponKey.add(deductBillingUserCoupon.get(i).getUserCouponKey());
            }

            // 4. 유저가 가지고있는 쿠폰 중 3-2번에서 확인한 사용쿠폰 리스트에 대한 쿠폰정보를 검색합니다.

            paramMap.put("userKey", userKey);
            paramMap.put("userCouponKeyList", billingUserCouponKey);
            paramMap.put("serviceType", serviceType.getCode());
            // Only serviceType and useYn are added to userKey and the key list. This paramMap was
            // never filled before, so it carries nothing else.
            paramMap.put("useYn", "Y");
            List<UserCouponJoinPrice> userCouponList = sqlMapClient.queryForList("CouponCommon.getUserCouponJoinPrice", paramMap);
            if(userCouponList==null || userCouponList.size()<1) throw new BillingServiceException("301"); // 해당 사용자에게 등록된 쿠폰이 없습니다.

            String logType = "13";
            billingKey = calcRefundCoupon(userKey
                                         , refundCnt
                                         , updateUser
                                         , userCouponList
                                         , false
                                         , logType
                                         , false
                                          );

            if(autoCommit) sqlMapClient.commitTransaction();
        }catch(SQLException se){
            se.printStackTrace();
            throw new BillingServiceException("101"); // SQL에러가 발생하였습니다.
        }catch(BillingServiceException be){
            throw be;
        }catch(Exception e){
            e.printStackTrace();
            throw new BillingServiceException();
        }finally{
            try{
                if(autoCommit) sqlMapClient.endTransaction();
            }catch(SQLException e){
                e.printStackTrace();
                throw new BillingServiceException("102"); // 트랜잭션 종료 에러입니.
            }
        }
        return billingKey;
    }

	/**
	 * 광고 차감 기록에 대한 취소시 청구 비용이 환원되어야할 경우의 프로시져
	 *
	 * @param String userKey
	 * @param long billingKey
	 * @param String updateUser
	 * @throws BillingServiceException
	 */
	public long refundBillContents(String userKey, long billingKey, String updateUser) throws BillingServiceException {
        long returnBillingKey = -1;
        // 1. 차감된금액에 대하여 환원처리를 위해 amount 와 유저쿠폰정보를 가져오기위해 먼저 billing_log 정보를 가져옵니다.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("billingLogSeq", billingKey);
        paramMap.put("userKey", userKey);
        try{
            if(autoCommit) sqlMapClient.startTransaction();

            // The log must exist for this seq and user key.
            BillingLog billingLog = (BillingLog)sqlMapClient.queryForObject("BillingLog.getBillingLog", paramMap);
            if(billingLog==null) throw new BillingServiceException("201"); // 접근가능한 트랜잭션 데이터를 찾을 수 없습니다.

            // Only logs with no tranKey are refunded here; any other log throws 302 before
            // anything is written.
            if(billingLog.getTranKey()!=null) throw new BillingServiceException("302"); // 충전 데이터에대한 환원이 아닙니다.

            // 2. 차감시 사용된 유저쿠폰에대한 정보를 가져옵니다.
            paramMap.put("billingLogSeq", billingLog.getBillingLogSeq());
            paramMap.put("paymentType", "02");
            paramMap.put("couponType", "05");
            // Expects one coupon row with payment type 02 and coupon type 05. paramMap still holds
            // userKey as well.
            BillingLogUserCoupon billingLogUserCoupon = (BillingLogUserCoupon)sqlMapClient.queryForObject("BillingLog.getBillingLogUserCoupon", paramMap);
            if(billingLogUserCoupon==null) throw new BillingServiceException("202"); // 접근가능한 트랜잭션 데이터를 찾을 수 없습니다.

            //TODO 주의 : 가장 중요하게 체크해야될부분은 billingLogUserCoupon 과 userCoupon 의 쿠폰타입이 같은지 파악해야함.
            //어짜피 이로직에서 기준은 해당 빌링로직에 등록된 사용금액만큼 환원되야하는 관점이라 타입이 달라도 되지만 해당 내용을 인지해야함.

            System.out.println("getBillingLogSeq  :" + billingLog.getBillingLogSeq());
            System.out.println("getAllAmount      :" + billingLog.getAllAmount());
            System.out.println("getUserCouponKey  :" + billingLogUserCoupon.getUserCouponKey());

            // 3. 유저쿠폰정보를 통하여 환원처리를 진행합니다.
            Map<String, Object> refundMap = new HashMap<String, Object>();
            // The whole allAmount of the original log goes back to that one coupon, whatever the
            // coupon row's own amount was.
            refundMap.put("useAmount", billingLog.getAllAmount());
            refundMap.put("updateUser", updateUser);
            refundMap.put("userCouponKey", billingLogUserCoupon.getUserCouponKey());
            int logUpdateCnt = sqlMapClient.update("CouponDeduction.refundUserCoupon", refundMap);
            if(logUpdateCnt<1) throw new BillingServiceException("701"); // 빌링로그를 업데이트하지 못했습니다.

            // 4. 빌링로그의 환원기록을 남기기 전에 기존 로그에 환원에 대한 로그가 이미남아있으므로 환원기록 flag 를 변경하기위해 billinglog 를 업데이트 합니다.
            BillingLog updateBillingLog = new BillingLog();
            updateBillingLog.setUpdateUser(updateUser);
            updateBillingLog.setBillingLogSeq(billingKey);
            updateBillingLog.setBillingLogType(billingLog.getBillingLogType());
            // Marks the original log with extraTranKey 00000000 so later reads can tell it was
            // refunded. The refund rows are inserted only after this update succeeds.
            updateBillingLog.setExtraTranKey("00000000");  // 업데이트발생전에 추가식별자 존재시 차후 환불된 건인지 판단할수있도록 임의로 00000000 셋팅을 합니다.
            int updateCnt = sqlMapClient.update("BillingLog.updateBillingLog", updateBillingLog);
            if(updateCnt<1) throw new BillingServiceException("209"); // 환원기록을 위한 빌링로그정보를 업데이트 하지 못했습니다.

            billingLog.setBillingLogType("15");
            billingLog.setRegUser(updateUser);
            // The fetched log object is reused, so the new type 15 row copies its other fields,
            // including allAmount and the user key.
            Long billingLogKey = (Long)sqlMapClient.insert("BillingLog.insertBillingLog", billingLog);
            if(billingLogKey==null) throw new BillingServiceException("206"); // 빌링로그저장에 실패하  데이터.

            billingLogUserCoupon.setBillingLogSeq(billingLogKey);
            billingLogUserCoupon.setUserCouponKey(billingLogUserCoupon.getUserCouponKey());
            billingLogUserCoupon.setPaymentType("02");
            billingLogUserCoupon.setCouponType("05");
            // A bill refund is logged as one unit of the full amount. afterAmount stays null
            // because no coupon balance is read here.
            billingLogUserCoupon.setReqCount(1.0);
            billingLogUserCoupon.setAmount(billingLog.getAllAmount());
            billingLogUserCoupon.setAfterAmount(null);
            int insertCnt = sqlMapClient.update("BillingLog.insertBillingLogUserCoupon", billingLogUserCoupon);
            if(insertCnt<1) throw new BillingServiceException("207"); // 빌링로그쿠폰 접근개체 저장에 실패하
            if(autoCommit) sqlMapClient.commitTransaction();
            // Set only after the commit step. Every failure throws, so this method never returns
            // -1.
            returnBillingKey = billingLogKey;
        }catch(SQLException se){
            se.printStackTrace();
            throw new BillingServiceException("101"); // SQL에러가 발생하였습니다.
        }catch(BillingServiceException be){
            throw be;
        }catch(Exception e){
            e.printStackTrace();
            throw new BillingServiceException();
        }finally{
            try{
                if(autoCommit) sqlMapClient.endTransaction();
            }catch(SQLException e){
                e.printStackTrace();
                throw new BillingServiceException("102"); // 트랜잭션 종료 에러입니.
            }
        }
        return returnBillingKey;
    }

    /**
     * For callers that set autoCommit to false. They open the transaction here, then call
     * commitTran and always endTran, which rolls back anything not committed.
     */
    public void startTran() throws BillingServiceException{
        if(sqlMapClient!=null){
            try {
                sqlMapClient.startTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new BillingServiceException("103");
            }
        }
    }

    public void endTran() throws BillingServiceException{
        if(sqlMapClient!=null){
            try {
                sqlMapClient.endTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new BillingServiceException("104");
            }
        }
    }

    /**
     * Commit failures share code 104 with endTran.
     */
    public void commitTran() throws BillingServiceException{
        if(sqlMapClient!=null){
            try {
                sqlMapClient.commitTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new BillingServiceException("104");
            }
        }
    }

	/**
	 * Set this before starting a refund. With false, the refund methods neither start, commit nor
	 * end a transaction.
	 */
	public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }
	public boolean getAutoCommit() {
		return this.autoCommit;
	}

}
