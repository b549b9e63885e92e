// Stand-in for the host platform (kd.bos), not its real code: runs SQL on one in-memory H2 database.
package kd.bos.db;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import org.h2.tools.RunScript;

import kd.bos.db.tx.TX;
import kd.bos.orm.impl.EntityStore;

public class DB {
    private static final String URL = "jdbc:h2:mem:irew;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000";

    /**
     * Starts the stand-in on an empty database: drops everything and creates the schema's tables.
     */
    public static void start() {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            for (String ddl : EntityStore.createTableStatements()) {
                st.execute(ddl);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a file of SQL statements (UTF-8). */
    public static void runScript(Path file) {
        try (Connection conn = DriverManager.getConnection(URL);
             Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            RunScript.execute(conn, reader);
        } catch (Exception e) {
            throw new IllegalStateException(file.toString(), e);
        }
    }

    /**
     * The route argument is ignored in this stub, and every statement runs on the one in-memory H2
     * database; in the platform, the route chooses which database the SQL is sent to.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(sql, params, ps -> {
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        return run(sql, params, PreparedStatement::executeUpdate);
    }

    /** The transaction's connection, or a new one that commits each statement. */
    public static Connection getConnection() throws SQLException {
        Connection conn = TX.getConnection();
        return conn != null ? conn : DriverManager.getConnection(URL);
    }

    private static <T> T run(String sql, Object[] params, Work<T> work) {
        Connection conn = null;
        try {
            conn = getConnection();
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; params != null && i < params.length; i++) {
                    Object param = params[i];
                    ps.setObject(i + 1, param instanceof Date && !(param instanceof Timestamp)
                            ? new Timestamp(((Date) param).getTime()) : param);
                }
                return work.apply(ps);
            }
        } catch (Exception e) {
            throw new IllegalStateException(sql, e);
        } finally {
            if (conn != null && conn != TX.getConnection()) {
                try {
                    conn.close();
                } catch (SQLException ignored) {
                    // closing a finished connection
                }
            }
        }
    }

    private interface Work<T> {
        T apply(PreparedStatement ps) throws Exception;
    }
}
