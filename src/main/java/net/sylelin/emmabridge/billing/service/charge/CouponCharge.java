package net.sylelin.emmabridge.billing.service.charge;

import java.sql.Timestamp;
import java.util.List;

import net.sylelin.emmabridge.billing.domain.coupon.CouponTemplate;
import net.sylelin.emmabridge.billing.domain.coupon.PaymentSystem;
import net.sylelin.emmabridge.billing.domain.coupon.PgPaymentLog;
import net.sylelin.emmabridge.billing.domain.coupon.UserCoupon;
import net.sylelin.emmabridge.billing.domain.coupon.UserReissueInfo;
import net.sylelin.emmabridge.billing.domain.dto.BoardDTO;
import net.sylelin.emmabridge.billing.domain.enummeration.ActionType;
import net.sylelin.emmabridge.billing.domain.enummeration.DateType;
import net.sylelin.emmabridge.billing.service.charge.dao.CouponChargeDAO;
import net.sylelin.emmabridge.billing.service.common.CommonService;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

/** 
 * <pre>
 * 쿠폰 제품과 관련된 작업을 정의한다.
 * </pre>
 *
 */
public class CouponCharge implements CommonService {

    /** 데이터 ACCESS 과 업무를 수행할 객체 */
    private CouponChargeDAO dao = null;
    
    /**
     * Each instance owns its own DAO. Transaction state set through one instance applies only to
     * that DAO.
     */
    public CouponCharge() {
        dao = new CouponChargeDAO();
    }
    /**
     * 쿠폰 상품 정보 리스트를 가져온다.
     * 
     * @param userViewYn
     * @param psUseYn
     * @return
     * @throws BillingServiceException
     */
    public List<PaymentSystem> getPaymentSystem(String userViewYn, String psUseYn) throws BillingServiceException {
        return dao.getPaymentSystem(userViewYn, psUseYn);
    }
    
    /**
     * 특정 그룹에 해당하는 상품 정보 리스트를 가져온다.
     * 
     * @param groupId
     * @param userViewYn
     * @param psUseYn
     * @return
     * @throws BillingServiceException
     */
    public List<PaymentSystem> getPaymentSystemByGroup(String groupId, String userViewYn, String psUseYn) throws BillingServiceException {
        return dao.getPaymentSystemByGroup(groupId, userViewYn, psUseYn);
    }
    
    /**
     * 쿠폰 상품 정보 리스트를 Paging 처리된 내역으로 가져온다.
     * 
     * @param dto
     * @return
     * @throws BillingServiceException
     */
    public BoardDTO getPaymentSystemList(BoardDTO dto) throws BillingServiceException {
        
        // The list query gets the paging map, but the count query gets the unpaged map. So
        // totalRowCnt counts all matching rows, not just one page.
        List list = dao.getPaymentSystemList(dto.getParamMapWithPagingMap());
        long size = dao.getPaymentSystemListSize(dto.getParamMap());
        
        // The caller's dto is filled in place and returned. The returned object is the same one
        // that was passed in.
        dto.setReturnList(list);
        dto.setTotalRowCnt(size);
        
        return dto;
    }
    
    /**
     * 특정 쿠폰 상품 정보를 가져온다.
     * 
     * @param psKey
     * @return
     * @throws BillingServiceException
     */
    public PaymentSystem getPaymentSystem(Integer psKey) throws BillingServiceException {
        return dao.getPaymentSystem(psKey);
    }
    
    /**
     * 쿠폰 상품 정보 입력 처리한다.
     * 
     * @param ps
     * @return
     * @throws BillingServiceException
     */
    public boolean insertPaymentSystem(PaymentSystem ps) throws BillingServiceException {
        boolean flag = false;
        flag = dao.insertPaymentSystem(ps);
        return flag;
    }
    
    /**
     * 쿠폰 상품 정보 수정 처리한다.
     * 
     * @param ps
     * @return
     * @throws BillingServiceException
     */
    public boolean updatePaymentSystem(PaymentSystem ps) throws BillingServiceException {
        boolean flag = false;
        flag = dao.updatePaymentSystem(ps);
        return flag;
    }
    
    /**
     * 쿠폰 템플릿 정보를 수정 처리한다.
     * 
     * @param couponTemplate
     * @return
     * @throws BillingServiceException
     */
    public boolean updateCouponTemplate(CouponTemplate couponTemplate) throws BillingServiceException {
        boolean flag = false;
        flag = dao.updateCouponTemplate(couponTemplate);
        return flag;
    }
    
    /**
     * 쿠폰 템플릿 정보를 입력처리한다.
     * 
     * @param couponTemplateList
     * @return
     * @throws BillingServiceException
     */
    public boolean addCouponTemplate(List<CouponTemplate> couponTemplateList) throws BillingServiceException {
        boolean flag = false;
        flag = dao.addCouponTemplate(couponTemplateList);
        return flag;
    }
    
    /**
     * 쿠폰 상품 구매 처리한다.
     * 
     * @param userKey
     * @param psKey
     * @param olderCouponExpired
     * @param dateType
     * @param issueDate
     * @param regUser
     * @param pgLog
     * @return
     * @throws BillingServiceException
     */
    public boolean purchasePaymentSystem(String userKey, Integer psKey, boolean olderCouponExpired, 
            DateType dateType, Integer issueDate, String regUser, PgPaymentLog pgLog) throws BillingServiceException {
        boolean flag = false;
        // olderCouponExpired, dateType and issueDate pass through unchanged. All purchase rules
        // are applied by the DAO.
        flag = dao.purchasePaymentSystem(userKey, psKey, olderCouponExpired, dateType, issueDate, regUser, pgLog);
        return flag;
    }
    
    /**
     * 유저가 보유한 쿠폰 리스트를 가져온다.
     * 
     * @param userKey
     * @param actionType
     * @return
     * @throws BillingServiceException
     */
    public List<UserCoupon> selectAllMyCouponList(String userKey, ActionType actionType) throws BillingServiceException {
        // Returns every coupon the user holds for the action type. selectPossibleMyCouponList
        // returns only the usable ones.
        return dao.selectAllMyCouponList(userKey, actionType);
    }
    
    /**
     * 유저가 정상적으로 이용가능한 쿠폰 리스트를 가져온다.
     * 
     * @param userKey
     * @param actionType
     * @return
     * @throws BillingServiceException
     */
    public List<UserCoupon> selectPossibleMyCouponList(String userKey, ActionType actionType) throws BillingServiceException {
        return dao.selectPossibleMyCouponList(userKey, actionType);
    }
    
    /**
     * 특정 쿠폰의 최대 사용 가능 금액을 업데이트한다.
     * 
     * @param userKey
     * @param userCouponKey
     * @param unlimitedYn
     * @param maxAmount
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    public boolean updateCouponMaxAmount(String userKey, Long  userCouponKey, String unlimitedYn, Long maxAmount, String updateUser) throws BillingServiceException {
        boolean flag = false;
        // unlimitedYn and maxAmount are passed separately. How they combine is decided by the DAO.
        flag = dao.updateCouponMaxAmount(userKey, userCouponKey, unlimitedYn, maxAmount, updateUser);
        return flag;
    }
    
    /**
     * 특정 쿠폰의 사용량을 업데이트한다.
     * 
     * @param userKey
     * @param userCouponKey
     * @param useAmount
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    public boolean updateCouponUseAmount(String userKey, Long  userCouponKey, Long useAmount, String updateUser) throws BillingServiceException {
        boolean flag = false;
        flag = dao.updateCouponUseAmount(userKey, userCouponKey, useAmount, updateUser);
        return flag;
    }
    
    /**
     * 특정 유저 쿠폰을 업데이트 수행한다.
     * 
     * @param userCoupon
     * @return
     * @throws BillingServiceException
     */
    public boolean updateUserCoupon(UserCoupon userCoupon) throws BillingServiceException {
        boolean flag = false;
        flag = dao.updateUserCoupon(userCoupon);
        return flag;
    }
    
    /**
     * 쿠폰을 최대 사용 처리한다.
     * 
     * @param userKey
     * @param userCouponKey
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    public boolean setMaxUsedCoupon(String userKey, Long  userCouponKey, String updateUser) throws BillingServiceException {
        boolean flag = false;
        // Only the user key, coupon key and updating user are sent. No amount is supplied by this
        // layer.
        flag = dao.setMaxUsedCoupon(userKey, userCouponKey, updateUser);
        return flag;
    }
    
    /**
     * 특정 쿠폰을 폐기 처리한다.
     * 
     * @param userKey
     * @param userCouponKey
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    public boolean discardCoupon(String userKey, Long  userCouponKey, String updateUser) throws BillingServiceException {
        boolean flag = false;
        flag = dao.discardCoupon(userKey, userCouponKey, updateUser);
        return flag;
    }
    
    /**
     * 특정 쿠폰을 폐기 처리된 쿠폰을 복구처리한다.
     * 
     * @param userKey
     * @param userCouponKey
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    public boolean cancelDiscardCoupon(String userKey, Long  userCouponKey, String updateUser) throws BillingServiceException {
        boolean flag = false;
        // This reverses discardCoupon for the same userKey and userCouponKey pair.
        flag = dao.cancelDiscardCoupon(userKey, userCouponKey, updateUser);
        return flag;
    }
    
    /**
     * 특정 유저들의 쿠폰 재발행 주기별 정보 리스트를 취득한다.
     * 
     * @param userKey
     * @return
     * @throws BillingServiceException
     */
    public List<UserReissueInfo> getUserReissueInfoList(String userKey) throws BillingServiceException {
        List<UserReissueInfo> userReissueInfoList = null;
        userReissueInfoList = dao.getUserReissueInfoList(userKey);
        return userReissueInfoList;
    }
    
    /**
     * 유저 쿠폰 재발행 기준일을 업데이트한다.
     * 
     * @param userReissueInfo
     * @return
     * @throws BillingServiceException
     */
    public boolean updateUserReissueInfo(UserReissueInfo userReissueInfo) throws BillingServiceException {
        boolean flag = false;
        flag = dao.updateUserReissueInfo(userReissueInfo);
        return flag;
    }
    
    /**
     * 월 단위 쿠폰 재발행 주기를 체크하여 쿠폰을 재발행한다.
     * 
     * @param issueDate
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    @Deprecated
    public boolean reissueCouponsMonth(int issueDate, String updateUser) throws BillingServiceException {
        // Deprecated. reissueCouponMonth takes a Timestamp and returns the number of reissued
        // coupons instead of a flag.
        boolean flag = false;
        flag = dao.reissueCouponsMonth(issueDate, updateUser);
        return flag;
    }
    
    /**
     * 일 단위 쿠폰 재발행 주기를 체크하여 쿠폰을 재발행한다.
     * 
     * @param issueDate
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    @Deprecated
    public boolean reissueCouponsDay(int issueDate, String updateUser) throws BillingServiceException {
        // Deprecated. reissueCouponDay takes a Timestamp and returns the number of reissued
        // coupons instead of a flag.
        boolean flag = false;
        flag = dao.reissueCouponsDay(issueDate, updateUser);
        return flag;
    }
    
    /**
     * 월 단위 쿠폰 재발행 주기를 체크하여 재발행 쿠폰 건수를 반환한다.
     * 
     * @param issueDate
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    public int reissueCouponMonth(Timestamp issueDate, String updateUser) throws BillingServiceException {
        int reissueCouponSize = 0;
        // The monthly cycle is chosen only by passing DateType.MONTH's code to the shared reissue
        // query.
        reissueCouponSize = dao.reissueCoupon(issueDate, DateType.MONTH.getCode(), updateUser);
        return reissueCouponSize;
    }
    
    /**
     * 일 단위 쿠폰 재발행 주기를 체크하여 재발행 쿠폰 건수를 반환한다.
     * 
     * @param issueDate
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    public int reissueCouponDay(Timestamp issueDate, String updateUser) throws BillingServiceException {
        int reissueCouponSize = 0;
        // The same reissue query is used as the monthly one, with DateType.DAY's code as the only
        // difference.
        reissueCouponSize = dao.reissueCoupon(issueDate, DateType.DAY.getCode(), updateUser);
        return reissueCouponSize;
    }
    
    /** 
     * 트랜잭션 작업 시작
     * @throws BillingServiceException
     */
    public void startTran() throws BillingServiceException {
        // autoCommit is cleared before the transaction starts, so the DAO already sees false when
        // startTran runs.
        dao.setAutoCommit(false);
        dao.startTran();
    }
    
    /** 
     * 트랜잭션 작업 종료
     * @throws BillingServiceException
     */
    public void endTran() throws BillingServiceException {
        // The flag goes back to true only if dao.endTran returns normally. If it throws,
        // autoCommit stays false.
        dao.endTran();
        dao.setAutoCommit(true);
    }
    
    /** 
     * 트랜잭션 COMMIT 처리
     * @throws BillingServiceException
     */
    public void commitTran() throws BillingServiceException {
        dao.commitTran();
    }
    
    /**
     * Auto commit 값을 설정한다.
     */
    public void setAutoCommit(boolean autoCommit) {
        // Setting the flag directly skips startTran and endTran. The caller must keep the flag and
        // the transaction state consistent.
        dao.setAutoCommit(autoCommit);
    }
    
    /**
     * Auto commit 값을 반환한다.
     */
    public boolean getAutoCommit() {
        return dao.getAutoCommit();
    }
}
