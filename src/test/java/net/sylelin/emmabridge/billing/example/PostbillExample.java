/*
 * Runs one postbill user through the library, end to end. It creates an INSTANCE_CHECK group and a
 * user, and joins the user to a postbill plan with one SMT price. It then bills three SMT
 * messages, commits the billing and prints what the log holds. Every group, user and tran key ends
 * in the current time in milliseconds, so repeated runs against a database that is not emptied do
 * not collide.
 */
package net.sylelin.emmabridge.billing.example;

import java.util.Arrays;

import net.sylelin.emmabridge.billing.domain.enummeration.PaymentType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.domain.log.BillingLog;
import net.sylelin.emmabridge.billing.domain.log.BillingLogUserCoupon;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientInfo;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientPrice;
import net.sylelin.emmabridge.billing.service.BillingManager;
import net.sylelin.emmabridge.billing.service.user.UserManager;

/** The README's example: a postbill user billed end to end. */
public class PostbillExample {

    public static void main(String[] args) throws Exception {
        String suffix = Long.toString(System.currentTimeMillis());
        String groupId = "example-group-" + suffix;
        String userKey = "example-user-" + suffix;

        UserManager users = new UserManager();
        users.insertBillingUserGroup(groupId, "Example group", PaymentType.INSTANCE_CHECK, "example");
        users.insertBillingUser(userKey, groupId, "example-client", "example");

        // The plan's codes go in as they stand, and the price row must carry the same user key and
        // service type as the plan it belongs to.
        PostbillClientInfo plan = new PostbillClientInfo();
        plan.setUserKey(userKey);
        plan.setServiceType(ServiceType.SMT.getCode());
        plan.setPriceType("02");
        plan.setResetYn("Y");
        plan.setDateType("01");
        plan.setResetDate(1);
        plan.setResetAmount(10000L);
        plan.setExceedBlockYn("Y");
        plan.setExceedAlarmYn("Y");
        plan.setRegUser("example");
        PostbillClientPrice price = new PostbillClientPrice();
        price.setUserKey(userKey);
        price.setServiceType(ServiceType.SMT.getCode());
        price.setPrice(20);
        price.setUseYn("Y");
        price.setRegUser("example");

        // joinPostbillClient takes lists, so the one plan and the one price each go in as a
        // single-item list.
        BillingManager billing = new BillingManager();
        billing.joinPostbillClient(Arrays.asList(plan), Arrays.asList(price));

        String tranKey = "example-" + suffix;
        // startBilling returns the billing log key, which is used with the tran key to read the
        // same log back after the commit.
        long billingKey = billing.startBilling(userKey, tranKey, ServiceType.SMT, 3, "example");
        billing.commitBilling(userKey, tranKey, "example");

        // A null type list puts no filter on log type.
        BillingLog log = billing.getBillingLog(null, tranKey, billingKey);
        System.out.println("billing key " + billingKey + ", log type " + log.getBillingLogType()
                + ", amount " + log.getAllAmount());
        for (BillingLogUserCoupon row : log.getBillingLogUserCoupons()) {
            System.out.println("used after billing: " + row.getAfterAmount());
        }
    }
}
