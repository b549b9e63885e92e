// Stand-in for the host platform (kd.bos), not its real code: turns a DataSet into rows.
package kd.bos.orm.impl;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ORMUtil {
    public static DynamicObjectCollection toDynamicObjectCollection(DataSet ds, String entity) {
        // The entity name is ignored in this stub, unlike the platform, which builds rows of that
        // entity's type.
        return ds.getRows();
    }
}
