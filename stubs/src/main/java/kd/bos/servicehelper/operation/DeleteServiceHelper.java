// Stand-in for the host platform (kd.bos), not its real code: deletes the objects a filter matches.
package kd.bos.servicehelper.operation;

import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        return EntityStore.delete(EntityStore.type(entity), filters);
    }
}
