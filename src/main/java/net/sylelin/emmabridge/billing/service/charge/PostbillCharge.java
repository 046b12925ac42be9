package net.sylelin.emmabridge.billing.service.charge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientInfo;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientPrice;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillGroupInfo;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillGroupPrice;
import net.sylelin.emmabridge.billing.service.charge.dao.PostbillChargeDAO;
import net.sylelin.emmabridge.billing.service.common.CommonService;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

/** 
 * <pre>
 * 후불 제품과 관련된 작업을 정의한다.
 * </pre>
 *
 */
public class PostbillCharge implements CommonService{
    
    /** 데이터 ACCESS 과 업무를 수행할 객체 */
    private PostbillChargeDAO dao = null;
    
    /**
     * Each instance owns its own DAO. Transaction state set here applies only to that DAO.
     */
    public PostbillCharge() {
        dao = new PostbillChargeDAO();
    }
        
    /**
     * 후불 제품에 대한 그룹 정보(회원 영역, 단가/차등 단가) 정보를 입력한다.
     * 
     * @param groupInfoList
     * @param groupPriceList
     * @return
     * @throws BillingServiceException
     */
    public boolean insertPostbillGroupInfoList(List<PostbillGroupInfo> groupInfoList, List<PostbillGroupPrice> groupPriceList) throws BillingServiceException {
        boolean flag = false;
        
        // Group infos and group prices are sent as separate lists. Pairing them is left to the
        // DAO.
        flag = dao.insertPostbillGroupInfoList(groupInfoList, groupPriceList);
        
        return flag;
    }
    
    /**
     * 후불 그룹에 대한 정보(회원 영역, 단가/차등 단가) 정보를 가져온다.
     * 
     * @param groupId
     * @return
     * @throws BillingServiceException
     */
    public Map<String, Object> getPostbillGroupInfoList(String groupId) throws BillingServiceException {
        return dao.getPostbillGroupInfoList(groupId);
    }
    
    /**
     * 후불 그룹에 대한 정보(회원 영역, 단가/차등 단가) 정보를 업데이트 한다.
     * 
     * @param groupId
     * @param groupInfoList
     * @param groupPriceList
     * @return
     * @throws BillingServiceException
     */
    public boolean updatePostbillGroupInfo(String groupId,List<PostbillGroupInfo> groupInfoList,List<PostbillGroupPrice> groupPriceList) throws BillingServiceException {
        // groupId is passed apart from the lists, so the target group is set by this argument, not
        // by the list entries.
        return dao.updatePostbillGroupInfo(groupId,groupInfoList, groupPriceList);
    }
    
    /**
     * 사용자의 후불 정보를 가져온다.
     * 
     * @param clientInfo
     * @return
     * @throws BillingServiceException
     */
    public Map<String, Object> getPostbillClientInfoList(PostbillClientInfo clientInfo)throws BillingServiceException {
        return dao.getPostbillClientInfoList(clientInfo);
    }
    
    /**
     * 후불 제품과 관련된 단가/차등단가 정보를 등록한다.
     * 
     * @param postbillClientInfo
     * @return
     * @throws BillingServiceException
     */
    public boolean joinPostbillClient (PostbillClientInfo postbillClientInfo) throws BillingServiceException {
        // The single-client form wraps the info in a one-element list and takes prices from that
        // same object. A null postbillClientInfo throws NullPointerException at
        // getPostbillClientPrices.
        List<PostbillClientInfo> list = new ArrayList<PostbillClientInfo>();
        list.add(postbillClientInfo);
        return joinPostbillClient(list, postbillClientInfo.getPostbillClientPrices());
    }
    
    /**
     * 후불 제품과 관련된 단가/차등단가 정보를 등록한다.
     * 
     * @param clientInfoList
     * @param clientPriceList
     * @return
     * @throws BillingServiceException
     */
    public boolean joinPostbillClient (List<PostbillClientInfo> clientInfoList, List<PostbillClientPrice> clientPriceList) throws BillingServiceException {
        boolean flag = false;
        
        flag = dao.joinPostbillClient(clientInfoList, clientPriceList);
        
        return flag;
    }
    
    /**
     * 특정 유저의 후불정보를 업데이트한다.
     * 
     * @param userKey
     * @param newClientInfoList
     * @param newClientPriceList
     * @return
     * @throws BillingServiceException
     */
    public boolean updatePostbillClient(String userKey, List<PostbillClientInfo> newClientInfoList, List<PostbillClientPrice> newClientPriceList) throws BillingServiceException {
        boolean flag = false;
        // The new info and price lists are handed over whole for this userKey. Merging or
        // replacing is done by the DAO.
        flag = dao.updatePostbillClient(userKey, newClientInfoList, newClientPriceList);
        return flag;
    }
    
    /**
     * 후불 제품과 관련된 단가/차등단가 정보를 종료시킨다.
     * 
     * @param userKey
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    public boolean expirePostbillClientInfoUser (String userKey, String updateUser) throws BillingServiceException {
        boolean flag = false;
        
        // This expires by user. expirePostbillClientInfoGroup does the same for every client of a
        // group.
        flag = dao.expirePostbillClientInfoUser(userKey, updateUser);
        
        return flag;
    }
    
    /**
     * 그룹사와 관련된 단가/차등단가 정보를 종료시킨다.
     * 
     * @param groupId
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    public boolean expirePostbillClientInfoGroup (String groupId, String updateUser) throws BillingServiceException {
        boolean flag = false;
        
        flag = dao.expirePostbillClientInfoGroup(groupId, updateUser);
        
        return flag;
    }
    
    /**
     * 최초 발행일자 기반으로 매달 반복되는 사용자 후불 정보 리셋 처리한다.
     * 
     * @param resetDate
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    public int resetAllPostbillClientInfoMonth(int resetDate, String updateUser) throws BillingServiceException {
        int resetPostbillSize = 0;
        // Returns the number of clients reset for resetDate on the monthly cycle. The daily cycle
        // uses a separate DAO method.
        resetPostbillSize = dao.resetAllPostbillClientInfoMonth(resetDate, updateUser);
        return resetPostbillSize;
    }
    
    /**
     * 최초 발행일자 기반으로 매일 반복되는 사용자 후불 정보 리셋 처리한다.
     * 
     * @param resetDate
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    public int resetAllPostbillClientInfoDay(int resetDate, String updateUser) throws BillingServiceException {
        int resetPostbillSize = 0;
        // Returns the number of clients reset for resetDate on the daily cycle.
        resetPostbillSize = dao.resetAllPostbillClientInfoDay(resetDate, updateUser);
        return resetPostbillSize;
    }
    
    /**
     * 후불 제품 제품별 리셋 금액을 업데이트 한다.
     * 
     * @param userKey
     * @param serviceType
     * @param resetAmount
     * @param updateUser
     * @return
     * @throws BillingServiceException
     */
    public boolean updatePostbillClientResetAmount(String userKey, ServiceType serviceType, long resetAmount, String updateUser) throws BillingServiceException {
        boolean flag = false;
        // resetAmount is a primitive long, so null cannot reach the DAO. serviceType selects which
        // product's amount is updated.
        flag = dao.updatePostbillClientResetAmount(userKey, serviceType, resetAmount, updateUser);
        return flag;
    }
    
    /** 
     * 트랜잭션 작업 시작
     * @throws BillingServiceException
     */
    public void startTran() throws BillingServiceException {
        // autoCommit is cleared before the transaction starts, matching the order in endTran.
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
        dao.setAutoCommit(autoCommit);
    }
    
    /**
     * Auto commit 값을 반환한다.
     */
    public boolean getAutoCommit() {
        return dao.getAutoCommit();
    }
}
