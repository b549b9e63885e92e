// Stand-in for the host platform (kd.bos), not its real code: saves objects in one transaction.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.impl.EntityStore;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objects) {
        try (TXHandle h = TX.required()) {
            for (DynamicObject object : objects) {
                EntityStore.save(object);
            }
        }
        return objects;
    }
}
