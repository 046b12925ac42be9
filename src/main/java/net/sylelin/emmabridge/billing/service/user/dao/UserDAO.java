/*
 * Provides data access for billing users and groups through an iBATIS SqlMapClient, using mapped
 * statements in the "User" namespace. Each write method returns false for a null argument, runs
 * its statement and reports whether any row was affected. While autoCommit is true a write wraps
 * itself in its own start/commit/end transaction. While it is false, transaction control is left
 * to startTran, commitTran and endTran. Reads take map parameters and ignore the flag. SQL
 * failures are printed and rethrown as BillingServiceException carrying a short code string.
 */
package net.sylelin.emmabridge.billing.service.user.dao;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sylelin.emmabridge.billing.domain.user.BillingUser;
import net.sylelin.emmabridge.billing.domain.user.BillingUserGroup;
import net.sylelin.emmabridge.billing.ibatis.SqlMapFactory;
import net.sylelin.emmabridge.billing.service.common.CommonDAO;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

import org.apache.log4j.Logger;

public class UserDAO implements CommonDAO
{
    /**
     * Used only to log a failure to obtain the SqlMapClient.
     */
    private static Logger log = Logger.getLogger(UserDAO.class);

    /**
     * Obtained once from SqlMapFactory and stays null if the factory throws. startTran, endTran
     * and commitTran do nothing in that case.
     */
    private SqlMapClient sqlMapClient = null;

    public UserDAO()
    {
        // 生成实例/获得实例
        try
        {
            sqlMapClient = SqlMapFactory.getSqlMapper();
        }
        catch (Exception e)
        {
            // Only the message is logged, and construction still completes.
            log.error(e.getMessage());
        }
    }

    /**
     * Insert BillingUserGroup
     *
     * @param billingUserGroup
     * @return
     */
    public boolean insertBillingUserGroup(BillingUserGroup billingUserGroup) throws BillingServiceException
    {
        // flag stays false unless the statement reports a positive row count.
        boolean flag = false;
        if (billingUserGroup == null) return false;
        try
        {
            try
            {
                // With autoCommit on, this call owns its transaction. With it off, the statement
                // joins whatever transaction the caller opened through startTran.
                if (autoCommit)
                {
                    sqlMapClient.startTransaction();
                }

                // Runs through update(), which executes the mapped insert and returns its affected
                // row count.
                int updateSize = sqlMapClient.update("User.insertBillingUserGroup", billingUserGroup);

                if (updateSize > 0)
                {
                    flag = true;
                }
                if (autoCommit)
                {
                    // Commit happens only after the statement succeeds. On an SQLException control
                    // skips it and the finally block ends the transaction, which in iBATIS rolls
                    // it back.
                    sqlMapClient.commitTransaction();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                // The SQLException is reduced to code "101". The finally block still runs, and if
                // ending the transaction also fails, its "102" exception replaces this one.
                throw new BillingServiceException("101");
            }

        }
        finally
        {
            try
            {
                // Mirrors the start above: with autoCommit off nothing was started here, so
                // nothing is ended here either.
                if (autoCommit)
                {
                    sqlMapClient.endTransaction();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("102");
            }
        }

        return flag;
    }

    /**
     * Insert BillingUser
     * 
     * @param billingUser
     * @return
     */
    public boolean insertBillingUser(BillingUser billingUser) throws BillingServiceException
    {
        // Same transaction pattern as insertBillingUserGroup, running User.insertBillingUser
        // instead.
        boolean flag = false;
        if (billingUser == null) return false;
        try
        {
            try
            {
                if (autoCommit)
                {
                    sqlMapClient.startTransaction();
                }

                int updateSize = sqlMapClient.update("User.insertBillingUser", billingUser);

                if (updateSize > 0)
                {
                    flag = true;
                }
                if (autoCommit)
                {
                    sqlMapClient.commitTransaction();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("101");
            }

        }
        finally
        {
            try
            {
                if (autoCommit)
                {
                    sqlMapClient.endTransaction();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("102");
            }
        }

        return flag;
    }
    
    /**
     * Update BillingUserGroup
     * 
     * @param billingUserGroup
     * @return
     */
    public boolean updateBillingUserGroup(BillingUserGroup billingUserGroup) throws BillingServiceException
    {
        // Serves plain updates as well as block, unblock and soft delete of groups in UserManager.
        // The fields set on the object decide what the mapped statement changes.
        boolean flag = false;
        if (billingUserGroup == null) return false;
        try
        {
            try
            {
                if (autoCommit)
                {
                    sqlMapClient.startTransaction();
                }

                int updateSize = sqlMapClient.update("User.updateBillingUserGroup", billingUserGroup);
                // A count of 0, for example when no group has that id, yields false rather than an
                // exception.
                if (updateSize > 0)
                {
                    flag = true;
                }
                if (autoCommit)
                {
                    sqlMapClient.commitTransaction();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("101");
            }

        }
        finally
        {
            try
            {
                if (autoCommit)
                {
                    sqlMapClient.endTransaction();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("102");
            }

        }

        return flag;
    }

    /**
     * Update BillingUser
     * 
     * @param billingUser
     * @return
     */
    public boolean updateBillingUser(BillingUser billingUser) throws BillingServiceException
    {
        // Serves plain updates as well as block, unblock and soft delete of users. Zero updated
        // rows gives false.
        boolean flag = false;

        if (billingUser == null) return false;
        try
        {
            try
            {
                if (autoCommit)
                {
                    sqlMapClient.startTransaction();
                }

                int updateSize = sqlMapClient.update("User.updateBillingUser", billingUser);

                if (updateSize > 0)
                {
                    flag = true;
                }
                if (autoCommit)
                {
                    sqlMapClient.commitTransaction();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("101");
            }
        }
        finally
        {
            try
            {
                if (autoCommit)
                {
                    sqlMapClient.endTransaction();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("102");
            }

        }

        return flag;
    }

    /**
     * Delete an BillingUserGroup
     * 
     * @param billingUserGroup
     * @return
     */
    public boolean deleteBillingUserGroup(BillingUserGroup billingUserGroup) throws BillingServiceException
    {
        boolean flag = false;
        if (billingUserGroup == null) return false;
        // A group with no id returns false before any statement, so the cascade below never runs
        // with a null groupId.
        if (billingUserGroup.getGroupId() == null) return false;
        try
        {
            try
            {
                if (autoCommit)
                {
                    sqlMapClient.startTransaction();
                }

                // all the Users in this Group will also be deleted
                BillingUser billingUser = new BillingUser();
                // This object carries only the groupId, with userKey left null. It goes through
                // the same User.deleteBillingUser statement as a single-user delete, but with a
                // different key set.
                billingUser.setGroupId(billingUserGroup.getGroupId());
                // The number of users removed is ignored, so a group with no users still proceeds
                // to its own delete.
                sqlMapClient.delete("User.deleteBillingUser", billingUser);

                // Users go first and the group second, both within one transaction, and the result
                // reflects only the group delete. For example, if the first statement removes
                // three users and the second removes one group, the result is true. An unknown
                // group deletes nothing and returns false.
                int deleteSize = sqlMapClient.delete("User.deleteBillingUserGroup", billingUserGroup);
                if (deleteSize > 0)
                {
                    flag = true;
                }
                // With autoCommit on, both deletes are committed together. An exception in either
                // skips the commit, so the finally block rolls back both.
                if (autoCommit)
                {
                    sqlMapClient.commitTransaction();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("101");
            }

        }
        finally
        {
            try
            {
                if (autoCommit)
                {
                    sqlMapClient.endTransaction();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("102");
            }
        }

        return flag;
    }

    /**
     * Delete an BillingUser
     * 
     * @param billingUser
     * @return
     */
    public boolean deleteBillingUser(BillingUser billingUser) throws BillingServiceException
    {
        boolean flag = false;
        if (billingUser == null) return false;
        // This userKey check applies only to direct calls. The group cascade above runs the
        // statement itself and bypasses it.
        if (billingUser.getUserKey() == null) return false;
        try
        {
            try
            {
                if (autoCommit)
                {
                    sqlMapClient.startTransaction();
                }

                // The number of rows removed decides the result: 0 gives false, any positive count
                // gives true.
                int deleteSize = sqlMapClient.delete("User.deleteBillingUser", billingUser);

                if (deleteSize > 0)
                {
                    flag = true;
                }
                if (autoCommit)
                {
                    sqlMapClient.commitTransaction();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("101");
            }

        }
        finally
        {
            try
            {
                if (autoCommit)
                {
                    sqlMapClient.endTransaction();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("102");
            }
        }

        return flag;
    }

    /**
     * get an BillingUserGroup
     * 
     * @param groupId
     * @return
     */
    public BillingUserGroup getBillingUserGroup(String groupId) throws BillingServiceException
    {
        BillingUserGroup billingUserGroup = null;

        // The id is passed as a map under the "groupId" key, the name the mapped statement reads.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("groupId", groupId);
        try
        {
            // Reads do not check autoCommit. They join the caller's transaction when one is open
            // and run on their own otherwise. A null result is what UserManager.insertBillingUser
            // treats as a missing group.
            billingUserGroup = (BillingUserGroup) sqlMapClient.queryForObject("User.getBillingUserGroup", paramMap);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            throw new BillingServiceException("101");
        }

        return billingUserGroup;
    }

    /**
     * get an BillingUser
     * 
     * @param userKey
     * @param groupId
     * @param clientId
     * @param useYn
     * @return
     */
    public BillingUser getBillingUser(String userKey, String groupId, String clientId, String useYn) throws BillingServiceException
    {
        BillingUser billingUser = null;

        // All four keys are always put, even when null, so the statement sees the same key set
        // whatever filters the caller chose.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("userKey", userKey);
        paramMap.put("groupId", groupId);
        paramMap.put("clientId", clientId);
        paramMap.put("useYn", useYn);

        try
        {
            billingUser = (BillingUser) sqlMapClient.queryForObject("User.getBillingUser", paramMap);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            throw new BillingServiceException("101");
        }

        return billingUser;
    }

    /**
     * get user payment type
     * 
     * @param userKey
     * @return
     */
    public String getUserPaymentType(String userKey) throws BillingServiceException
    {
        String paymentType = null;

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("userKey", userKey);

        try
        {
            // The cast requires the statement's result to be a String. Null is returned when no
            // row matches.
            paymentType = (String) sqlMapClient.queryForObject("User.getUserPaymentType", paramMap);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            throw new BillingServiceException("101");
        }

        return paymentType;
    }

    /**
     * get BillingUserGroup List
     * 
     * @param paramMap
     * @return
     */
    public List<BillingUserGroup> getBillingUserGroupList(Map<String, Object> paramMap) throws BillingServiceException
    {
        List<BillingUserGroup> billingUserGroupList = null;
        try
        {
            // paramMap includes BoardDTO's paging keys, and the untyped iBATIS list is returned as
            // List<BillingUserGroup>.
            billingUserGroupList = sqlMapClient.queryForList("User.getBillingUserGroupList", paramMap);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            throw new BillingServiceException("101");
        }

        return billingUserGroupList;
    }

    /**
     * get BillingUserGroup List Size
     * 
     * @param paramMap
     * @return
     */
    public long getBillingUserGroupListSize(Map<String, Object> paramMap) throws BillingServiceException
    {
        // -1 is only the starting value. On failure an exception is thrown instead, so -1 is never
        // returned from the catch path.
        long listSize = -1;

        try
        {
            // The count statement's result is cast to Long and unboxed into listSize.
            listSize = (Long) sqlMapClient.queryForObject("User.getBillingUserGroupListSize", paramMap);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            throw new BillingServiceException("101");
        }

        return listSize;
    }
    
    
    /**
     * get BillingUser List
     * 
     * @param paramMap
     * @return
     */
    public List<BillingUser> getBillingUserList(Map<String, Object> paramMap) throws BillingServiceException
    {
        List<BillingUser> billingUserList = null;
        try
        {
            // Same pattern as getBillingUserGroupList, using the user list statement.
            billingUserList = sqlMapClient.queryForList("User.getBillingUserList", paramMap);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            throw new BillingServiceException("101");
        }

        return billingUserList;
    }

    /**
     * get BillingUser List Size
     * 
     * @param paramMap
     * @return
     */
    public long getBillingUserListSize(Map<String, Object> paramMap) throws BillingServiceException
    {
        long listSize = -1;

        try
        {
            // Like the group count, the result is cast to Long and unboxed.
            listSize = (Long) sqlMapClient.queryForObject("User.getBillingUserListSize", paramMap);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            throw new BillingServiceException("101");
        }

        return listSize;
    }


    //transaction처리에 필요
    private boolean autoCommit = true;
    
    /**
     * Opens a transaction that stays active across the following statement calls until endTran. It
     * is used with autoCommit false so the write methods do not open their own. Failure reports
     * "103".
     */
    @Override
    public void startTran() throws BillingServiceException
    {
        if (sqlMapClient != null)
        {
            try
            {
                sqlMapClient.startTransaction();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("103");
            }
        }
    }

    /**
     * Ends the explicit transaction. If commitTran was not called first, iBATIS rolls it back.
     * Failure reports "104".
     */
    @Override
    public void endTran() throws BillingServiceException
    {
        if (sqlMapClient != null)
        {
            try
            {
                sqlMapClient.endTransaction();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("104");
            }
        }
    }

    /**
     * Commits the explicit transaction without ending it, so endTran must still follow. It shares
     * code "104" with endTran.
     */
    @Override
    public void commitTran() throws BillingServiceException
    {
        if (sqlMapClient != null)
        {
            try
            {
                sqlMapClient.commitTransaction();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new BillingServiceException("104");
            }
        }
    }

    /**
     * Only flips the flag each write method reads. UserManager.startTran clears it before opening
     * a transaction, and endTran sets it again afterwards.
     */
    @Override
    public void setAutoCommit(boolean autoCommit)
    {
        this.autoCommit = autoCommit;  
    }

    @Override
    public boolean getAutoCommit()
    {
        return autoCommit;
    }

}
