// Stand-in for the host platform (kd.bos), not its real code: stores entity objects in the H2 tables of the schema.
package kd.bos.orm.impl;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

/**
 * Flat selects, whole-object loads (entries and Basedata values included), saves and deletes.
 */
public class EntityStore {
    private static final DBRoute ROUTE = new DBRoute("irew");

    public static List<String> createTableStatements() {
        List<String> ddl = new ArrayList<>();
        ddl.add("CREATE SEQUENCE irew_id_seq START WITH 1000000");
        for (MainEntityType type : EntityMetadataCache.getDataEntityTypes()) {
            List<String> columns = new ArrayList<>();
            for (IDataEntityProperty property : type.getProperties()) {
                if (property instanceof EntryProp) {
                    List<String> entryColumns = new ArrayList<>(List.of("fid BIGINT"));
                    for (IDataEntityProperty sub : ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperties()) {
                        entryColumns.add(sub.getAlias() + " " + ((FieldProp) sub).getSqlType());
                    }
                    ddl.add("CREATE TABLE " + ((EntryProp) property).getDynamicCollectionItemPropertyType().getAlias()
                            + " (" + String.join(", ", entryColumns) + ", PRIMARY KEY (fentryid))");
                } else {
                    columns.add(property.getAlias() + " " + ((FieldProp) property).getSqlType());
                }
            }
            ddl.add("CREATE TABLE " + type.getAlias() + " (" + String.join(", ", columns) + ", PRIMARY KEY (fid))");
        }
        return ddl;
    }

    /** The column of a header field; a Basedata field x also answers to x_id. */
    public static String column(DynamicObjectType type, String field) {
        IDataEntityProperty property = type.getProperty(field);
        if (property == null && field.endsWith("_id")) {
            property = type.getProperty(field.substring(0, field.length() - 3));
            property = property instanceof BasedataProp ? property : null;
        }
        if (property == null || property instanceof EntryProp) {
            throw new IllegalArgumentException("unknown field " + field + " of " + type.getName());
        }
        return property.getAlias();
    }

    /** Flat rows of the selected header fields, keyed as written. */
    public static DynamicObjectCollection select(String entity, String fields, QFilter[] filters, String orderBy,
                                                 int from, int length) {
        MainEntityType type = type(entity);
        List<String> keys = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        for (String field : fields.split(",")) {
            keys.add(field.trim());
            columns.add(column(type, field.trim()));
        }
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns))
                .append(" FROM ").append(type.getAlias()).append(where(type, filters, params));
        if (orderBy != null && !orderBy.isBlank()) {
            List<String> orders = new ArrayList<>();
            for (String order : orderBy.split(",")) {
                String[] parts = order.trim().split("\\s+");
                orders.add(column(type, parts[0]) + (parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? " DESC" : ""));
            }
            sql.append(" ORDER BY ").append(String.join(", ", orders));
        }
        if (length >= 0) {
            sql.append(" LIMIT ").append(length).append(" OFFSET ").append(Math.max(from, 0));
        }
        return DB.query(ROUTE, sql.toString(), params.toArray(), rs -> {
            DynamicObjectCollection rows = new DynamicObjectCollection(null);
            while (rs.next()) {
                DynamicObject row = rows.addNew();
                for (int i = 0; i < keys.size(); i++) {
                    row.set(keys.get(i), rs.getObject(i + 1));
                }
            }
            return rows;
        });
    }

    /** The first object that matches, whole, or null. */
    public static DynamicObject load(DynamicObjectType type, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        List<DynamicObject> rows = read(type, "SELECT * FROM " + type.getAlias() + where(type, filters, params)
                + " ORDER BY fid LIMIT 1", params.toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Inserts a new object, or replaces a stored one with its entries; new objects and rows get ids. */
    public static void save(DynamicObject object) {
        DynamicObjectType type = object.getDynamicObjectType();
        Object id = object.getPkValue();
        try (TXHandle h = TX.required()) {
            if (id == null || ((Number) id).longValue() == 0) {
                object.set("id", nextId());
            } else {
                delete(type, new QFilter("id", "=", id).toArray());
            }
            insert(type.getAlias(), type, object, null);
            for (IDataEntityProperty property : type.getProperties()) {
                if (property instanceof EntryProp) {
                    DynamicObjectCollection rows = object.getDynamicObjectCollection(property.getName());
                    for (int i = 0; i < rows.size(); i++) {
                        DynamicObject row = rows.get(i);
                        if (row.getPkValue() == null || ((Number) row.getPkValue()).longValue() == 0) {
                            row.set("id", nextId());
                        }
                        row.set("seq", i + 1);
                        insert(row.getDynamicObjectType().getAlias(), row.getDynamicObjectType(), row, object.getPkValue());
                    }
                }
            }
        }
    }

    public static int delete(DynamicObjectType type, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        String where = where(type, filters, params);
        try (TXHandle h = TX.required()) {
            for (IDataEntityProperty property : type.getProperties()) {
                if (property instanceof EntryProp) {
                    DB.execute(ROUTE, "DELETE FROM " + ((EntryProp) property).getDynamicCollectionItemPropertyType().getAlias()
                            + " WHERE fid IN (SELECT fid FROM " + type.getAlias() + where + ")", params.toArray());
                }
            }
            return DB.execute(ROUTE, "DELETE FROM " + type.getAlias() + where, params.toArray());
        }
    }

    public static MainEntityType type(String entity) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        if (type == null) {
            throw new IllegalArgumentException("unknown entity " + entity);
        }
        return type;
    }

    private static String where(DynamicObjectType type, QFilter[] filters, List<Object> params) {
        List<String> conditions = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                conditions.add(filter.toSql(type, params));
            }
        }
        return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
    }

    private static long nextId() {
        return DB.query(ROUTE, "SELECT NEXT VALUE FOR irew_id_seq", null, rs -> {
            rs.next();
            return rs.getLong(1);
        });
    }

    private static void insert(String table, DynamicObjectType type, DynamicObject object, Object parentId) {
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        if (parentId != null) {
            columns.add("fid");
            params.add(parentId);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (!(property instanceof EntryProp)) {
                Object value = object.get(property.getName());
                columns.add(property.getAlias());
                params.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        DB.execute(ROUTE, "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", params.toArray());
    }

    /** Whole objects of the rows a query returns, their entries and Basedata values loaded. */
    private static List<DynamicObject> read(DynamicObjectType type, String sql, Object[] params) {
        List<DynamicObject> objects = DB.query(ROUTE, sql, params, rs -> {
            List<DynamicObject> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(readRow(type, rs));
            }
            return rows;
        });
        for (DynamicObject object : objects) {
            for (IDataEntityProperty property : type.getProperties()) {
                Object value = object.get(property.getName());
                if (property instanceof BasedataProp && value instanceof DynamicObject) {
                    DynamicObject ref = load(type(((BasedataProp) property).getBaseEntityId()),
                            new QFilter("id", "=", ((DynamicObject) value).getPkValue()).toArray());
                    if (ref != null) {
                        object.set(property.getName(), ref);
                    }
                } else if (property instanceof EntryProp) {
                    DynamicObjectType itemType = ((EntryProp) property).getDynamicCollectionItemPropertyType();
                    DynamicObjectCollection entries = object.getDynamicObjectCollection(property.getName());
                    entries.addAll(read(itemType, "SELECT * FROM " + itemType.getAlias() + " WHERE fid = ? ORDER BY fseq",
                            new Object[]{object.getPkValue()}));
                }
            }
        }
        return objects;
    }

    private static DynamicObject readRow(DynamicObjectType type, ResultSet rs) throws Exception {
        DynamicObject object = new DynamicObject(type);
        for (IDataEntityProperty property : type.getProperties()) {
            if (!(property instanceof EntryProp)) {
                object.set(property.getName(), rs.getObject(property.getAlias()));
            }
        }
        return object;
    }
}
