// Stand-in for the host platform (kd.bos), not its real code: loads whole objects, with entries and Basedata values.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityStore.type(entity));
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return EntityStore.load(type, new QFilter("id", "=", pk).toArray());
    }

    /** The whole object; the field list is not needed to load it. */
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        // The field list is ignored in this stub, unlike the platform, which loads only the named
        // fields.
        return EntityStore.load(EntityStore.type(entity), filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String fields) {
        // This stub never reads a cache and loads every field.
        return loadSingle(pk, EntityStore.type(entity));
    }
}
