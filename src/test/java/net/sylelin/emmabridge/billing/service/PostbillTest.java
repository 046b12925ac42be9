/*
 * Tests the postbill flow of BillingManager against a database that DbSupport empties before each
 * test. Each test first gives user u1 of group gp a plan of info rows (a limit per service type)
 * and price rows (a price per service type). It then drives billing, cancels, reservations,
 * refunds, resets and expiry through the manager. Results are checked by reading
 * postbill_client_info and billing_log with plain SQL, and by the error code each refused call
 * raises. Amounts are price times count, so most expected numbers are multiples of the 20 SMT
 * price set by joinSmt.
 */
package net.sylelin.emmabridge.billing.service;

import static net.sylelin.emmabridge.billing.DbSupport.expectCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sylelin.emmabridge.billing.DbSupport;
import net.sylelin.emmabridge.billing.domain.enummeration.PaymentType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.domain.log.BillingLog;
import net.sylelin.emmabridge.billing.domain.log.BillingLogUserCoupon;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientInfo;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientPrice;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillGroupInfo;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillGroupPrice;
import net.sylelin.emmabridge.billing.service.billinglog.BillingLogManager;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;
import net.sylelin.emmabridge.billing.service.user.UserManager;

import org.junit.Before;
import org.junit.Test;

/** Postbill plans, postbill billing and the billing log, through BillingManager. */
public class PostbillTest {

    /**
     * One manager per test, rebuilt in setUp; the transaction test makes a second one to show that
     * uncommitted work in one manager is lost.
     */
    private BillingManager bm;
    private UserManager users;

    /**
     * Every test relies on the empty database and on the active user u1 in group gp that this
     * creates.
     */
    @Before
    public void setUp() throws Exception {
        // Tests do not share rows, so counts such as logCount and the reset totals start from zero
        // in each test.
        DbSupport.clean();
        bm = new BillingManager();
        users = new UserManager();
        // Group gp uses INSTANCE_CHECK, which the billing log rows report as payment type "01".
        users.insertBillingUserGroup("gp", "Postbill", PaymentType.INSTANCE_CHECK, "admin");
        users.insertBillingUser("u1", "gp", "c1", "admin");
    }

    /**
     * Builds a client plan row with price type "02" and reset day 1; date type "01" makes it a row
     * that resetAllPostbillClientInfoMonth resets, while "02" is reset by the Day variant (see
     * periodicResetsTouchOnlyTheRowsDue).
     */
    static PostbillClientInfo info(String userKey, ServiceType st, long limit, String blockYn) {
        PostbillClientInfo i = new PostbillClientInfo();
        i.setUserKey(userKey);
        i.setServiceType(st.getCode());
        i.setPriceType("02");
        i.setResetYn("Y");
        i.setDateType("01");
        i.setResetDate(1);
        // The reset amount is the usage limit checked when billing, e.g. 50 × 20 = 1000 reaches a
        // limit of 1000 and the next SMT message is refused.
        i.setResetAmount(limit);
        // "Y" refuses billing past the limit with 402; "N" lets usage run past it.
        i.setExceedBlockYn(blockYn);
        i.setExceedAlarmYn("Y");
        i.setRegUser("admin");
        return i;
    }

    /**
     * Price rows must carry the same price type as the plan row ("02") to apply;
     * reservationsAndFailedMessageRefunds shows a "01" price being ignored.
     */
    static PostbillClientPrice price(String userKey, ServiceType st, int price) {
        PostbillClientPrice p = new PostbillClientPrice();
        p.setUserKey(userKey);
        p.setServiceType(st.getCode());
        p.setPriceType("02");
        p.setPrice(price);
        p.setUseYn("Y");
        p.setRegUser("admin");
        return p;
    }

    /** u1: SMT limit 1000 at 20 each, blocking over the limit. */
    private void joinSmt() throws Exception {
        assertTrue(bm.joinPostbillClient(Arrays.asList(info("u1", ServiceType.SMT, 1000, "Y")),
                Arrays.asList(price("u1", ServiceType.SMT, 20))));
    }

    /**
     * Reads the stored usage straight from the table, going through Number so the check holds
     * whatever numeric class the driver returns.
     */
    private static long used(String userKey, ServiceType st) throws Exception {
        return ((Number) DbSupport.value("SELECT use_amount FROM postbill_client_info WHERE user_key = ? AND service_type = ?", userKey, st.getCode())).longValue();
    }


    /**
     * Group-level counterpart of info, always for group gp, blocking over the limit and with
     * alarms off.
     */
    static PostbillGroupInfo groupInfo(ServiceType st, long limit) {
        PostbillGroupInfo g = new PostbillGroupInfo();
        g.setGroupId("gp");
        g.setServiceType(st.getCode());
        g.setPriceType("02");
        g.setResetYn("Y");
        g.setDateType("01");
        g.setResetDate(1);
        g.setResetAmount(limit);
        g.setExceedBlockYn("Y");
        g.setExceedAlarmYn("N");
        g.setRegUser("admin");
        return g;
    }

    static PostbillGroupPrice groupPrice(ServiceType st, int price) {
        PostbillGroupPrice p = new PostbillGroupPrice();
        p.setGroupId("gp");
        p.setServiceType(st.getCode());
        p.setPriceType("02");
        p.setPrice(price);
        p.setUseYn("Y");
        p.setRegUser("admin");
        return p;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void groupPlansAreAddedChangedAndRemovedByServiceType() throws Exception {
        // Inserts two plans (SMT and LMT) with their prices, so the lists read back below each
        // hold two rows.
        assertTrue(bm.insertPostbillGroupInfoList(
                Arrays.asList(groupInfo(ServiceType.SMT, 1000), groupInfo(ServiceType.LMT, 2000)),
                Arrays.asList(groupPrice(ServiceType.SMT, 20), groupPrice(ServiceType.LMT, 50))));
        Map<String, Object> plan = bm.getPostbillGroupInfoList("gp");
        assertEquals(2, ((List<?>) plan.get("groupInfo")).size());
        assertEquals(2, ((List<?>) plan.get("groupPrice")).size());

        PostbillGroupInfo smt = groupInfo(ServiceType.SMT, 5000);
        smt.setUpdateUser("editor");
        PostbillGroupPrice smtPrice = groupPrice(ServiceType.SMT, 25);
        // The update gives SMT and MMT only, so LMT is dropped and SMT's limit and price change:
        // the plan becomes exactly the service types given.
        assertTrue(bm.updatePostbillGroupInfo("gp",
                Arrays.asList(smt, groupInfo(ServiceType.MMT, 3000)),
                Arrays.asList(smtPrice, groupPrice(ServiceType.MMT, 100))));

        plan = bm.getPostbillGroupInfoList("gp");
        List<PostbillGroupInfo> infos = (List<PostbillGroupInfo>) plan.get("groupInfo");
        List<PostbillGroupPrice> prices = (List<PostbillGroupPrice>) plan.get("groupPrice");
        assertEquals(2, infos.size());
        // SMT stores as code "01" and MMT as "03"; rows come back in code order, so SMT is first.
        assertEquals("01", infos.get(0).getServiceType());
        assertEquals(Long.valueOf(5000), infos.get(0).getResetAmount());
        assertEquals("03", infos.get(1).getServiceType());
        assertEquals(Integer.valueOf(25), prices.get(0).getPrice());
        assertEquals("03", prices.get(1).getServiceType());
    }

    @Test
    public void groupPlanUpdateReportsItsOwnCode() throws Exception {
        bm.insertPostbillGroupInfoList(Arrays.asList(groupInfo(ServiceType.SMT, 1000)), Arrays.asList(groupPrice(ServiceType.SMT, 20)));
        // a changed price row of another group: the update matches no row, which is 509
        final PostbillGroupPrice other = groupPrice(ServiceType.SMT, 30);
        other.setGroupId("elsewhere");
        // The failing update must leave the earlier plan untouched, which the price of 20 read
        // next confirms.
        expectCode("509", () -> bm.updatePostbillGroupInfo("gp", Arrays.asList(groupInfo(ServiceType.SMT, 1000)), Arrays.asList(other)));
        assertEquals(20, ((Number) DbSupport.value("SELECT price FROM postbill_group_price WHERE group_id = 'gp'")).intValue());
    }

    /**
     * Counts billing log rows of one type, across all users in the test.
     */
    private static long logCount(String type) throws Exception {
        return ((Number) DbSupport.value("SELECT COUNT(*) FROM billing_log WHERE billing_log_type = ?", type)).longValue();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void clientsJoinAndChangeWithALogPerRow() throws Exception {
        // Joining two rows writes one log of type 25 per row, hence the count of 2.
        assertTrue(bm.joinPostbillClient(Arrays.asList(info("u1", ServiceType.SMT, 1000, "Y"), info("u1", ServiceType.LMT, 2000, "Y")),
                Arrays.asList(price("u1", ServiceType.SMT, 20), price("u1", ServiceType.LMT, 50))));
        assertEquals(2, logCount("25"));
        users.insertBillingUser("u2", "gp", "c2", "admin");
        PostbillClientInfo single = info("u2", ServiceType.TOTAL, 500, "N");
        // The single-object form takes its prices from the info row itself rather than from a
        // separate list.
        single.setPostbillClientPrices(new ArrayList<PostbillClientPrice>(Arrays.asList(price("u2", ServiceType.SMT, 10))));
        assertTrue(bm.joinPostbillClient(single));
        // A new plan row starts with zero usage.
        assertEquals(0L, used("u2", ServiceType.TOTAL));
        // a user who is not an active billing user cannot join
        expectCode("312", () -> bm.joinPostbillClient(Arrays.asList(info("nobody", ServiceType.SMT, 1, "Y")), null));

        PostbillClientInfo smt = info("u1", ServiceType.SMT, 1500, "Y");
        smt.setUpdateUser("editor");
        // The update keeps SMT (new limit 1500, price 25), adds MMT and drops LMT, and writes one
        // log each of types 41, 42 and 43.
        assertTrue(bm.updatePostbillClient("u1", Arrays.asList(smt, info("u1", ServiceType.MMT, 3000, "Y")),
                Arrays.asList(price("u1", ServiceType.SMT, 25), price("u1", ServiceType.MMT, 100))));
        assertEquals(1, logCount("41"));
        assertEquals(1, logCount("42"));
        assertEquals(1, logCount("43"));
        // The type-42 log's coupon row carries 1000, the SMT limit before this update.
        assertEquals(1000.0, ((Number) DbSupport.value("SELECT c.amount FROM billing_log l JOIN billing_log_user_coupon c ON c.billing_log_seq = l.billing_log_seq WHERE l.billing_log_type = '42'")).doubleValue(), 0);

        PostbillClientInfo filter = new PostbillClientInfo();
        filter.setUserKey("u1");
        // A filter with only the user key set returns both lists for that user.
        Map<String, Object> found = bm.getPostbillClientInfoList(filter);
        List<PostbillClientInfo> infos = (List<PostbillClientInfo>) found.get("clientInfo");
        List<PostbillClientPrice> prices = (List<PostbillClientPrice>) found.get("clientPrice");
        // Two info rows remain after the update: SMT with limit 1500 and MMT ("03").
        assertEquals(2, infos.size());
        assertEquals(Long.valueOf(1500), infos.get(0).getResetAmount());
        assertEquals("03", infos.get(1).getServiceType());
        assertEquals(Integer.valueOf(25), prices.get(0).getPrice());
        assertEquals(2, prices.size());
    }

    @Test
    public void expireStopsResetsAndBlocking() throws Exception {
        joinSmt();
        users.insertBillingUser("u2", "gp", "c2", "admin");
        // u2 has two plan rows and no prices; expiry does not need prices.
        bm.joinPostbillClient(Arrays.asList(info("u2", ServiceType.SMT, 1000, "Y"), info("u2", ServiceType.LMT, 1000, "Y")), null);
        // Expiring a user turns reset off only for that user's rows, leaving u2's rows as they
        // were.
        assertTrue(bm.expirePostbillClientInfoUser("u1", "op"));
        assertEquals("N", DbSupport.value("SELECT reset_yn FROM postbill_client_info WHERE user_key = 'u1'"));
        assertEquals("Y", DbSupport.value("SELECT reset_yn FROM postbill_client_info WHERE user_key = 'u2' AND service_type = '01'"));
        // Expiring the group clears both reset and blocking on every row of its users.
        assertTrue(bm.expirePostbillClientInfoGroup("gp", "op"));
        assertEquals(0L, ((Number) DbSupport.value("SELECT COUNT(*) FROM postbill_client_info WHERE reset_yn = 'Y' OR exceed_block_yn = 'Y'")).longValue());
        // 4 logs of type 26: one for u1's single row in the user expiry, then u1's row and u2's
        // two rows again in the group expiry.
        assertEquals(4, logCount("26"));
        expectCode("303", () -> bm.expirePostbillClientInfoUser("nobody", "op"));
    }

    @Test
    public void periodicResetsTouchOnlyTheRowsDue() throws Exception {
        // Three users bill 2 × 20 = 40 each, then the resets must pick out only the rows whose day
        // and date type match.
        users.insertBillingUser("u2", "gp", "c2", "admin");
        users.insertBillingUser("u3", "gp", "c3", "admin");
        joinSmt();
        PostbillClientInfo otherDay = info("u2", ServiceType.SMT, 1000, "Y");
        // Monthly row due on day 15, so a reset for day 1 leaves it alone.
        otherDay.setResetDate(15);
        bm.joinPostbillClient(Arrays.asList(otherDay), Arrays.asList(price("u2", ServiceType.SMT, 20)));
        PostbillClientInfo daily = info("u3", ServiceType.SMT, 1000, "Y");
        // Date type "02" makes this a daily row, reset by the Day call, not by the Month call.
        daily.setDateType("02");
        bm.joinPostbillClient(Arrays.asList(daily), Arrays.asList(price("u3", ServiceType.SMT, 20)));
        for (String u : new String[] {"u1", "u2", "u3"}) bm.startBilling(u, "t-" + u, ServiceType.SMT, 2, "op");

        // The month reset for day 1 returns the number of rows reset: only u1 (monthly, day 1); u2
        // and u3 keep 40.
        assertEquals(1, bm.resetAllPostbillClientInfoMonth(1, "SYSTEM"));
        assertEquals(0L, used("u1", ServiceType.SMT));
        assertEquals(40L, used("u2", ServiceType.SMT));
        assertEquals(40L, used("u3", ServiceType.SMT));
        // The day reset then clears u3 alone; u2's monthly row stays at 40.
        assertEquals(1, bm.resetAllPostbillClientInfoDay(1, "SYSTEM"));
        assertEquals(0L, used("u3", ServiceType.SMT));
        assertEquals(40L, used("u2", ServiceType.SMT));
        // No monthly row is due on day 28, so nothing is reset.
        assertEquals(0, bm.resetAllPostbillClientInfoMonth(28, "SYSTEM"));

        // Changing the limit keeps the reset day (15) and the usage (40), and writes one log of
        // type 28.
        assertTrue(bm.updatePostbillClientResetAmount("u2", ServiceType.SMT, 7000, "op"));
        assertEquals(7000L, ((Number) DbSupport.value("SELECT reset_amount FROM postbill_client_info WHERE user_key = 'u2'")).longValue());
        assertEquals(15, ((Number) DbSupport.value("SELECT reset_date FROM postbill_client_info WHERE user_key = 'u2'")).intValue());
        assertEquals(40L, used("u2", ServiceType.SMT));
        assertEquals(1, logCount("28"));
        // u2 has no LMT row, so the change is refused with 303.
        expectCode("303", () -> bm.updatePostbillClientResetAmount("u2", ServiceType.LMT, 1, "op"));
    }

    @Test
    public void billingTakesPriceTimesCountAndCommits() throws Exception {
        joinSmt();
        // Billing returns the billing log key and adds 3 × 20 = 60 to the usage at once.
        long key = bm.startBilling("u1", "t1", ServiceType.SMT, 3, "op");
        assertTrue(key > 0);
        assertEquals(60L, used("u1", ServiceType.SMT));
        // The log is found by type "02" and transaction key; its total and its single coupon row
        // both hold 60.
        BillingLog log = bm.getBillingLog(Arrays.asList("02"), "t1", null);
        assertEquals(Long.valueOf(key), log.getBillingLogSeq());
        assertEquals(60.0, log.getAllAmount(), 0);
        BillingLogUserCoupon row = log.getBillingLogUserCoupons().get(0);
        assertEquals(60.0, row.getAfterAmount(), 0);
        assertEquals("01", row.getPaymentType());

        // Committing moves the log to type "04" without changing the usage.
        assertTrue(bm.commitBilling("u1", "t1", "op"));
        assertEquals("04", bm.getBillingLog(null, "t1", key).getBillingLogType());
        assertEquals(60L, used("u1", ServiceType.SMT));
        // A transaction key already used cannot start a second billing (302).
        expectCode("302", () -> bm.startBilling("u1", "t1", ServiceType.SMT, 1, "op"));
    }

    @Test
    public void everyStartBillingFormBillsAPostbillUser() throws Exception {
        joinSmt();
        // The four typed overloads each bill 1 × 20 = 20, 80 in all, whatever coupon or price
        // filters they are given.
        bm.startBilling("u1", "a", (List<String>) null, ServiceType.SMT, 1, "op");
        bm.startBilling("u1", "b", Arrays.asList("02"), net.sylelin.emmabridge.billing.domain.enummeration.CouponType.PREBILL, ServiceType.SMT, 1, "op");
        bm.startBilling("u1", "c", Arrays.asList(net.sylelin.emmabridge.billing.domain.enummeration.PriceType.CASH),
                Arrays.asList(net.sylelin.emmabridge.billing.domain.enummeration.CouponType.FREE), ServiceType.SMT, 1, "op");
        bm.startBilling("u1", "d", Long.valueOf(5), ServiceType.SMT, 1, "op");
        // The JSON form names the group, user, count and service type code "01"; its count of 2
        // bills 40, bringing usage to 80 + 40 = 120.
        long key = bm.startBilling("{\"groupId\":\"gp\",\"userKey\":\"u1\",\"userCouponKey\":null,\"reqCount\":2,"
                + "\"serviceType\":{\"code\":\"01\"},\"couponTypeList\":[],\"priceTypeList\":[]}", "e", "op");
        assertEquals(40.0, bm.getBillingLog(null, "e", key).getAllAmount(), 0);
        assertEquals(120L, used("u1", ServiceType.SMT));
        // Input that does not parse as JSON fails with 999.
        expectCode("999", () -> bm.startBilling("{not json", "f", "op"));
    }

    @Test
    public void limitBlocksOnlyWhenBlockingIsOn() throws Exception {
        joinSmt();
        // 50 × 20 = 1000 reaches the limit exactly and is still allowed.
        bm.startBilling("u1", "t1", ServiceType.SMT, 50, "op");
        assertEquals(1000L, used("u1", ServiceType.SMT));
        try {
            // One more message would make 1020, past the limit of 1000, so it is refused.
            bm.startBilling("u1", "t2", ServiceType.SMT, 1, "op");
            fail("no exception");
        } catch (BillingServiceException e) {
            assertEquals("402", e.getErrorCode());
            // The exception carries the plan's alarm flag in its parameter map.
            assertEquals("Y", e.getParamMap().get("exceedAlarmYn"));
        }
        // The refused call adds nothing to the usage.
        assertEquals(1000L, used("u1", ServiceType.SMT));
        // With blocking off, the same message now goes through and usage passes the limit to 1020.
        bm.updatePostbillClient("u1", Arrays.asList(info("u1", ServiceType.SMT, 1000, "N")), Arrays.asList(price("u1", ServiceType.SMT, 20)));
        bm.startBilling("u1", "t2", ServiceType.SMT, 1, "op");
        assertEquals(1020L, used("u1", ServiceType.SMT));
        // u1 has no LMT row, so billing LMT fails with 303.
        expectCode("303", () -> bm.startBilling("u1", "t3", ServiceType.LMT, 1, "op"));
    }

    @Test
    public void cancelGivesTheAmountBackOnce() throws Exception {
        joinSmt();
        // Bills 4 × 20 = 80, which the cancel gives back in full, writing one log of type 17.
        bm.startBilling("u1", "t1", ServiceType.SMT, 4, "op");
        assertTrue(bm.cancelBilling("u1", "t1", "op"));
        assertEquals(0L, used("u1", ServiceType.SMT));
        assertEquals(1, logCount("17"));
        // A second cancel of the same transaction is refused with 201 and gives nothing back.
        expectCode("201", () -> bm.cancelBilling("u1", "t1", "op"));
        assertEquals(0L, used("u1", ServiceType.SMT));
    }

    @Test
    public void allServicesRowServesEveryServiceType() throws Exception {
        // A TOTAL row holds one shared usage and limit, priced by the per-service price rows.
        bm.joinPostbillClient(Arrays.asList(info("u1", ServiceType.TOTAL, 1000, "Y")),
                Arrays.asList(price("u1", ServiceType.SMT, 20), price("u1", ServiceType.LMT, 50)));
        bm.startBilling("u1", "t1", ServiceType.SMT, 2, "op");
        bm.startBilling("u1", "t2", ServiceType.LMT, 2, "op");
        // SMT 2 × 20 = 40 plus LMT 2 × 50 = 100 makes 140 on the one TOTAL row.
        assertEquals(140L, used("u1", ServiceType.TOTAL));
        // MMT has no price row, so it fails with 304 even though a TOTAL row exists.
        expectCode("304", () -> bm.startBilling("u1", "t3", ServiceType.MMT, 1, "op"));
        assertTrue(bm.cancelBilling("u1", "t2", "op"));
        // Cancelling t2 gives back its 100, leaving the 40 from SMT.
        assertEquals(40L, used("u1", ServiceType.TOTAL));
    }

    @Test
    public void reservationsAndFailedMessageRefunds() throws Exception {
        joinSmt();
        // A reservation bills at once (5 × 20 = 100) and logs as type "06".
        long key = bm.reservMsg("u1", "r1", ServiceType.SMT, 5, "op");
        assertEquals("06", bm.getBillingLog(null, null, key).getBillingLogType());
        assertEquals(100L, used("u1", ServiceType.SMT));
        // The reservation key cannot be reused (302).
        expectCode("302", () -> bm.reservMsg("u1", "r1", ServiceType.SMT, 1, "op"));
        // Cancelling by key returns a log key and gives the whole 100 back.
        assertTrue(bm.cancelReservMsg("u1", "r1", "op") > 0);
        assertEquals(0L, used("u1", ServiceType.SMT));

        bm.reservMsg("u1", "r2", ServiceType.SMT, 5, "op");
        // Cancelling by count gives back 2 × 20 = 40 of the 100 reserved, leaving 60, and returns
        // the key of the log this writes.
        long back = bm.cancelReservMsg("u1", ServiceType.SMT, Long.valueOf(2), "op");
        assertEquals(60L, used("u1", ServiceType.SMT));
        BillingLogUserCoupon row = bm.getBillingLog(null, null, back).getBillingLogUserCoupons().get(0);
        assertEquals("01", row.getPaymentType());
        assertEquals(60.0, row.getAfterAmount(), 0);

        // capped at what was used, or past it with overflow
        bm.refundFailMsg("u1", "f1", ServiceType.SMT, 5, "op", false);
        assertEquals(0L, used("u1", ServiceType.SMT));
        // With overflow allowed, the refund of 20 takes the usage below zero to -20.
        long over = bm.refundFailMsg("u1", "f2", ServiceType.SMT, 1, "op", true);
        assertEquals(-20L, used("u1", ServiceType.SMT));
        assertEquals(-20.0, bm.getBillingLog(null, null, over).getBillingLogUserCoupons().get(0).getAfterAmount(), 0);

        // a price of another price type than the plan's does not apply
        PostbillClientPrice otherType = price("u1", ServiceType.SMT, 50);
        otherType.setPriceType("01");
        // Replacing the plan with a price of type "01" leaves SMT with no price of the plan's type
        // "02".
        bm.updatePostbillClient("u1", Arrays.asList(info("u1", ServiceType.SMT, 1000, "Y")), Arrays.asList(otherType));
        // The refund therefore finds no price, fails with 202 and leaves usage at -20.
        expectCode("202", () -> bm.cancelReservMsg("u1", ServiceType.SMT, Long.valueOf(1), "op"));
        assertEquals(-20L, used("u1", ServiceType.SMT));
    }

    @Test
    public void billingLogIsFoundByTypeTranKeyOrKey() throws Exception {
        joinSmt();
        long key = bm.startBilling("u1", "L0T725", ServiceType.SMT, 1, "op");
        BillingLogManager logs = new BillingLogManager();
        // getBillingLogOne takes either one type or a list of types, together with a transaction
        // key or a log key.
        assertEquals(Long.valueOf(key), logs.getBillingLogOne("02", "L0T725", null).getBillingLogSeq());
        assertEquals(1, logs.getBillingLogOne(Arrays.asList("02", "04"), null, key).getBillingLogUserCoupons().size());
        // The log is of type "02", so asking for type "04" finds nothing and fails with 998, as
        // does an unknown transaction key.
        expectCode("998", () -> logs.getBillingLogOne("04", "L0T725", null));
        expectCode("998", () -> bm.getBillingLog(Arrays.asList("02"), "other", null));
        // The manual entry point must run without throwing against the data left here.
        BillingLogManager.main(new String[0]);
    }

    @Test
    public void transactionsSpanSeveralCalls() throws Exception {
        joinSmt();
        // Within one transaction both billings, 20 + 40 = 60, are kept once committed.
        bm.startTran();
        bm.startBilling("u1", "t1", ServiceType.SMT, 1, "op");
        bm.startBilling("u1", "t2", ServiceType.SMT, 2, "op");
        bm.commitTran();
        bm.endTran();
        assertEquals(60L, used("u1", ServiceType.SMT));

        // A second manager opens its own transaction; ending it without commit drops both the 60
        // of usage and the log for t3.
        BillingManager other = new BillingManager();
        other.startTran();
        other.startBilling("u1", "t3", ServiceType.SMT, 3, "op");
        other.endTran();
        assertEquals(60L, used("u1", ServiceType.SMT));
        assertEquals(0L, ((Number) DbSupport.value("SELECT COUNT(*) FROM billing_log WHERE tran_key = 't3'")).longValue());
    }

    @Test
    public void userStatusCodesOnTheBillingPath() throws Exception {
        joinSmt();
        // An unknown user fails with 215 before any usage changes.
        expectCode("215", () -> bm.startBilling("nobody", "t", ServiceType.SMT, 1, "op"));
        // the lookup takes active users only, so a blocked or deleted user is not found
        users.blockBillingUser("u1", "op");
        expectCode("215", () -> bm.startBilling("u1", "t", ServiceType.SMT, 1, "op"));
        users.unBlockBillingUser("u1", "op");
        users.blockBillingUserGroup("gp", "op");
        // A blocked group gives 212 even though the user itself is active.
        expectCode("212", () -> bm.startBilling("u1", "t", ServiceType.SMT, 1, "op"));
        users.unBlockBillingUserGroup("gp", "op");
        users.deleteBillingUserGroup("gp");
        // A deleted group gives 216; none of the refused calls changed the usage.
        expectCode("216", () -> bm.startBilling("u1", "t", ServiceType.SMT, 1, "op"));
        assertEquals(0L, used("u1", ServiceType.SMT));
    }
}
