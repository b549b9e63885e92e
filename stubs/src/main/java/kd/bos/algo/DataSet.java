// Stand-in for the host platform (kd.bos), not its real code: rows read by ORM.queryDataSet.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataSet implements AutoCloseable {
    private final DynamicObjectCollection rows;

    public DataSet(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    /**
     * Closing does nothing in this stub, since the rows are already held in memory; the platform's
     * DataSet is closed to release what it holds.
     */
    @Override
    public void close() {
    }
}
