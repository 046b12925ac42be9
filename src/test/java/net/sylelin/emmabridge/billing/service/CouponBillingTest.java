/*
 * Drives BillingManager's billing, reservation, refund and transaction calls for a user whose two
 * coupons come from one purchase. Each test then reads every coupon's use_amount straight from the
 * table and checks the error codes of rejected calls. setUp rebuilds the database for each test,
 * so coupon keys and amounts start from zero. Every expected amount is price times count: SMT
 * costs 10 on the free coupon and 20 on the prebill one, LMT 30 and 50, and spending and refund
 * order follow the template priorities.
 */
package net.sylelin.emmabridge.billing.service;

import static net.sylelin.emmabridge.billing.DbSupport.expectCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import net.sylelin.emmabridge.billing.DbSupport;
import net.sylelin.emmabridge.billing.domain.coupon.CouponTemplate;
import net.sylelin.emmabridge.billing.domain.coupon.CouponTemplatePrice;
import net.sylelin.emmabridge.billing.domain.coupon.UserCoupon;
import net.sylelin.emmabridge.billing.domain.enummeration.ActionType;
import net.sylelin.emmabridge.billing.domain.enummeration.CouponType;
import net.sylelin.emmabridge.billing.domain.enummeration.PaymentType;
import net.sylelin.emmabridge.billing.domain.enummeration.PriceType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.domain.log.BillingLog;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;
import net.sylelin.emmabridge.billing.service.user.UserManager;

import org.junit.Before;
import org.junit.Test;

/**
 * Coupon billing and refunds through BillingManager, for a user who bought a plan of a free
 * coupon (1000; SMT 10, LMT 30; used first, refunded second) and a prebill coupon (5000; SMT 20,
 * LMT 50; used second, refunded first).
 */
public class CouponBillingTest {

    /**
     * One manager per test; the transaction test creates more instances to keep their transactions
     * apart.
     */
    private BillingManager bm;
    /**
     * Keys of the two coupons bought in setUp; the USE-ordered list puts the free coupon first and
     * the prebill one second.
     */
    private Long free;
    private Long prebill;

    @Before
    public void setUp() throws Exception {
        CouponChargeTest.newCouponUser();
        bm = new BillingManager();
        // The plan does not reissue, so the purchase issues just the two coupons indexed below.
        int psKey = CouponChargeTest.insertPlan(bm, "N", null, null);
        assertTrue(bm.purchasePaymentSystem("u1", psKey, null, null, "buyer", null));
        List<UserCoupon> coupons = bm.selectAllMyCouponList("u1", ActionType.USE);
        free = coupons.get(0).getUserCouponKey();
        prebill = coupons.get(1).getUserCouponKey();
    }

    /**
     * Reads use_amount over JDBC, since the billing calls do not return what a coupon has spent so
     * far.
     */
    private static double used(Long key) throws Exception {
        return ((Number) DbSupport.value("SELECT use_amount FROM user_coupon WHERE user_coupon_key = ?", key)).doubleValue();
    }

    /**
     * A delta of zero is used because every expected amount is a whole multiple of the prices.
     */
    private void assertUsed(double freeUsed, double prebillUsed) throws Exception {
        assertEquals(freeUsed, used(free), 0);
        assertEquals(prebillUsed, used(prebill), 0);
    }


    @Test
    public void billingSpendsAcrossCouponsInTheirOrder() throws Exception {
        // 150 SMT: free covers 1000/10 = 100 items and prebill the other 50 at 20 = 1000, so both
        // show 1000 and the log total is 2000.
        long key = bm.startBilling("u1", "t1", ServiceType.SMT, 150, "op");
        assertUsed(1000, 1000);
        // Coupon rows come in spending order: the first holds the 100 items of the free coupon,
        // the second the prebill coupon at 1000 after the billing.
        BillingLog log = bm.getBillingLog(Arrays.asList("01"), "t1", key);
        assertEquals(2000.0, log.getAllAmount(), 0);
        assertEquals(2, log.getBillingLogUserCoupons().size());
        assertEquals(Long.valueOf(100), Long.valueOf(log.getBillingLogUserCoupons().get(0).getReqCount().longValue()));
        assertEquals(1000.0, log.getBillingLogUserCoupons().get(1).getAfterAmount(), 0);

        // Only 4000 is left on prebill, 200 SMT items, so 201 fails with 402 and spends nothing;
        // reusing tran key t1 fails with 201.
        expectCode("402", () -> bm.startBilling("u1", "t2", ServiceType.SMT, 201, "op"));
        assertUsed(1000, 1000);
        expectCode("201", () -> bm.startBilling("u1", "t1", ServiceType.SMT, 1, "op"));
        // nothing of the plan is priced for MMT
        expectCode("313", () -> bm.startBilling("u1", "t3", ServiceType.MMT, 1, "op"));
    }

    @Test
    public void aSwitchedOffCouponPriceDoesNotPay() throws Exception {
        // The SMO price is switched off while the bonus coupon still prices SMT at 9.
        CouponTemplatePrice off = CouponChargeTest.price(ServiceType.SMO, 7);
        off.setUseYn("N");
        CouponTemplate bonus = CouponChargeTest.template("Bonus 500", "03", 500, 3, 3, CouponChargeTest.price(ServiceType.SMT, 9), off);
        assertTrue(bm.insertPaymentSystem(CouponChargeTest.plan("Bonus", "N", null, null, bonus)));
        assertTrue(bm.purchasePaymentSystem("u1", bonus.getPsKey(), null, null, "buyer", null));
        // Index 2, because the bonus template has use priority 3, after free (1) and prebill (2).
        Long bonusKey = bm.selectAllMyCouponList("u1", ActionType.USE).get(2).getUserCouponKey();

        // no coupon is left for SMO: the same code as a service that nothing prices
        expectCode("313", () -> bm.startBilling("u1", "sx", ServiceType.SMO, 1, "op"));
        assertEquals(0, used(bonusKey), 0);
    }

    @Test
    public void everyStartBillingFormPicksItsCoupons() throws Exception {
        // Each form narrows the coupons differently: price types only take free (+10), a coupon
        // type takes prebill (+20), lists of both for LMT give +50, and a coupon key for 2 SMT
        // gives +40.
        bm.startBilling("u1", "a", Arrays.asList("02"), ServiceType.SMT, 1, "op");
        assertUsed(10, 0);
        bm.startBilling("u1", "b", Arrays.asList("02"), CouponType.PREBILL, ServiceType.SMT, 1, "op");
        assertUsed(10, 20);
        bm.startBilling("u1", "c", Arrays.asList(PriceType.CASH), Arrays.asList(CouponType.PREBILL), ServiceType.LMT, 1, "op");
        assertUsed(10, 70);
        bm.startBilling("u1", "d", prebill, ServiceType.SMT, 2, "op");
        assertUsed(10, 110);
        // The JSON form carries the same fields as text: coupon key prebill and service code 04,
        // which the +50 to 160 matches to prebill's LMT price.
        bm.startBilling("{\"groupId\":\"gc\",\"userKey\":\"u1\",\"userCouponKey\":" + prebill + ",\"reqCount\":1,"
                + "\"serviceType\":{\"code\":\"04\"},\"couponTypeList\":[],\"priceTypeList\":[]}", "e", "op");
        assertUsed(10, 160);
        // No coupon key, but coupon type 01 and price type 02 with service 01, so the free coupon
        // pays 10 more.
        bm.startBilling("{\"groupId\":\"gc\",\"userKey\":\"u1\",\"userCouponKey\":null,\"reqCount\":1,"
                + "\"serviceType\":{\"code\":\"01\"},\"couponTypeList\":[{\"code\":\"01\"}],\"priceTypeList\":[{\"code\":\"02\"}]}", "f", "op");
        assertUsed(20, 160);
        // a coupon type that matches no coupon of the user
        expectCode("313", () -> bm.startBilling("u1", "g", null, CouponType.POSTBILL, ServiceType.SMT, 1, "op"));
        // Price type 03 matches no coupon price and yields the same 313.
        expectCode("313", () -> bm.startBilling("u1", "h", Arrays.asList("03"), ServiceType.SMT, 1, "op"));
    }

    @Test
    public void unlimitedCouponTakesWhatTheOthersCannot() throws Exception {
        // Makes prebill unlimited with a max of 100, so billing may run past that max.
        bm.updateCouponMaxAmount("u1", prebill, "Y", 100L, "op");
        bm.startBilling("u1", "t1", ServiceType.SMT, 110, "op");
        // free pays 100 items, prebill 5 within its 100 and the 5 left past it
        assertUsed(1000, 200);
        // With free spent, one more SMT goes past the prebill max: 200 + 20 = 220.
        bm.startBilling("u1", "t2", ServiceType.SMT, 1, "op");
        assertUsed(1000, 220);
    }

    @Test
    public void commitAndCancelOfABilling() throws Exception {
        // A committed billing is logged as type 03.
        bm.startBilling("u1", "t1", ServiceType.SMT, 150, "op");
        assertTrue(bm.commitBilling("u1", "t1", "op"));
        assertEquals("03", bm.getBillingLog(null, "t1", null).getBillingLogType());
        // Free is spent, so the 10 SMT of t2 cost prebill 200: 1000 + 200 = 1200.
        bm.startBilling("u1", "t2", ServiceType.SMT, 10, "op");
        assertUsed(1000, 1200);
        // Cancelling an open billing returns what it spent, marks its log 16 and records the
        // cancelling user.
        assertTrue(bm.cancelBilling("u1", "t2", "canceller"));
        assertUsed(1000, 1000);
        BillingLog log = bm.getBillingLog(null, "t2", null);
        assertEquals("16", log.getBillingLogType());
        assertEquals("canceller", log.getUpdateUser());
        // A committed billing can be cancelled as well, returning all 1000 + 1000.
        assertTrue(bm.cancelBilling("u1", "t1", "canceller"));
        assertUsed(0, 0);
        expectCode("201", () -> bm.cancelBilling("u1", "nothing", "op"));
    }

    @Test
    public void reservationsAndTheirCancels() throws Exception {
        // A reservation is logged as type 05 and spends like a billing: 5 SMT at 10 on free.
        long key = bm.reservMsg("u1", "r1", ServiceType.SMT, 5, "op");
        assertEquals("05", bm.getBillingLog(null, null, key).getBillingLogType());
        assertUsed(50, 0);
        expectCode("302", () -> bm.reservMsg("u1", "r1", ServiceType.SMT, 1, "op"));
        // r2 adds 10 to free; r3 (5 SMT at 20) and r4 (2 LMT at 50) go to prebill for 100 + 100 =
        // 200.
        bm.reservMsg("u1", "r2", Arrays.asList("02"), ServiceType.SMT, 1, "op");
        bm.reservMsg("u1", "r3", Arrays.asList("02"), CouponType.PREBILL, ServiceType.SMT, 5, "op");
        bm.reservMsg("u1", "r4", Arrays.asList("02"), Arrays.asList(CouponType.PREBILL), ServiceType.LMT, 2, "op");
        assertUsed(60, 200);

        // Cancelling r1 returns 5 SMT to prebill (100 back) rather than to the free coupon that
        // paid for it, because the refund follows refund order.
        assertTrue(bm.cancelReservMsg("u1", "r1", "op") > 0);
        // refund order: prebill first
        assertUsed(60, 100);
        // The type, list, key and bare forms each refund by count: 2 SMT on free (-20), 1 LMT on
        // prebill (-50), 1 SMT on free (-10), then 2 SMT in refund order on prebill (-40).
        bm.cancelReservMsg("u1", CouponType.FREE, ServiceType.SMT, 2L, "op", false);
        assertUsed(40, 100);
        bm.cancelReservMsg("u1", Arrays.asList(CouponType.PREBILL), ServiceType.LMT, 1L, "op", false);
        assertUsed(40, 50);
        bm.cancelReservMsg("u1", free, ServiceType.SMT, 1L, "op", false);
        assertUsed(30, 50);
        bm.cancelReservMsg("u1", ServiceType.SMT, 2L, "op");
        assertUsed(30, 10);
        // Each cancel call writes one type 13 log: five calls, five rows.
        assertEquals(5L, ((Number) DbSupport.value("SELECT COUNT(*) FROM billing_log WHERE billing_log_type = '13'")).longValue());
    }

    @Test
    public void usedCouponRefundsGoBackToTheCouponsOfTheBilling() throws Exception {
        // t1 spends 2 LMT on prebill (100), and t2 spends 1 LMT on free (30).
        bm.startBilling("u1", "t1", prebill, ServiceType.LMT, 2, "op");
        bm.commitBilling("u1", "t1", "op");
        bm.startBilling("u1", "t2", ServiceType.LMT, 1, "op");
        assertUsed(30, 100);
        // Unlike the plain cancel, the UsedCoupon forms refund to the coupon that paid t1, here
        // prebill, at 50 per LMT.
        bm.refundFailMsgUsedCoupon("u1", "t1", ServiceType.LMT, 1, "op");
        assertUsed(30, 50);
        bm.cancelReservMsgUsedCoupon("u1", "t1", prebill, ServiceType.LMT, 1L, "op", false);
        assertUsed(30, 0);
        // t3 is paid by the free coupon, taking it to 60 before its refund.
        bm.startBilling("u1", "t3", ServiceType.LMT, 1, "op");
        bm.commitBilling("u1", "t3", "op");
        // a billing of the free coupon (30 used for LMT after t2, 60 now) refunds one LMT message at 30
        bm.refundFailMsgUsedCoupon("u1", "t3", ServiceType.LMT, 1, "op");
        assertUsed(30, 0);
    }

    @Test
    public void failedMessageRefundsCappedOrWithOverflow() throws Exception {
        // 110 SMT: free pays 100 items, prebill the other 10 at 20 = 200.
        bm.startBilling("u1", "t1", ServiceType.SMT, 110, "op");
        bm.commitBilling("u1", "t1", "op");
        assertUsed(1000, 200);
        // Refunds go in refund order: 3 SMT from prebill = 60, then 2 more = 40.
        bm.refundFailMsg("u1", "t1", ServiceType.SMT, 3, "op");
        assertUsed(1000, 140);
        bm.refundFailMsg("u1", "t1", ServiceType.SMT, 2, "op", false);
        assertUsed(1000, 100);
        // The tran key x was never billed, yet the type, list and key forms succeed, each
        // returning one SMT to the chosen coupon.
        bm.refundFailMsg("u1", "x", CouponType.PREBILL, ServiceType.SMT, 1, "op", false);
        assertUsed(1000, 80);
        bm.refundFailMsg("u1", "x", Arrays.asList(CouponType.FREE), ServiceType.SMT, 1, "op", false);
        assertUsed(990, 80);
        bm.refundFailMsg("u1", "x", free, ServiceType.SMT, 1, "op");
        assertUsed(980, 80);
        // without overflow the refund stops at what was used; with it the rest goes to the first coupon
        bm.refundFailMsg("u1", "x", CouponType.PREBILL, ServiceType.SMT, 5, "op", false);
        assertUsed(980, 0);
        // With overflow, 2 SMT = 40 goes past zero, leaving -40 on the coupon and in the log row.
        long key = bm.refundFailMsg("u1", "x", CouponType.PREBILL, ServiceType.SMT, 2, "op", true);
        assertUsed(980, -40);
        assertEquals(-40.0, bm.getBillingLog(null, null, key).getBillingLogUserCoupons().get(0).getAfterAmount(), 0);
        // The plain form looks the tran key up, so a key that was never billed fails with 201.
        expectCode("201", () -> bm.refundFailMsg("u1", "unknown", ServiceType.SMT, 1, "op", false));
    }

    @Test
    public void contentBillAndItsRefund() throws Exception {
        // A content bill charges an amount straight to one coupon, here 300 on prebill, logged as
        // 07 with the content code.
        long key = bm.billContents("u1", prebill, "content-7", 300, "op");
        assertUsed(0, 300);
        BillingLog log = bm.getBillingLog(null, null, key);
        assertEquals("07", log.getBillingLogType());
        assertEquals("content-7", log.getContentCode());
        // The refund returns the full 300 under its own type 15 log and sets the original log's
        // extra tran key to 00000000.
        long back = bm.refundBillContents("u1", key, "op");
        assertUsed(0, 0);
        assertEquals("15", bm.getBillingLog(null, null, back).getBillingLogType());
        assertEquals("00000000", bm.getBillingLog(null, null, key).getExtraTranKey());
        bm.startBilling("u1", "t1", ServiceType.SMT, 1, "op");
        // A message billing's log sequence is not a content bill, so refunding it fails with 302;
        // an unknown coupon key fails with 309.
        final long billed = bm.getBillingLog(null, "t1", null).getBillingLogSeq();
        expectCode("302", () -> bm.refundBillContents("u1", billed, "op"));
        expectCode("309", () -> bm.billContents("u1", prebill + 100, "content-7", 1, "op"));
    }

    @Test
    public void transactionsKeepOrUndoCouponBillings() throws Exception {
        // Both calls inside one committed transaction stay: 10 SMT each on free, 200 in all.
        bm.startTran();
        bm.startBilling("u1", "t1", ServiceType.SMT, 10, "op");
        bm.reservMsg("u1", "t2", ServiceType.SMT, 10, "op");
        bm.commitTran();
        bm.endTran();
        assertUsed(200, 0);

        // A second manager opens its own transaction, and ending it without commitTran undoes its
        // 100.
        BillingManager other = new BillingManager();
        other.startTran();
        other.startBilling("u1", "t3", ServiceType.SMT, 10, "op");
        other.endTran();
        assertUsed(200, 0);

        UserManager users = new UserManager();
        users.insertBillingUserGroup("gp", "Postbill", PaymentType.INSTANCE_CHECK, "admin");
        users.insertBillingUser("p1", "gp", "c", "admin");
        // p1's group pays by INSTANCE_CHECK, not COUPON_SYSTEM, so billing it inside the same
        // transaction fails with 997, and ending the transaction undoes t4 too.
        BillingManager mixed = new BillingManager();
        mixed.startTran();
        mixed.startBilling("u1", "t4", ServiceType.SMT, 10, "op");
        try {
            mixed.startBilling("p1", "t5", ServiceType.SMT, 1, "op");
            fail("no exception");
        } catch (BillingServiceException e) {
            assertEquals("997", e.getErrorCode());
        } finally {
            // In finally, so the transaction is ended whichever way the try block leaves.
            mixed.endTran();
        }
        assertUsed(200, 0);
    }
}
