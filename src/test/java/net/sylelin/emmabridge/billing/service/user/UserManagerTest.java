/*
 * Tests UserManager on an empty database: adding groups and users, updates, block and unblock,
 * soft and real deletes, lookups by key, group or client id, and paged lists. Groups and users
 * carry a use flag that moves between "Y", "P" for blocked and "N" for deleted, and most single
 * lookups find active users only. Transactions keep only committed work, and a duplicate group key
 * surfaces as error code 101. Also tests helper classes: ParamUtil property saving, TimeUtil
 * strict date parsing, BillingServiceException messages, and the manual main methods.
 */
package net.sylelin.emmabridge.billing.service.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Timestamp;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.sylelin.emmabridge.billing.DbSupport;
import net.sylelin.emmabridge.billing.domain.dto.BoardDTO;
import net.sylelin.emmabridge.billing.domain.enummeration.PaymentType;
import net.sylelin.emmabridge.billing.domain.user.BillingUser;
import net.sylelin.emmabridge.billing.domain.user.BillingUserGroup;
import net.sylelin.emmabridge.billing.service.BillingManager;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;
import net.sylelin.emmabridge.billing.util.EnumUtil;
import net.sylelin.emmabridge.billing.util.ParamUtil;
import net.sylelin.emmabridge.billing.util.PropertiesUtil;
import net.sylelin.emmabridge.billing.util.TimeUtil;

import org.junit.Before;
import org.junit.Test;

public class UserManagerTest {

    private UserManager mgr;

    @Before
    public void setUp() throws Exception {
        // Each test starts from empty tables, so the paging totals below count only the rows made
        // in that test.
        DbSupport.clean();
        mgr = new UserManager();
    }

    @Test
    public void insertsGroupAndUserOnlyIntoAnExistingGroup() throws Exception {
        assertTrue(mgr.insertBillingUserGroup("g1", "Group one", PaymentType.INSTANCE_CHECK, "admin"));
        assertTrue(mgr.insertBillingUser("u1", "g1", "c1", "admin"));
        // A user whose group does not exist is not inserted and the call returns false.
        assertFalse(mgr.insertBillingUser("u2", "missing", "c2", "admin"));
        assertNull(mgr.getBillingUser("u2", null, null, null));
        BillingUser u = mgr.getBillingUser("u1");
        assertEquals("g1", u.getGroupId());
        assertEquals("c1", u.getClientId());
        assertEquals("Y", u.getUseYn());
        assertEquals("admin", u.getRegUser());
    }

    @Test
    public void updatesChangeOnlyWhatTheyAreGiven() throws Exception {
        mgr.insertBillingUserGroup("g1", "Group one", PaymentType.INSTANCE_CHECK, "admin");
        mgr.insertBillingUser("u1", "g1", "c1", "admin");
        // INSTANCE_CHECK stores as "01" and COUPON_SYSTEM as "02"; the update sets the name,
        // payment type and update user and keeps the group active.
        assertTrue(mgr.updateBillingUserGroup("g1", "Renamed", PaymentType.COUPON_SYSTEM, "editor"));
        // Only the client id changes; the user stays in g1.
        assertTrue(mgr.updateBillingUser("u1", "c9", "editor"));
        BillingUserGroup g = mgr.getBillingUserGroup("g1");
        assertEquals("Renamed", g.getGroupName());
        assertEquals("02", g.getPaymentType());
        assertEquals("Y", g.getUseYn());
        assertEquals("editor", g.getUpdateUser());
        BillingUser u = mgr.getBillingUser("u1");
        assertEquals("c9", u.getClientId());
        assertEquals("g1", u.getGroupId());
        // a block keeps name and payment type
        mgr.blockBillingUserGroup("g1", "editor");
        g = mgr.getBillingUserGroup("g1");
        assertEquals("Renamed", g.getGroupName());
        assertEquals("02", g.getPaymentType());
    }

    @Test
    public void blockAndUnblockMoveBetweenYAndP() throws Exception {
        mgr.insertBillingUserGroup("g1", "Group one", PaymentType.INSTANCE_CHECK, "admin");
        mgr.insertBillingUser("u1", "g1", "c1", "admin");
        // Blocking sets the flag to "P"; a second block returns false because the row is no longer
        // in the state it needs, and unblocking works the same way back to "Y".
        assertTrue(mgr.blockBillingUserGroup("g1", "op"));
        assertFalse(mgr.blockBillingUserGroup("g1", "op"));
        assertEquals("P", mgr.getBillingUserGroup("g1").getUseYn());
        assertTrue(mgr.unBlockBillingUserGroup("g1", "op"));
        assertFalse(mgr.unBlockBillingUserGroup("g1", "op"));
        assertEquals("Y", mgr.getBillingUserGroup("g1").getUseYn());

        assertTrue(mgr.blockBillingUser("u1", "op"));
        assertFalse(mgr.blockBillingUser("u1", "op"));
        // The one-argument lookup finds active users only, so a blocked user reads as null; the
        // four-argument form with "P" finds it.
        assertNull(mgr.getBillingUser("u1"));
        assertEquals("P", mgr.getBillingUser("u1", null, null, "P").getUseYn());
        assertTrue(mgr.unBlockBillingUser("u1", "op"));
        assertFalse(mgr.unBlockBillingUser("u1", "op"));
        assertEquals("Y", mgr.getBillingUser("u1").getUseYn());
    }

    @Test
    public void softAndRealDeletes() throws Exception {
        mgr.insertBillingUserGroup("g1", "Group one", PaymentType.INSTANCE_CHECK, "admin");
        mgr.insertBillingUser("u1", "g1", "c1", "admin");
        mgr.insertBillingUser("u2", "g1", "c2", "admin");
        // A delete only sets the flag to "N"; the row can still be read with no filters.
        assertTrue(mgr.deleteBillingUser("u1"));
        assertEquals("N", mgr.getBillingUser("u1", null, null, null).getUseYn());
        assertTrue(mgr.deleteBillingUserGroup("g1"));
        assertEquals("N", mgr.getBillingUserGroup("g1").getUseYn());

        // A real delete removes the row, and other users of the group stay.
        mgr.realDeleteBillingUser("u1");
        assertNull(mgr.getBillingUser("u1", null, null, null));
        assertEquals("u2", mgr.getBillingUser("u2").getUserKey());
        // Really deleting the group also removes its remaining user u2.
        mgr.realDeleteBillingUserGroup("g1");
        assertNull(mgr.getBillingUser("u2", null, null, null));
        assertNull(mgr.getBillingUserGroup("g1"));
    }

    @Test
    public void lookupsAndPaymentTypes() throws Exception {
        mgr.insertBillingUserGroup("gp", "Postbill", PaymentType.INSTANCE_CHECK, "admin");
        mgr.insertBillingUserGroup("gc", "Coupon", PaymentType.COUPON_SYSTEM, "admin");
        mgr.insertBillingUser("up", "gp", "cp", "admin");
        mgr.insertBillingUser("uc", "gc", "cc", "admin");
        // The two-argument lookup requires the user to be in the given group.
        assertEquals("up", mgr.getBillingUser("up", "gp").getUserKey());
        assertNull(mgr.getBillingUser("up", "gc"));
        // The four-argument form can find a user by client id alone.
        assertEquals("uc", mgr.getBillingUser(null, null, "cc", "Y").getUserKey());
        assertEquals("01", mgr.getUserPaymentType("up"));

        BillingManager bm = new BillingManager();
        // getPaymentType maps the group's stored code back to the enum, and returns null for an
        // unknown user, a blocked user or a user of a blocked group.
        assertEquals(PaymentType.INSTANCE_CHECK, bm.getPaymentType("up"));
        assertEquals(PaymentType.COUPON_SYSTEM, bm.getPaymentType("uc"));
        assertNull(bm.getPaymentType("nobody"));
        mgr.blockBillingUser("up", "op");
        assertNull(bm.getPaymentType("up"));
        mgr.blockBillingUserGroup("gc", "op");
        assertNull(bm.getPaymentType("uc"));
    }

    @Test
    public void listsAPageWithTotals() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // Even i gives COUPON_SYSTEM, so of five groups g2 and g4 use "02"; all five users go
            // into g1.
            mgr.insertBillingUserGroup("g" + i, "Group " + i, i % 2 == 0 ? PaymentType.COUPON_SYSTEM : PaymentType.INSTANCE_CHECK, "admin");
            mgr.insertBillingUser("u" + i, "g1", "c" + i, "admin");
        }
        BoardDTO dto = new BoardDTO();
        dto.setPageViewNo(2L);
        dto.setRowPerPage(2L);
        // Page 2 at 2 rows per page holds the 3rd and 4th of 5 groups, starting at g3; 5 rows make
        // 3 pages.
        dto = mgr.getUserGroupList(dto);
        assertEquals(5L, dto.getTotalRowCnt());
        assertEquals(3L, dto.getTotalPageCnt());
        List<?> rows = dto.getReturnList();
        assertEquals(2, rows.size());
        assertEquals("g3", ((BillingUserGroup) rows.get(0)).getGroupId());

        BoardDTO filtered = new BoardDTO();
        filtered.addParamMap("paymentType", "02");
        // Filtering by payment type "02" leaves g2 and g4, one page with the default paging.
        filtered = mgr.getUserGroupList(filtered);
        assertEquals(2L, filtered.getTotalRowCnt());
        assertEquals(1L, filtered.getTotalPageCnt());

        BoardDTO users = new BoardDTO();
        users.setPageViewNo(3L);
        users.setRowPerPage(2L);
        users.addParamMap("groupId", "g1");
        // Page 3 at 2 rows per page holds only the 5th user of g1, u5.
        users = mgr.getBillingUserList(users);
        assertEquals(5L, users.getTotalRowCnt());
        assertEquals(1, users.getReturnList().size());
        assertEquals("u5", ((BillingUser) users.getReturnList().get(0)).getUserKey());
    }

    @Test
    public void transactionKeepsOnlyCommittedWork() throws Exception {
        mgr.startTran();
        mgr.insertBillingUserGroup("g1", "Group one", PaymentType.INSTANCE_CHECK, "admin");
        mgr.insertBillingUser("u1", "g1", "c1", "admin");
        // Ending without commit drops both inserts and turns auto-commit back on.
        mgr.endTran();
        assertNull(mgr.getBillingUserGroup("g1"));
        assertTrue(mgr.getAutoCommit());

        mgr.startTran();
        mgr.insertBillingUserGroup("g1", "Group one", PaymentType.INSTANCE_CHECK, "admin");
        mgr.insertBillingUser("u1", "g1", "c1", "admin");
        mgr.commitTran();
        mgr.endTran();
        assertEquals("g1", mgr.getBillingUser("u1").getGroupId());
    }

    @Test
    public void duplicateGroupIsADatabaseError() throws Exception {
        mgr.insertBillingUserGroup("g1", "Group one", PaymentType.INSTANCE_CHECK, "admin");
        // Inserting an existing group key fails with 101 and keeps the first group's name.
        DbSupport.expectCode("101", () -> mgr.insertBillingUserGroup("g1", "Again", PaymentType.INSTANCE_CHECK, "admin"));
        assertEquals("Group one", mgr.getBillingUserGroup("g1").getGroupName());
    }

    @Test
    public void paramUtilReadsSetsAndSaves() throws Exception {
        // Reads a classpath properties file, saves a change and reloads it to see the change
        // stick.
        ParamUtil p = new ParamUtil("/paramutil-test.properties");
        assertEquals("hello", p.getParamValue("greeting"));
        p.saveParamValue("greeting", "bye");
        assertTrue(p.saveFile());
        assertEquals("bye", new ParamUtil("/paramutil-test.properties").getParamValue("greeting"));
        // Puts the value back so the file is as before for later runs.
        p.saveParamValue("greeting", "hello");
        p.saveFile();

        // loaded from a jar, a missing file has no folder to be saved in
        File jar = File.createTempFile("paramutil", ".jar");
        jar.deleteOnExit();
        // Copies only ParamUtil's class file into a temporary jar.
        String entry = ParamUtil.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
                InputStream in = ParamUtil.class.getResourceAsStream("/" + entry)) {
            out.putNextEntry(new JarEntry(entry));
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        }
        // The null parent means ParamUtil is loaded from the jar alone, so it is found inside a
        // jar; it is then driven by reflection because this class is not the ParamUtil type of
        // this test.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null)) {
            Object fromJar = loader.loadClass(ParamUtil.class.getName()).getConstructor(String.class).newInstance("/missing.properties");
            fromJar.getClass().getMethod("saveParamValue", String.class, String.class).invoke(fromJar, "greeting", "hi");
            // A missing file loaded this way gives false from saveFile instead of writing
            // anything.
            assertEquals(Boolean.FALSE, fromJar.getClass().getMethod("saveFile").invoke(fromJar));
        }
    }

    @Test
    public void timestampsAreParsedOnlyFromTextThatFitsThePattern() {
        // A text that fits the default pattern parses to the same Timestamp as Timestamp.valueOf.
        assertEquals(Timestamp.valueOf("2024-01-05 09:30:00"), TimeUtil.convertStringToTimestamp("2024-01-05 09:30:00", TimeUtil.DEFAULT_DATETIME_FORMAT));
        // Single-digit month and day do not fit yyyy-MM-dd and give null, as does a month that is
        // not a number.
        assertNull(TimeUtil.convertStringToTimestamp("2024-1-5", "yyyy-MM-dd"));
        assertNull(TimeUtil.convertStringToTimestamp("2024-xx-05", "yyyy-MM-dd"));
    }

    @Test
    public void errorMessagesResolveByCode() {
        // A code looks up its message; no code gives an "Unknown error" message, and "000" has no
        // message at all.
        assertEquals("No coupon is due for the monthly reissue", new BillingServiceException("310").getErrorMsg());
        assertTrue(new BillingServiceException().getErrorMsg().startsWith("Unknown error"));
        assertNull(new BillingServiceException("000").getErrorMsg());
    }

    @Test
    public void manualChecksRunToTheEnd() throws Exception {
        // Three groups so UserManager.main has rows to print.
        for (int i = 1; i <= 3; i++) mgr.insertBillingUserGroup("g" + i, "Group " + i, PaymentType.INSTANCE_CHECK, "admin");
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The mains print to standard out, which is captured here and restored in finally so later
        // tests print normally even if a main throws.
        System.setOut(new PrintStream(out, true));
        try {
            UserManager.main(new String[0]);
            EnumUtil.main(new String[0]);
            TimeUtil.main(new String[0]);
            PropertiesUtil.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // The output must hold a printed BillingUserGroup list, the SMT enum name and the message
        // for code 310.
        String printed = out.toString();
        assertTrue(printed, printed.contains("[net.sylelin.emmabridge.billing.domain.user.BillingUserGroup"));
        assertTrue(printed, printed.contains("SMT"));
        assertTrue(printed, printed.contains("No coupon is due for the monthly reissue"));
    }
}
