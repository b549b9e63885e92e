// Stand-in for the host platform (kd.bos), not its real code: an entity object, its values kept by property name.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

/**
 * A typed object (from the schema) or a flat query row (type null). get("a.b") walks Basedata
 * values; a Basedata field x also answers to x_id.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        if (type != null) {
            for (IDataEntityProperty property : type.getProperties()) {
                if (property instanceof EntryProp) {
                    values.put(property.getName(),
                            new DynamicObjectCollection(((EntryProp) property).getDynamicCollectionItemPropertyType()));
                }
            }
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        String basedata = basedataName(name);
        if (basedata != null && values.get(basedata) instanceof DynamicObject) {
            return ((DynamicObject) values.get(basedata)).getPkValue();
        }
        return null;
    }

    /**
     * A Basedata field takes a DynamicObject or an id; an id is kept as an object holding only it.
     */
    public void set(String name, Object value) {
        String basedata = basedataName(name);
        String key = basedata != null ? basedata : name;
        IDataEntityProperty property = type == null ? null : type.getProperty(key);
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            DynamicObject ref = new DynamicObject(
                    EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId()));
            ref.set("id", value);
            value = ref;
        }
        values.put(key, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public int getInt(String name) {
        Object value = get(name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public Object getPkValue() {
        return get("id");
    }

    private String basedataName(String name) {
        if (type == null || !name.endsWith("_id") || type.getProperty(name) != null) {
            return null;
        }
        String base = name.substring(0, name.length() - 3);
        return type.getProperty(base) instanceof BasedataProp ? base : null;
    }
}
