/*
 * Covers the coupon side of BillingManager: saving and changing plans and templates, purchases
 * that turn templates into user coupons, coupon lists and manual adjustments, discard, and
 * reissue. Reissue runs both through the manager and through CouponCharge directly. The static
 * helpers build plans in memory with fixed codes and are shared with CouponBillingTest, whose
 * coupons come from insertPlan. Each test starts from an empty database holding the coupon user u1
 * of group gc. It checks results through the API and by counting rows and log types over JDBC.
 */
package net.sylelin.emmabridge.billing.service;

import static net.sylelin.emmabridge.billing.DbSupport.expectCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.sylelin.emmabridge.billing.DbSupport;
import net.sylelin.emmabridge.billing.domain.coupon.CouponTemplate;
import net.sylelin.emmabridge.billing.domain.coupon.CouponTemplatePrice;
import net.sylelin.emmabridge.billing.domain.coupon.PaymentSystem;
import net.sylelin.emmabridge.billing.domain.coupon.PgPaymentLog;
import net.sylelin.emmabridge.billing.domain.coupon.UserCoupon;
import net.sylelin.emmabridge.billing.domain.coupon.UserReissueInfo;
import net.sylelin.emmabridge.billing.domain.dto.BoardDTO;
import net.sylelin.emmabridge.billing.domain.enummeration.ActionType;
import net.sylelin.emmabridge.billing.domain.enummeration.DateType;
import net.sylelin.emmabridge.billing.domain.enummeration.PaymentType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.service.charge.CouponCharge;
import net.sylelin.emmabridge.billing.service.user.UserManager;

import org.junit.Before;
import org.junit.Test;

/** Coupon plans, purchase, user coupons and reissue, through BillingManager. */
public class CouponChargeTest {

    private BillingManager bm;

    @Before
    public void setUp() throws Exception {
        newCouponUser();
        bm = new BillingManager();
    }

    /** Empties the tables and adds the coupon user u1 of group gc. */
    static void newCouponUser() throws Exception {
        // Clears every table first so a test's keys and counts start fresh; the COUPON_SYSTEM
        // group is what lets u1 buy plans, while a user of another group gets 308.
        DbSupport.clean();
        UserManager users = new UserManager();
        users.insertBillingUserGroup("gc", "Coupon", PaymentType.COUPON_SYSTEM, "admin");
        users.insertBillingUser("u1", "gc", "c1", "admin");
    }

    /**
     * A switched-on price of price type 02 for one service; callers switch it off themselves where
     * they need to.
     */
    static CouponTemplatePrice price(ServiceType st, double price) {
        CouponTemplatePrice p = new CouponTemplatePrice();
        p.setServiceType(st.getCode());
        p.setPriceType("02");
        p.setPrice(price);
        p.setUseYn("Y");
        p.setRegUser("admin");
        return p;
    }

    /**
     * A limited template with a term of 3 under term type 02, which the purchase test checks as
     * days; the two priorities set spending and refund order.
     */
    static CouponTemplate template(String name, String couponType, double amount, int priorityUse, int priorityRefund, CouponTemplatePrice... prices) {
        CouponTemplate t = new CouponTemplate();
        t.setCouponName(name);
        t.setCouponType(couponType);
        t.setUnlimitedYn("N");
        t.setUseAmount(amount);
        t.setPriceType("02");
        t.setUseTermType("02");
        t.setUseTerm(3);
        t.setPriorityOrderUse(priorityUse);
        t.setPriorityOrderRefund(priorityRefund);
        t.setUseYn("Y");
        t.setRegUser("admin");
        t.setCouponTemplatePrices(new ArrayList<CouponTemplatePrice>(Arrays.asList(prices)));
        return t;
    }

    /**
     * A plan priced 10000 with scope 02 for group gc; dateType and issueDate are the reissue
     * schedule, passed as null when the plan does not reissue.
     */
    static PaymentSystem plan(String name, String reissueYn, String dateType, Integer issueDate, CouponTemplate... templates) {
        PaymentSystem ps = new PaymentSystem();
        ps.setPsName(name);
        ps.setPsPrice(10000L);
        ps.setReissueYn(reissueYn);
        ps.setDateType(dateType);
        ps.setIssueDate(issueDate);
        ps.setUserViewYn("Y");
        ps.setUseConfirmYn("Y");
        ps.setPsUseScope("02");
        ps.setGroupId("gc");
        ps.setUseYn("Y");
        ps.setRegUser("admin");
        ps.setCouponTemplates(new ArrayList<CouponTemplate>(Arrays.asList(templates)));
        return ps;
    }

    /** A plan of two templates (free 1000 and prebill 5000, SMT and LMT prices); returns its key. */
    static int insertPlan(BillingManager bm, String reissueYn, String dateType, Integer issueDate) throws Exception {
        // Free is used first and refunded second, prebill the reverse, from priorities 1/2 and
        // 2/1.
        CouponTemplate free = template("free", "01", 1000, 1, 2, price(ServiceType.SMT, 10), price(ServiceType.LMT, 30));
        CouponTemplate prebill = template("prebill", "02", 5000, 2, 1, price(ServiceType.SMT, 20), price(ServiceType.LMT, 50));
        assertTrue(bm.insertPaymentSystem(plan("Basic", reissueYn, dateType, issueDate, free, prebill)));
        // insertPaymentSystem puts the new plan's key on the templates it saves, so the key is
        // read back from one of them.
        return free.getPsKey();
    }


    /**
     * Unboxes the single number a COUNT or SUM query returns; a query that returns no row gives
     * null and fails here.
     */
    private static long count(String sql, Object... args) throws Exception {
        return ((Number) DbSupport.value(sql, args)).longValue();
    }

    @Test
    public void plansAndTemplatesAreSavedAndChanged() throws Exception {
        int psKey = insertPlan(bm, "N", null, null);
        PaymentSystem ps = bm.getPaymentSystem(psKey);
        assertEquals("Basic", ps.getPsName());
        assertEquals("Coupon", ps.getGroupName());
        assertEquals(2, ps.getCouponTemplates().size());
        CouponTemplate free = ps.getCouponTemplates().get(0);
        assertEquals(Double.valueOf(1000), free.getUseAmount());
        assertEquals(2, free.getCouponTemplatePrices().size());

        // A change holding only a name and an editor updates just the name; the reread below shows
        // the templates and the rest unchanged.
        PaymentSystem change = new PaymentSystem();
        change.setPsKey(psKey);
        change.setPsName("Renamed");
        change.setUpdateUser("editor");
        assertTrue(bm.updatePaymentSystem(change));
        // A key that matches no plan makes the update return false instead of throwing.
        change.setPsKey(psKey + 100);
        assertFalse(bm.updatePaymentSystem(change));

        // Updating a template replaces its price list: both SMT and LMT prices go, and only the
        // one MMT price (code 03) is left.
        free.setUseAmount(1500.0);
        free.setCouponTemplatePrices(new ArrayList<CouponTemplatePrice>(Arrays.asList(price(ServiceType.MMT, 70))));
        free.getCouponTemplatePrices().get(0).setCouponTemplateKey(free.getCouponTemplateKey());
        assertTrue(bm.updateCouponTemplate(free));
        ps = bm.getPaymentSystem(psKey);
        assertEquals("Renamed", ps.getPsName());
        assertEquals(Double.valueOf(1500), ps.getCouponTemplates().get(0).getUseAmount());
        assertEquals(1, ps.getCouponTemplates().get(0).getCouponTemplatePrices().size());
        assertEquals("03", ps.getCouponTemplates().get(0).getCouponTemplatePrices().get(0).getServiceType());

        CouponTemplate extra = template("extra", "03", 300, 3, 3, price(ServiceType.SMT, 5));
        extra.setPsKey(psKey);
        assertTrue(bm.addCouponTemplate(Arrays.asList(extra)));
        assertEquals(3, bm.getPaymentSystem(psKey).getCouponTemplates().size());
        // Two prices for the same service in one template fail with 307, and the count staying at
        // 3 shows nothing of it was saved.
        final CouponTemplate twice = template("twice", "03", 300, 3, 3, price(ServiceType.SMT, 5), price(ServiceType.SMT, 6));
        twice.setPsKey(psKey);
        expectCode("307", () -> bm.addCouponTemplate(Arrays.asList(twice)));
        assertEquals(3, bm.getPaymentSystem(psKey).getCouponTemplates().size());
        // A plan without templates is refused with 305.
        expectCode("305", () -> bm.insertPaymentSystem(plan("Empty", "N", null, null)));
    }

    @Test
    public void plansAreReadByGroupAndByPage() throws Exception {
        int own = insertPlan(bm, "N", null, null);
        // Besides gc's own plan: one of scope 01 with no group, and one of gc that is switched
        // off.
        PaymentSystem all = plan("For all", "N", null, null, template("t", "01", 100, 1, 1));
        all.setPsUseScope("01");
        all.setGroupId(null);
        bm.insertPaymentSystem(all);
        PaymentSystem hidden = plan("Hidden", "N", null, null, template("t", "01", 100, 1, 1));
        hidden.setUseYn("N");
        bm.insertPaymentSystem(hidden);

        // gc sees its own plan and the scope-01 plan, its own first; a third argument N narrows
        // this to one, and a null group with Y also finds two.
        List<PaymentSystem> forGroup = bm.getPaymentSystem("gc", "Y");
        assertEquals(2, forGroup.size());
        assertEquals(Integer.valueOf(own), forGroup.get(0).getPsKey());
        assertEquals(1, bm.getPaymentSystem("gc", "Y", "N").size());
        assertEquals(2, bm.getPaymentSystem(null, "Y").size());

        // Page 2 at 2 rows per page: 3 plans give 2 pages, and page 2 holds the third plan,
        // Hidden; a group filter through the param map counts 2.
        BoardDTO dto = new BoardDTO();
        dto.setRowPerPage(2L);
        dto.setPageViewNo(2L);
        dto = bm.getPaymentSystemList(dto);
        assertEquals(3L, dto.getTotalRowCnt());
        assertEquals(2L, dto.getTotalPageCnt());
        assertEquals("Hidden", ((PaymentSystem) dto.getReturnList().get(0)).getPsName());
        BoardDTO byGroup = new BoardDTO();
        byGroup.addParamMap("groupId", "gc");
        assertEquals(2L, bm.getPaymentSystemList(byGroup).getTotalRowCnt());
        // Runs the manager's main with no arguments; nothing is asserted beyond it not throwing.
        BillingManager.main(new String[0]);
    }

    @Test
    public void purchaseIssuesOneCouponPerTemplate() throws Exception {
        int psKey = insertPlan(bm, "N", null, null);
        PgPaymentLog pg = new PgPaymentLog();
        pg.setOrderNum("order-1");
        pg.setPgPaymentType("01");
        pg.setAmount(10000);
        // Three purchases in three forms, the first with a PG payment record; each issues one
        // coupon per template, 6 in all, and none writes reissue info because the plan does not
        // reissue.
        assertTrue(bm.purchasePaymentSystem("u1", psKey, null, null, "buyer", pg));
        assertTrue(bm.purchasePaymentSystem("u1", psKey, false, DateType.MONTH, 1, "buyer", null));
        assertTrue(bm.purchasePaymentSystem("u1", Integer.valueOf(psKey), false, null, null, "buyer", null));

        List<UserCoupon> coupons = bm.selectAllMyCouponList("u1", ActionType.USE);
        assertEquals(6, coupons.size());
        UserCoupon first = coupons.get(0);
        assertEquals("01", first.getCouponType());
        assertEquals(Double.valueOf(1000), first.getMaxAmount());
        assertEquals(Double.valueOf(0), first.getUseAmount());
        assertEquals(2, first.getUserCouponPrices().size());
        // Each purchase logs one type 21 row with the total of both templates (1000 + 5000) and
        // one coupon row per coupon with payment type 02.
        assertEquals(3L, count("SELECT COUNT(*) FROM billing_log WHERE billing_log_type = '21' AND all_amount = 6000"));
        assertEquals(6L, count("SELECT COUNT(*) FROM billing_log_user_coupon WHERE payment_type = '02'"));
        assertEquals(1L, count("SELECT COUNT(*) FROM pg_payment_log WHERE order_num = 'order-1'"));
        // Only the two coupons of the purchase that had the PG record point to its payment key.
        assertEquals(2L, count("SELECT COUNT(*) FROM user_coupon WHERE payment_key = (SELECT payment_key FROM pg_payment_log)"));
        assertEquals(0L, count("SELECT COUNT(*) FROM user_reissue_info"));

        // a day term of 3: from midnight today to the same hour three days on, at :59:59.999
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        assertEquals(start.getTimeInMillis(), first.getUseStartDate().getTime());
        // The end keeps the registration hour and sets only minutes, seconds and millis;
        // registered at 14:20 on the 1st, a coupon ends at 14:59:59.999 on the 4th.
        Calendar end = Calendar.getInstance();
        end.setTime(first.getRegDate());
        end.add(Calendar.DATE, 3);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);
        assertEquals(end.getTimeInMillis(), first.getUseEndDate().getTime());
    }

    @Test
    public void reissuePlanPurchaseEndsCouponsAtTheNextIssue() throws Exception {
        // A reissuing plan; the purchase passes its own schedule (monthly on the 10th), which the
        // reissue info stores instead of the plan's 15.
        int psKey = insertPlan(bm, "Y", "01", 15);
        assertTrue(bm.purchasePaymentSystem("u1", psKey, true, DateType.MONTH, 10, "buyer", null));
        List<UserReissueInfo> infos = bm.getUserReissueInfoList("u1");
        assertEquals(1, infos.size());
        assertEquals("Basic", infos.get(0).getPsName());
        assertEquals("01", infos.get(0).getDateType());
        assertEquals(Integer.valueOf(10), infos.get(0).getIssueDate());
        // The coupon ends just before the next issue: the 10th of next month minus one day at
        // 23:59:59.999, so a coupon bought on 20 March ends on 9 April.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 1);
        end.set(Calendar.DATE, 10);
        end.add(Calendar.DATE, -1);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);
        assertEquals(end.getTimeInMillis(), bm.selectAllMyCouponList("u1", ActionType.USE).get(0).getUseEndDate().getTime());
    }

    @Test
    public void purchaseNeedsAPlanAndACouponUser() throws Exception {
        insertPlan(bm, "N", null, null);
        // An unknown plan gives 305; a user of a non-coupon group and a user that does not exist
        // both give 308, and no coupon is written.
        expectCode("305", () -> bm.purchasePaymentSystem("u1", 999, null, null, "buyer", null));
        new UserManager().insertBillingUserGroup("gp", "Postbill", PaymentType.INSTANCE_CHECK, "admin");
        new UserManager().insertBillingUser("p1", "gp", "c", "admin");
        expectCode("308", () -> bm.purchasePaymentSystem("p1", 1, null, null, "buyer", null));
        expectCode("308", () -> bm.purchasePaymentSystem("nobody", 1, null, null, "buyer", null));
        assertEquals(0L, count("SELECT COUNT(*) FROM user_coupon"));
    }

    @Test
    public void couponListsFollowTheActionOrderAndUsability() throws Exception {
        int psKey = insertPlan(bm, "N", null, null);
        bm.purchasePaymentSystem("u1", psKey, null, null, "buyer", null);
        List<UserCoupon> use = bm.selectAllMyCouponList("u1", ActionType.USE);
        // USE order puts free (use priority 1) first, REFUND order puts prebill (refund priority
        // 1) first.
        List<UserCoupon> refund = bm.selectAllMyCouponList("u1", ActionType.REFUND);
        assertEquals("01", use.get(0).getCouponType());
        assertEquals("02", refund.get(0).getCouponType());
        Long free = use.get(0).getUserCouponKey();
        // Filling free to its max takes it out of the possible list, and discarding prebill
        // empties that list, while the full list still holds both coupons.
        assertTrue(bm.setMaxUsedCoupon("u1", free, "op"));
        List<UserCoupon> possible = bm.selectPossibleMyCouponList("u1", ActionType.USE);
        assertEquals(1, possible.size());
        assertEquals("02", possible.get(0).getCouponType());
        bm.discardCoupon("u1", possible.get(0).getUserCouponKey(), "op");
        assertEquals(0, bm.selectPossibleMyCouponList("u1", ActionType.USE).size());
        assertEquals(2, bm.selectAllMyCouponList("u1", ActionType.USE).size());
    }

    @Test
    public void couponAdjustmentsAreLogged() throws Exception {
        int psKey = insertPlan(bm, "N", null, null);
        bm.purchasePaymentSystem("u1", psKey, null, null, "buyer", null);
        Long key = bm.selectAllMyCouponList("u1", ActionType.USE).get(0).getUserCouponKey();

        // Raises the max to 3000 and marks the coupon unlimited, then sets the use amount to 700;
        // both are read back through the list.
        assertTrue(bm.updateCouponMaxAmount("u1", key, "Y", 3000L, "op"));
        assertTrue(bm.updateCouponUseAmount("u1", key, 700L, "op"));
        UserCoupon c = bm.selectAllMyCouponList("u1", ActionType.USE).get(0);
        assertEquals(Double.valueOf(3000), c.getMaxAmount());
        assertEquals(Double.valueOf(700), c.getUseAmount());
        assertEquals("Y", c.getUnlimitedYn());
        // The type 27 log row for the max change holds 1000, the earlier max; the type 29 row for
        // the use amount holds 700 as its after amount.
        assertEquals(1000.0, ((Number) DbSupport.value("SELECT c.amount FROM billing_log l JOIN billing_log_user_coupon c ON c.billing_log_seq = l.billing_log_seq WHERE l.billing_log_type = '27'")).doubleValue(), 0);
        assertEquals(700.0, ((Number) DbSupport.value("SELECT c.after_amount FROM billing_log l JOIN billing_log_user_coupon c ON c.billing_log_seq = l.billing_log_seq WHERE l.billing_log_type = '29'")).doubleValue(), 0);

        // setMaxUsedCoupon sets use_amount to the current max, 3000, and logs type 22 with that
        // amount.
        assertTrue(bm.setMaxUsedCoupon("u1", key, "op"));
        assertEquals(3000.0, ((Number) DbSupport.value("SELECT use_amount FROM user_coupon WHERE user_coupon_key = ?", key)).doubleValue(), 0);
        assertEquals(1L, count("SELECT COUNT(*) FROM billing_log WHERE billing_log_type = '22' AND all_amount = 3000"));

        // A partial change with only a name; the reread shows the max still at 3000.
        UserCoupon change = new UserCoupon();
        change.setUserCouponKey(key);
        change.setUserKey("u1");
        change.setCouponName("renamed");
        change.setUpdateUser("op");
        assertTrue(bm.updateUserCoupon(change));
        c = bm.selectAllMyCouponList("u1", ActionType.USE).get(0);
        assertEquals("renamed", c.getCouponName());
        assertEquals(Double.valueOf(3000), c.getMaxAmount());
        // Unknown keys give 309 for a max change but 720 for updateUserCoupon.
        expectCode("309", () -> bm.updateCouponMaxAmount("u1", key + 100, null, 1L, "op"));
        change.setUserCouponKey(key + 100);
        expectCode("720", () -> bm.updateUserCoupon(change));
    }

    @Test
    public void discardAndCancelDiscard() throws Exception {
        int psKey = insertPlan(bm, "N", null, null);
        bm.purchasePaymentSystem("u1", psKey, null, null, "buyer", null);
        Long key = bm.selectAllMyCouponList("u1", ActionType.USE).get(0).getUserCouponKey();
        // Discard sets use_yn to N and cancelling it sets Y again; doing either twice fails with
        // 309 and writes no log, so each log type appears once.
        assertTrue(bm.discardCoupon("u1", key, "op"));
        assertEquals("N", DbSupport.value("SELECT use_yn FROM user_coupon WHERE user_coupon_key = ?", key));
        expectCode("309", () -> bm.discardCoupon("u1", key, "op"));
        assertTrue(bm.cancelDiscardCoupon("u1", key, "op"));
        assertEquals("Y", DbSupport.value("SELECT use_yn FROM user_coupon WHERE user_coupon_key = ?", key));
        expectCode("309", () -> bm.cancelDiscardCoupon("u1", key, "op"));
        assertEquals(1L, count("SELECT COUNT(*) FROM billing_log WHERE billing_log_type = '23'"));
        assertEquals(1L, count("SELECT COUNT(*) FROM billing_log WHERE billing_log_type = '24'"));
    }

    /** Buys a reissue plan on the given schedule and moves its last issue back a month. */
    private UserReissueInfo buyReissuePlan(DateType type, int issueDate) throws Exception {
        // Buys on the given schedule, then sets lastIssueDate a month back through
        // updateUserReissueInfo so the next reissue run finds the plan due.
        int psKey = insertPlan(bm, "Y", type.getCode(), issueDate);
        bm.purchasePaymentSystem("u1", psKey, type, issueDate, "buyer", null);
        UserReissueInfo info = bm.getUserReissueInfoList("u1").get(0);
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        info.setLastIssueDate(new Timestamp(before.getTimeInMillis()));
        info.setUpdateUser("op");
        assertTrue(bm.updateUserReissueInfo(info));
        return info;
    }

    @Test
    public void reissueSettingsAreChanged() throws Exception {
        UserReissueInfo info = buyReissuePlan(DateType.MONTH, 5);
        // Only issueDate is set; dateType and lastIssueDate keep their values, and an unknown
        // sequence fails with 706.
        UserReissueInfo change = new UserReissueInfo();
        change.setUserReissueSeq(info.getUserReissueSeq());
        change.setIssueDate(20);
        assertTrue(bm.updateUserReissueInfo(change));
        UserReissueInfo read = bm.getUserReissueInfoList("u1").get(0);
        assertEquals(Integer.valueOf(20), read.getIssueDate());
        assertEquals("01", read.getDateType());
        assertEquals(info.getLastIssueDate(), read.getLastIssueDate());
        change.setUserReissueSeq(info.getUserReissueSeq() + 100);
        expectCode("706", () -> bm.updateUserReissueInfo(change));
    }

    @Test
    public void monthlyReissueIssuesDueCouponsOnce() throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        // The issue day is today's date, so the run at now is due: it reissues both templates (2
        // coupons, 4 prices, 2 type 31 logs worth 1000 + 5000), and a second run finds nothing.
        buyReissuePlan(DateType.MONTH, cal.get(Calendar.DATE));
        assertEquals(2, bm.reissueCouponMonth(now, "SYSTEM"));
        assertEquals(0, bm.reissueCouponMonth(now, "SYSTEM"));
        assertEquals(4L, count("SELECT COUNT(*) FROM user_coupon"));
        assertEquals(8L, count("SELECT COUNT(*) FROM user_coupon_price"));
        assertEquals(2L, count("SELECT COUNT(*) FROM billing_log WHERE billing_log_type = '31'"));
        assertEquals(6000.0, ((Number) DbSupport.value("SELECT SUM(max_amount) FROM user_coupon WHERE user_coupon_key IN (SELECT c.user_coupon_key FROM billing_log l JOIN billing_log_user_coupon c ON c.billing_log_seq = l.billing_log_seq WHERE l.billing_log_type = '31')")).doubleValue(), 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The last issue date becomes midnight of the day of the run.
        assertEquals(cal.getTimeInMillis(), bm.getUserReissueInfoList("u1").get(0).getLastIssueDate().getTime());
        // A day run finds nothing, since the plan is monthly.
        assertEquals(0, bm.reissueCouponDay(now, "SYSTEM"));
    }

    @Test
    public void dailyReissueIssuesDueCouponsOnce() throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // The issue hour is the current hour, so a day run at now is due once.
        buyReissuePlan(DateType.DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        assertEquals(2, bm.reissueCouponDay(now, "SYSTEM"));
        assertEquals(0, bm.reissueCouponDay(now, "SYSTEM"));
        assertEquals(4L, count("SELECT COUNT(*) FROM user_coupon"));
    }

    @Test
    public void setBasedReissueRunsOncePerPeriod() throws Exception {
        // CouponCharge is called directly with the day or hour to reissue, and reports a repeat by
        // error code instead of a count of zero.
        CouponCharge cc = new CouponCharge();
        Calendar cal = Calendar.getInstance();
        buyReissuePlan(DateType.MONTH, cal.get(Calendar.DATE));
        assertTrue(cc.reissueCouponsMonth(cal.get(Calendar.DATE), "SYSTEM"));
        // All four coupons, the two bought and the two reissued, are marked reissue_coupon_yn Y;
        // both type 31 logs carry amounts above zero.
        assertEquals(4L, count("SELECT COUNT(*) FROM user_coupon WHERE reissue_coupon_yn = 'Y'"));
        assertEquals(8L, count("SELECT COUNT(*) FROM user_coupon_price"));
        assertEquals(2L, count("SELECT COUNT(*) FROM billing_log WHERE billing_log_type = '31' AND all_amount > 0"));
        // A second month run on the same day fails with 310; the day run below fails the same way
        // with 311.
        expectCode("310", () -> cc.reissueCouponsMonth(cal.get(Calendar.DATE), "SYSTEM"));

        // Empties the tables again for the daily case, while the same CouponCharge instance is
        // reused.
        newCouponUser();
        buyReissuePlan(DateType.DAY, cal.get(Calendar.HOUR_OF_DAY));
        assertTrue(cc.reissueCouponsDay(cal.get(Calendar.HOUR_OF_DAY), "SYSTEM"));
        assertEquals(4L, count("SELECT COUNT(*) FROM user_coupon WHERE reissue_coupon_yn = 'Y'"));
        assertEquals(2L, count("SELECT COUNT(*) FROM billing_log_user_coupon c JOIN billing_log l ON l.billing_log_seq = c.billing_log_seq WHERE l.billing_log_type = '31'"));
        expectCode("311", () -> cc.reissueCouponsDay(cal.get(Calendar.HOUR_OF_DAY), "SYSTEM"));
        // After the runs no coupon is left with reissue_coupon_yn P.
        assertNull(DbSupport.value("SELECT user_key FROM user_coupon WHERE reissue_coupon_yn = 'P'"));
    }
}
