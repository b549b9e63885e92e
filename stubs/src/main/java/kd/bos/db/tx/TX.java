// Stand-in for the host platform (kd.bos), not its real code: transactions; a thread's work inside required() is one JDBC transaction.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    /** Joins the thread's transaction, or begins one. */
    public static TXHandle required() {
        TXHandle handle = CURRENT.get();
        if (handle == null) {
            try {
                Connection conn = DB.getConnection();
                conn.setAutoCommit(false);
                handle = new TXHandle(conn);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            CURRENT.set(handle);
        }
        handle.depth++;
        return handle;
    }

    public static Connection getConnection() {
        TXHandle handle = CURRENT.get();
        return handle == null ? null : handle.conn;
    }
}
