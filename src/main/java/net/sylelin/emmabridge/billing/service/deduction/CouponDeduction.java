/*
 * Coupon-based deduction that hands every billing, reservation and transaction call to one
 * CouponDeductionDAO with the same arguments, returning its result and letting its
 * BillingServiceException pass through. The DAO is created once per instance and is the only
 * state, so the auto-commit setting and any open transaction belong to that DAO. Billing calls
 * made between startTran and endTran on the same object therefore run with auto-commit off.
 */
package net.sylelin.emmabridge.billing.service.deduction;

import java.util.List;

import net.sylelin.emmabridge.billing.domain.enummeration.CouponType;
import net.sylelin.emmabridge.billing.domain.enummeration.PriceType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.service.deduction.dao.CouponDeductionDAO;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

/**
 * 쿠폰 차감 처리를 CouponDeductionDAO에 위임하는 class이다.
 * 
 */
public class CouponDeduction implements Deduction {

    /**
     * Assigned only in the constructor, so every method works on the same DAO and sees the
     * auto-commit mode the others set.
     */
    private CouponDeductionDAO dao = null;

    public CouponDeduction()
    {
        // Each instance builds its own DAO, so two CouponDeduction objects never share transaction
        // state.
        this.dao = new CouponDeductionDAO();
    }

    @Override
    public long startBilling(String userKey, String tranKey, List<String> priceType, ServiceType serviceType, int reqCount,
            String updateUser) throws BillingServiceException {
        // Price types arrive here as raw strings, while the coupon-type-list overload takes
        // PriceType values; both go to the DAO unconverted.
        return this.dao.startBilling(userKey, tranKey, priceType, serviceType, reqCount, updateUser);
    }

    @Override
    public long startBilling(String userKey, String tranKey, List<String> priceType, CouponType couponType, ServiceType serviceType, int reqCount,
            String updateUser) throws BillingServiceException {
        return this.dao.startBilling(userKey, tranKey, priceType, couponType, serviceType, reqCount, updateUser);
    }

    @Override
    public long startBilling(String userKey, String tranKey, List<PriceType> priceType, List<CouponType> couponTypeList, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException
    {
        return this.dao.startBilling(userKey, tranKey, priceType, couponTypeList, serviceType, reqCount, updateUser);
    }

    @Override
    public long startBilling (String userKey, String tranKey, Long userCouponKey, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException
    {
        // userCouponKey is a boxed Long and is not checked here, so a null key reaches the DAO as
        // is.
        return this.dao.startBilling(userKey, tranKey, userCouponKey, serviceType, reqCount, updateUser);
    }

    @Override
    public boolean commitBilling(String tranKey, String updateUser) throws BillingServiceException {
        return this.dao.commitBilling(tranKey, updateUser);
    }

    @Override
    public boolean cancelBilling(String tranKey, String updateUser) throws BillingServiceException {
        return this.dao.cancelBilling(tranKey, updateUser);
    }

    /**
     * The deprecated reservation overloads still forward to the matching DAO methods, so existing
     * callers keep working.
     */
    @Deprecated
    @Override
    public long reservMsg(String userKey, String tranKey, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException {
        return this.dao.reservMsg(userKey, tranKey, serviceType, reqCount, updateUser);
    }

    @Deprecated
    @Override
    public long reservMsg(String userKey, String tranKey, List<String> priceType, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException {
        return this.dao.reservMsg(userKey, tranKey, priceType, serviceType, reqCount, updateUser);
    }

    @Deprecated
    @Override
    public long reservMsg(String userKey, String tranKey, List<String> priceType, CouponType couponType, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException {
        return this.dao.reservMsg(userKey, tranKey, priceType, couponType, serviceType, reqCount, updateUser);
    }

    @Deprecated
    @Override
    public long reservMsg(String userKey, String tranKey, List<String> priceType, List<CouponType> couponTypeList, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException {
        return this.dao.reservMsg(userKey, tranKey, priceType, couponTypeList, serviceType, reqCount, updateUser);
    }

    @Override
    public long billContents(String userKey, long userCouponKey, String contentCode, long reqAmount, String updateUser) throws BillingServiceException {
        // The amount is a long sum rather than the int reqCount used by startBilling.
        return this.dao.billContents(userKey, userCouponKey, contentCode, reqAmount, updateUser);
    }

    @Override
    public void startTran() throws BillingServiceException {
        // Auto-commit is switched off before the transaction starts, so the DAO opens it in
        // manual-commit mode.
        this.dao.setAutoCommit(false);
        this.dao.startTran();
    }

    @Override
    public void endTran() throws BillingServiceException {
        // Auto-commit is restored only after endTran returns; if endTran throws, the DAO is left
        // with auto-commit off.
        this.dao.endTran();
        this.dao.setAutoCommit(true);
    }

    @Override
    public void commitTran() throws BillingServiceException {
        // This commits without ending the transaction or touching auto-commit, so endTran must
        // still follow.
        this.dao.commitTran();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
        // endTran always resets this to true, whatever was set here earlier.
        this.dao.setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit() {
        return this.dao.getAutoCommit();
    }
}
