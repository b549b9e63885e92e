// Stand-in for the host platform (kd.bos), not its real code: reads a JDBC result set.
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws Exception;
}
