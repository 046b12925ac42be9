/*
 * Postpaid deduction that forwards calls to one PostbillDeductionDAO built in the constructor.
 * Every startBilling and reservMsg overload discards its price-type, coupon-type and user-coupon
 * arguments. Each one calls the same five-argument DAO method with user key, transaction key,
 * service type, requested count and updating user, so which overload a caller picks does not
 * change the result. billContents, commitBilling, cancelBilling and the transaction methods pass
 * their arguments through unchanged. Auto-commit state lives in that single DAO and is shared by
 * every call on the instance.
 */
package net.sylelin.emmabridge.billing.service.deduction;

import java.util.List;

import net.sylelin.emmabridge.billing.domain.enummeration.CouponType;
import net.sylelin.emmabridge.billing.domain.enummeration.PriceType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.service.deduction.dao.PostbillDeductionDAO;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

/**
 * 후불 차감 class이다.
 * 
 */
public class PostbillDeduction implements Deduction {
    /**
     * Assigned only in the constructor; all billing and transaction methods share this DAO and its
     * auto-commit mode.
     */
    private PostbillDeductionDAO dao = null;

    public PostbillDeduction()
    {
        // A new DAO per instance keeps transaction state separate between PostbillDeduction
        // objects.
        this.dao = new PostbillDeductionDAO();
    }

    @Override
    public long startBilling(String userKey, String tranKey, List<String> priceType, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException
    {
        // priceType is not passed on; only user, transaction key, service type, count and updater
        // reach the DAO.
        return this.dao.startBilling(userKey, tranKey, serviceType, reqCount, updateUser);
    }

    @Override
    public long startBilling(String userKey, String tranKey, List<String> priceType, CouponType couponType, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException
    {
        // couponType and priceType are dropped, giving the same DAO call as the plain overload.
        return this.dao.startBilling(userKey, tranKey, serviceType, reqCount, updateUser);
    }

    @Override
    public long startBilling(String userKey, String tranKey, List<PriceType> priceType, List<CouponType> couponTypeList, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException
    {
        // The PriceType and CouponType lists are ignored here, so empty or null lists make no
        // difference.
        return this.dao.startBilling(userKey, tranKey, serviceType, reqCount, updateUser);
    }

    @Override
    public long startBilling (String userKey, String tranKey, Long userCouponKey, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException
    {
        // userCouponKey is dropped, so even a null key has no effect on this path.
        return this.dao.startBilling(userKey, tranKey, serviceType, reqCount, updateUser);
    }

    @Override
    public boolean commitBilling(String tranKey, String updateUser) throws BillingServiceException
    {
        return this.dao.commitBilling(tranKey, updateUser);
    }

    @Override
    public boolean cancelBilling(String tranKey, String updateUser) throws BillingServiceException
    {
        return this.dao.cancelBilling(tranKey, updateUser);
    }

    @Deprecated
    @Override
    public long reservMsg(String userKey, String tranKey, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException {
        return this.dao.reservMsg(userKey, tranKey, serviceType, reqCount, updateUser);
    }

    @Deprecated
    @Override
    public long reservMsg(String userKey, String tranKey, List<String> priceType, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException {
        // Like the other deprecated overloads, this ignores the type arguments and uses the single
        // DAO reservation method.
        return this.dao.reservMsg(userKey, tranKey, serviceType, reqCount, updateUser);
    }

    @Deprecated
    @Override
    public long reservMsg(String userKey, String tranKey, List<String> priceType, CouponType couponType, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException
    {
        return this.dao.reservMsg(userKey, tranKey, serviceType, reqCount, updateUser);
    }

    @Deprecated
    @Override
    public long reservMsg(String userKey, String tranKey, List<String> priceType, List<CouponType> couponTypeList, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException
    {
        return this.dao.reservMsg(userKey, tranKey, serviceType, reqCount, updateUser);
    }

    @Override
    public long billContents(String userKey, long userCouponKey, String contentCode, long reqAmount, String updateUser) throws BillingServiceException
    {
        // Unlike startBilling, this passes userCouponKey through to the DAO.
        return this.dao.billContents(userKey, userCouponKey, contentCode, reqAmount, updateUser);
    }

    @Override
    public void startTran() throws BillingServiceException
    {
        // Auto-commit is turned off first, so the transaction the DAO starts is not in auto-commit
        // mode.
        this.dao.setAutoCommit(false);
        this.dao.startTran();
    }

    @Override
    public void endTran() throws BillingServiceException
    {
        this.dao.endTran();
        // Auto-commit goes back to true only if endTran completes without throwing.
        this.dao.setAutoCommit(true);
    }

    @Override
    public void commitTran() throws BillingServiceException
    {
        // This commits but leaves auto-commit off; endTran is what turns it back on.
        this.dao.commitTran();
    }

    @Override
    public void setAutoCommit(boolean autoCommit)
    {
        // A value set here during a transaction is overwritten with true by endTran.
        this.dao.setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit()
    {
        return this.dao.getAutoCommit();
    }
}
