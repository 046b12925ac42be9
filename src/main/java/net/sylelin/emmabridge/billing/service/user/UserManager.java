/*
 * Manages billing user groups and the users inside them. Each public method builds a BillingUser
 * or BillingUserGroup from plain arguments, sets its status and audit fields, and hands it to a
 * private overload that forwards to the shared UserDAO. Status changes are all updates of the
 * useYn field: "Y" on insert and unblock, "P" on block and "N" on soft delete. The realDelete
 * methods remove rows instead. The transaction methods pass straight to the same DAO: after
 * startTran, several writes followed by commitTran and endTran form one unit instead of each
 * committing on its own.
 */
package net.sylelin.emmabridge.billing.service.user;

import java.util.List;

import net.sylelin.emmabridge.billing.domain.dto.BoardDTO;
import net.sylelin.emmabridge.billing.domain.enummeration.PaymentType;
import net.sylelin.emmabridge.billing.domain.user.BillingUser;
import net.sylelin.emmabridge.billing.domain.user.BillingUserGroup;
import net.sylelin.emmabridge.billing.service.common.CommonService;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;
import net.sylelin.emmabridge.billing.service.user.dao.UserDAO;

public class UserManager implements CommonService
{
    /**
     * Created once per manager. Its autoCommit flag and open SqlMapClient transaction are the
     * state every call on this instance shares, so all writes made between startTran and endTran
     * join the same transaction.
     */
    private UserDAO dao = null;

    public UserManager()
    {
        // The DAO fetches its SqlMapClient in its own constructor, so building a manager is all
        // the setup a caller needs.
        dao = new UserDAO();
    }

    /**
    * Insert BillingUserGroup
    *
    * @param groupId
    * @param groupName
    * @param paymentType
    * @param updateUser
    * @return
    */
    public boolean insertBillingUserGroup(String groupId, String groupName, PaymentType paymentType, String updateUser) throws BillingServiceException
    {
        // New groups start with useYn "Y". The caller's updateUser is stored as the registering
        // user (regUser), not in the updateUser field.
        BillingUserGroup billingUserGroup = new BillingUserGroup();
        billingUserGroup.setGroupId(groupId);
        billingUserGroup.setGroupName(groupName);
        // Only the enum's code is stored. A null paymentType therefore throws here, before
        // anything reaches the DAO.
        billingUserGroup.setPaymentType(paymentType.getCode());
        billingUserGroup.setRegUser(updateUser);
        billingUserGroup.setUseYn("Y");
        return insertBillingUserGroup(billingUserGroup);
    }

    /**
    * Insert BillingUserGroup
    *
    * @param billingUserGroup
    * @return
    */
    private boolean insertBillingUserGroup(BillingUserGroup billingUserGroup) throws BillingServiceException
    {
        // True only when the insert statement reports at least one affected row.
        return dao.insertBillingUserGroup(billingUserGroup);    
    }

    /**
    * Insert BillingUser
    * 
    * @param userKey
    * @param groupId
    * @param clientId
    * @param updateUser
    * @return
    */
    public boolean insertBillingUser(String userKey, String groupId, String clientId, String updateUser) throws BillingServiceException
    {
        // Like groups, a new user starts with useYn "Y" and records updateUser as regUser.
        BillingUser user = new BillingUser();
        user.setUserKey(userKey);
        user.setGroupId(groupId);
        user.setClientId(clientId);
        user.setUseYn("Y");
        user.setRegUser(updateUser);
        return insertBillingUser(user); 
    }
    
    /**
    * Insert BillingUser
    *
    * @param billingUser
    * @return
    */
    private boolean insertBillingUser(BillingUser billingUser) throws BillingServiceException
    {
        boolean flag = false;

        // A user is only inserted under a group the lookup finds. If the lookup returns null,
        // nothing is written and false is returned, the same result as an insert that affected no
        // rows. For example, groupId "G1" with no matching group returns false without running the
        // insert. With autoCommit off, this lookup runs inside the caller's open transaction.
        BillingUserGroup billingUserGroup = dao.getBillingUserGroup(billingUser.getGroupId());
        if( billingUserGroup != null )
        {
            flag = dao.insertBillingUser(billingUser);            
        }
        return flag;
    }    

    /**
    * Update BillingUserGroup
    * 
    * @param groupId
    * @param groupName
    * @param paymentType
    * @param updateUser
    * @return
    */
    public boolean updateBillingUserGroup(String groupId, String groupName, PaymentType paymentType, String updateUser) throws BillingServiceException
    {
        // No useYn is set here. Status changes go through the block, unblock and delete methods,
        // which use the same DAO update with status fields filled in.
        BillingUserGroup billingUserGroup = new BillingUserGroup();
        billingUserGroup.setGroupId(groupId);
        billingUserGroup.setGroupName(groupName);
        billingUserGroup.setPaymentType(paymentType.getCode());
        billingUserGroup.setUpdateUser(updateUser);
        return updateBillingUserGroup(billingUserGroup); 
    }

    /**
    * Update BillingUserGroup
    * 
    * @param billingUserGroup
    * @return
    */
    private boolean updateBillingUserGroup(BillingUserGroup billingUserGroup) throws BillingServiceException
    {
        return dao.updateBillingUserGroup(billingUserGroup); 
    }    

    /**
    * Update BillingUser
    *
    * @param userKey
    * @param clientId
    * @param updateUser
    * @return
    */
    public boolean updateBillingUser(String userKey, String clientId, String updateUser) throws BillingServiceException
    {
        // Only clientId is changed through this path. groupId is left unset on the object, so a
        // user cannot be moved to another group here.
        BillingUser user = new BillingUser();
        user.setUserKey(userKey);
        user.setClientId(clientId);
        user.setUpdateUser(updateUser);
        return updateBillingUser(user); 
    }

    /**
    * Update BillingUser
    * 
    * @param billingUser
    * @return
    */
    private boolean updateBillingUser(BillingUser billingUser) throws BillingServiceException
    {
        boolean flag = false;
        // Passes the DAO result through unchanged: true when at least one row was updated, false
        // for zero rows or a null argument.
        flag = dao.updateBillingUser(billingUser);         
        return flag;
    }

    /**
    * block an BillingUserGroup
    *
    * @param groupId
    * @param updateUser
    * @return
    */
    public boolean blockBillingUserGroup(String groupId, String updateUser) throws BillingServiceException
    {
        // Blocking sets useYn to "P" and passes whereUseYn "Y" as the expected current status, so
        // together they describe a "Y" to "P" transition. Unblocking below swaps the two values.
        BillingUserGroup billingUserGroup = new BillingUserGroup();
        billingUserGroup.setGroupId(groupId);
        billingUserGroup.setUpdateUser(updateUser);
        billingUserGroup.setUseYn("P");
        billingUserGroup.setWhereUseYn("Y");
        return blockBillingUserGroup(billingUserGroup);
    }

    /**
    * block an BillingUserGroup
    * 
    * @param billingUser
    * @return
    */
    private boolean blockBillingUserGroup(BillingUserGroup billingUser) throws BillingServiceException
    {
        // Reuses the general group update statement. Only the status fields set on the object
        // distinguish this call from updateBillingUserGroup.
        return dao.updateBillingUserGroup(billingUser);
    }

    /**
    * block an BillingUser
    * 
    * @param userKey
    * @param updateUser
    * @return
    */
    public boolean blockBillingUser(String userKey, String updateUser) throws BillingServiceException
    {
        // The same "Y" to "P" transition as for groups, applied to one user selected by userKey.
        BillingUser billingUser = new BillingUser();
        billingUser.setUserKey(userKey);
        billingUser.setUpdateUser(updateUser);
        billingUser.setUseYn("P");
        billingUser.setWhereUseYn("Y");
        return blockBillingUser(billingUser);
    }

    /**
    * block an BillingUser
    * 
    * @param billingUser
    * @return
    */
    private boolean blockBillingUser(BillingUser billingUser) throws BillingServiceException
    {
        // Reuses the general user update statement, so a false result just means no row was
        // updated.
        return dao.updateBillingUser(billingUser);
    }

    /**
    * unblock an BillingUserGroup
    *
    * @param groupId
    * @param updateUser
    * @return
    */
    public boolean unBlockBillingUserGroup(String groupId, String updateUser) throws BillingServiceException
    {
        // Reverse of blocking: whereUseYn "P" is the expected current status and useYn "Y" the new
        // one.
        BillingUserGroup billingUserGroup = new BillingUserGroup();
        billingUserGroup.setGroupId(groupId);
        billingUserGroup.setUpdateUser(updateUser);
        billingUserGroup.setUseYn("Y");
        billingUserGroup.setWhereUseYn("P");
        return unBlockBillingUserGroup(billingUserGroup);
    }

    /**
    * unblock an BillingUserGroup
    * 
    * @param billingUser
    * @return
    */
    private boolean unBlockBillingUserGroup(BillingUserGroup billingUser) throws BillingServiceException
    {
        return dao.updateBillingUserGroup(billingUser);
    }
    
    /**
    * unblock an BillingUser
    *
    * @param userKey
    * @param updateUser
    * @return
    */
    public boolean unBlockBillingUser(String userKey, String updateUser) throws BillingServiceException
    {
        // The user counterpart of unBlockBillingUserGroup, keyed by userKey.
        BillingUser billingUser = new BillingUser();
        billingUser.setUserKey(userKey);
        billingUser.setUpdateUser(updateUser);
        billingUser.setUseYn("Y");
        billingUser.setWhereUseYn("P");
        return unBlockBillingUser(billingUser);
    }

    /**
    * unblock an BillingUser
    * 
    * @param billingUser
    * @return
    */
    private boolean unBlockBillingUser(BillingUser billingUser) throws BillingServiceException
    {
        return dao.updateBillingUser(billingUser);
    }
    
    
    /**
    * delete an BillingUser
    *
    * @param userKey
    * @return
    */
    public boolean deleteBillingUser(String userKey) throws BillingServiceException
    {
        // Soft delete: the row stays and useYn becomes "N" through the ordinary update statement.
        // Unlike block and unblock, no updateUser or whereUseYn is set. realDeleteBillingUser is
        // the variant that removes the row.
        BillingUser billingUser = new BillingUser();
        billingUser.setUserKey(userKey);
        billingUser.setUseYn("N");
        return deleteBillingUser(billingUser);
    }

    /**
    * delete an BillingUser
    * 
    * @param billingUser
    * @return
    */
    private boolean deleteBillingUser(BillingUser billingUser) throws BillingServiceException
    {
        return dao.updateBillingUser(billingUser);
    }

    /**
    * delete an BillingUserGroup
    *
    * @param groupId
    * @return
    */
    public boolean deleteBillingUserGroup(String groupId) throws BillingServiceException
    {
        // Only the group's own status becomes "N". Its users keep theirs, unlike
        // realDeleteBillingUserGroup, which also removes the group's users.
        BillingUserGroup billingUserGroup = new BillingUserGroup();
        billingUserGroup.setGroupId(groupId);
        billingUserGroup.setUseYn("N");
        return deleteBillingUserGroup(billingUserGroup);
    }

    /**
    * delete an BillingUserGroup
    * 
    * @param billingUserGroup
    * @return
    */
    private boolean deleteBillingUserGroup(BillingUserGroup billingUserGroup) throws BillingServiceException
    {
        return dao.updateBillingUserGroup(billingUserGroup);
    }

    /**
    * remove an BillingUser from DB
    * 
    * @param userKey
    */
    public void realDeleteBillingUser(String userKey) throws BillingServiceException
    {
        BillingUser billingUser = new BillingUser();
        billingUser.setUserKey(userKey);
        // The DAO's boolean result is discarded, so a userKey that matches nothing completes
        // without error. A null userKey makes the DAO return before any statement runs.
        realDeleteBillingUser(billingUser);
    }

    /**
     * remove an BillingUser from DB
     * 
     * @param billingUser
     */
    private void realDeleteBillingUser(BillingUser billingUser) throws BillingServiceException
    {
        dao.deleteBillingUser(billingUser);
    }

    /**
     * remove an BillingUserGroup from DB
     *
     * @param groupId
     */
    public void realDeleteBillingUserGroup(String groupId) throws BillingServiceException
    {
        BillingUserGroup billingUserGroup = new BillingUserGroup();
        billingUserGroup.setGroupId(groupId);
        // The DAO first deletes every user carrying this groupId and then the group. With
        // autoCommit on, both happen in one transaction. A null groupId returns before either
        // statement runs.
        realDeleteBillingUserGroup(billingUserGroup);
    }
    
    /**
     * remove an BillingUserGroup from DB
     * 
     * @param billingUserGroup
     */
    private void realDeleteBillingUserGroup(BillingUserGroup billingUserGroup) throws BillingServiceException
    {
        dao.deleteBillingUserGroup(billingUserGroup);
    }
    
    /**
     * get BillingUser
     * 
     * @param userKey
     * @return
     */
    public BillingUser getBillingUser(String userKey) throws BillingServiceException
    {
        // Passes useYn "Y" with no group or client filter. The query still receives all four keys,
        // the unused ones as null.
        return getBillingUser(userKey, null, null, "Y");
    }

    /**
     * get BillingUser
     * 
     * @param userKey
     * @param groupId
     * @return
     */
    public BillingUser getBillingUser(String userKey, String groupId) throws BillingServiceException
    {
        // Same as the one-argument form, but also narrows the lookup by groupId.
        return getBillingUser(userKey, groupId, null, "Y");
    }

    /**
     * get BillingUserGroup
     * 
     * @param groupId
     * @return
     */
    public BillingUserGroup getBillingUserGroup(String groupId) throws BillingServiceException
    {
        // Looks up by groupId only. Unlike getBillingUser, no status value is passed.
        return dao.getBillingUserGroup(groupId);
    }

    /**
     * get BillingUser
     * 
     * @param userKey
     * @param groupId
     * @param clientId
     * @param useYn
     * @return
     */
    public BillingUser getBillingUser(String userKey, String groupId, String clientId, String useYn) throws BillingServiceException
    {
        // All four values go into the query's parameter map, nulls included. iBATIS queryForObject
        // yields null when no row matches.
        return dao.getBillingUser(userKey, groupId, clientId, useYn);
    }
    
    /**
     * get User PaymentType
     * 
     * @param userKey
     * @return
     */
    public String getUserPaymentType(String userKey) throws BillingServiceException
    {
        // Returns the stored value as a String, as the query yields it, not as a PaymentType. It
        // is null when no row matches.
        return dao.getUserPaymentType(userKey);
    }
    
    /**
     * get BillingUserGroup List
     * 
     * @param boardDTO
     * @return
     */
    public BoardDTO getUserGroupList(BoardDTO boardDTO) throws BillingServiceException
    {
        // The list query gets the paging parameters, while the count query gets only the plain
        // filters. totalRowCnt therefore counts all matching groups, not just the current page.
        // The same BoardDTO is filled in and returned.
        List<BillingUserGroup> list = dao.getBillingUserGroupList(boardDTO.getParamMapWithPagingMap());
        long size = dao.getBillingUserGroupListSize(boardDTO.getParamMap());
        boardDTO.setReturnList(list);
        boardDTO.setTotalRowCnt(size);
        return boardDTO;
    }
   
    /**
     * getBillingUserList 정보 
     * 
     * @param boardDTO
     * @return
     */
    public BoardDTO getBillingUserList(BoardDTO boardDTO) throws BillingServiceException
    {
        // Same paging/count split as getUserGroupList, applied to users. The DTO passed in is
        // modified and returned.
        List<BillingUser> list = dao.getBillingUserList(boardDTO.getParamMapWithPagingMap());
        long size = dao.getBillingUserListSize(boardDTO.getParamMap());
        boardDTO.setReturnList(list);
        boardDTO.setTotalRowCnt(size);
        return boardDTO;
    }

    /* (non-Javadoc)
     * @see net.sylelin.emmabridge.billing.service.common.CommonService#startTran()
     */
    @Override
    public void startTran() throws BillingServiceException
    {
        // autoCommit is turned off before the transaction starts, because every DAO write checks
        // it. Otherwise each write would open, commit and end its own transaction around each
        // call.
        dao.setAutoCommit(false);
        dao.startTran();
    }

    /* (non-Javadoc)
     * @see net.sylelin.emmabridge.billing.service.common.CommonService#endTran()
     */
    @Override
    public void endTran() throws BillingServiceException
    {
        // Ends the transaction and returns the DAO to per-call transactions. In iBATIS, ending
        // without a prior commitTran rolls the work back.
        dao.endTran();
        dao.setAutoCommit(true);
    }

    /* (non-Javadoc)
     * @see net.sylelin.emmabridge.billing.service.common.CommonService#commitTran()
     */
    @Override
    public void commitTran() throws BillingServiceException
    {
        // Must come before endTran for the writes made since startTran to be kept.
        dao.commitTran();
    }


    /* (non-Javadoc)
     * @see net.sylelin.emmabridge.billing.service.common.CommonService#setAutoCommit(boolean)
     */
    @Override
    public void setAutoCommit(boolean autoCommit) 
    {
        // Changes the DAO flag directly. It neither starts nor ends a transaction.
        dao.setAutoCommit(autoCommit);        
    }

    /* (non-Javadoc)
     * @see net.sylelin.emmabridge.billing.service.common.CommonService#getAutoCommit()
     */
    @Override
    public boolean getAutoCommit() 
    {
        return dao.getAutoCommit();        
    }


    /**
     * @param args
     */
    public static void main(String[] args)
    {

        // Manual check of the paged group list: page 2 with 2 rows per page, printing the total
        // row count, page count and returned rows.
        UserManager mgr = new UserManager();

        BoardDTO dto = new BoardDTO();
        dto.setPageViewNo(2L);
        dto.setRowPerPage(2L);
        
        try
        {
            dto = mgr.getUserGroupList(dto);
        }
        catch (BillingServiceException e)
        {
            // On failure the trace is printed and execution continues, so the prints below show
            // the dto as it stood before the call.
            e.printStackTrace();
        }
        
        System.out.println( dto.getTotalRowCnt() );
        System.out.println( dto.getTotalPageCnt() );
        System.out.println( dto.getReturnList() );
        

    }



}
