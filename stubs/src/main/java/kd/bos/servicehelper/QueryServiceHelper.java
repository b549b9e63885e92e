// Stand-in for the host platform (kd.bos), not its real code: flat queries of header fields.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null, -1);
    }

    /** A top below 0 reads every row. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy,
                                                int top) {
        return EntityStore.select(entity, fields, filters, orderBy, 0, top);
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
