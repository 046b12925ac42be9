package net.sylelin.emmabridge.billing.service.billinglog;

import java.util.ArrayList;
import java.util.List;

import net.sylelin.emmabridge.billing.domain.log.BillingLog;
import net.sylelin.emmabridge.billing.service.billinglog.dao.BillingLogDAO;
import net.sylelin.emmabridge.billing.service.common.CommonService;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

/** 
 * <pre>
 * 빌링 로깅관련 작업을 정의한다.
 * </pre>
 *
 */
public class BillingLogManager implements CommonService {
    
    /** 데이터 access관련 객체 */
    BillingLogDAO dao = null;
    
    /**
     * Each manager builds its own DAO, so transaction calls on one manager never touch another
     * manager's DAO.
     */
    public BillingLogManager() {
        dao = new BillingLogDAO();
    }
    
    /**
     * 서비스 구분 및 TRAN KEY 에 해당하는 청구 로깅 정보를 가져온다.
     * 
     * @param billingLogType
     * @param tranKey
     * @param billingKey
     * @return
     * @throws BillingServiceException 
     */
    public BillingLog getBillingLogOne(String billingLogType, String tranKey, Long billingKey) throws BillingServiceException {
        // The DAO query only takes a list of types, so a single type is wrapped as a one-element
        // list.
        List<String> billingLogTypeList = new ArrayList<String>();
        billingLogTypeList.add(billingLogType);
        
        return dao.getBillingLogOne(billingLogTypeList, tranKey, billingKey);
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
        return dao.getBillingLogOne(billingLogTypeList, tranKey, billingKey);
    }
    
    /** 
     * 빌링 로깅 트랜잭션 작업 시작
     * @throws BillingServiceException
     */
    public void startTran() throws BillingServiceException {
        // The flag is cleared before the transaction starts. endTran sets it back only after the
        // transaction ends.
        dao.setAutoCommit(false);
        dao.startTran();
    }
    
    /** 
     * 빌링 로깅 트랜잭션 작업 종료
     * @throws BillingServiceException
     */
    public void endTran() throws BillingServiceException {
        // Call commitTran first. Ending without a commit leaves the work uncommitted. If
        // dao.endTran throws, autoCommit stays false.
        dao.endTran();
        dao.setAutoCommit(true);
    }
    
    /** 
     * 빌링 로깅 트랜잭션 COMMIT 처리
     * @throws BillingServiceException
     */
    public void commitTran() throws BillingServiceException {
        dao.commitTran();
    }
    
    /**
     * Auto commit 값을 설정한다.
     * @param autoCommit
     */
    public void setAutoCommit(boolean autoCommit) {
        dao.setAutoCommit(autoCommit);
    }
    
    /**
     * Auto commit 값을 반환한다.
     */
    public boolean getAutoCommit() {
        return dao.getAutoCommit();
    }
    
    /**
     * This is an ad hoc lookup. It passes null as billingKey, so the query is keyed by type and
     * tranKey only.
     */
    public static void main(String[] args) {
        
        BillingLogManager mgr = new BillingLogManager();
        
        try {
            BillingLog b = mgr.getBillingLogOne("03", "L0T725", null);
            System.out.println(b);
        } catch (BillingServiceException e) {
            e.printStackTrace();
        }
        
    }
}
