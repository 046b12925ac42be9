package net.sylelin.emmabridge.billing;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

/**
 * Test helpers: plain JDBC on the database the library's settings name, to empty the tables
 * before a test and to read back values the public API does not return; and the check of an
 * error code.
 */
public final class DbSupport {

    private DbSupport() {
    }

    public static Connection connect() throws Exception {
        Properties p = new Properties();
        try (InputStream in = DbSupport.class.getResourceAsStream("/net/sylelin/emmabridge/billing/ibatis/SqlMapConfig.properties")) {
            p.load(in);
        }
        return DriverManager.getConnection(p.getProperty("url"), p.getProperty("username"), p.getProperty("password"));
    }

    /** Deletes every row of every table of the database. */
    public static void clean() throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            List<String> tables = new ArrayList<String>();
            try (ResultSet rs = st.executeQuery("SELECT table_name FROM information_schema.tables WHERE table_schema = DATABASE()")) {
                while (rs.next()) tables.add(rs.getString(1));
            }
            st.execute("SET FOREIGN_KEY_CHECKS = 0");
            for (String t : tables) st.execute("DELETE FROM " + t);
            st.execute("SET FOREIGN_KEY_CHECKS = 1");
        }
    }

    /** The first column of the first row of a query, or null. */
    public static Object value(String sql, Object... args) throws Exception {
        try (Connection c = connect(); java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    /** Runs one write statement. */
    public static int execute(String sql, Object... args) throws Exception {
        try (Connection c = connect(); java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }

    /** A call that is expected to fail. */
    public interface Call {
        void run() throws Exception;
    }

    /** Runs the call and checks that it fails with the given code. */
    public static void expectCode(String code, Call call) throws Exception {
        try {
            call.run();
        } catch (BillingServiceException e) {
            org.junit.Assert.assertEquals(code, e.getErrorCode());
            return;
        }
        org.junit.Assert.fail("expected " + code);
    }
}
