// Stand-in for the host platform (kd.bos), not its real code: reads pages of flat rows.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy,
                                int from, int length) {
        return new DataSet(EntityStore.select(entity, fields, filters, orderBy, from, length));
    }
}
