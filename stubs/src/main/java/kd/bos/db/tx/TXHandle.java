// Stand-in for the host platform (kd.bos), not its real code: a transaction; the outermost close commits, or rolls back when marked.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {
    final Connection conn;
    int depth;
    private boolean rollback;

    TXHandle(Connection conn) {
        this.conn = conn;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (--depth > 0) {
            return;
        }
        TX.CURRENT.remove();
        try (Connection c = conn) {
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
