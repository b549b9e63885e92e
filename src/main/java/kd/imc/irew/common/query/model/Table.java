/*
 * Mutable model of one entity table or one entry subtable, as built by MetadataUtil.getTable. A
 * main table holds its columns keyed by unique key, its entry subtables keyed by entry name, and
 * the list of entry names. A subtable sets entryKey and parentTableName and holds its own columns.
 * The collections start null and are created lazily by addEntryId, putColumn and putSubTableMap,
 * so their getters return null until something has been added. LinkedHashMap keeps insertion
 * order, which here follows the metadata property order.
 */
package kd.imc.irew.common.query.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Table {

    /**
     * 显示名称
     */
    private String displayName;
    /**
     * 实体
     */
    private String entityKey;
    /**
     * 分录表
     */
    private String entryKey;

    /**
     * 数据表
     */
    private String tableName;
    /**
     * 数据库标识
     */
    private String dbKey;
    /**
     * 父表
     */
    private String parentTableName;

    /**
     * 字段集合
     */
    private Map<String, Column> columnMap;
    /**
     * 子表集合
     */
    private Map<String, Table> subTableMap;


    /**
     * 分录字段
     */
    private List<String> entryIds;

    /**
     * 别名
     */
    private String alias;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDbKey() {
        return dbKey;
    }

    public void setDbKey(String dbKey) {
        this.dbKey = dbKey;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getParentTableName() {
        return parentTableName;
    }

    public void setParentTableName(String parentTableName) {
        this.parentTableName = parentTableName;
    }

    public List<String> getEntryIds() {
        return entryIds;
    }

    public void setEntryIds(List<String> entryIds) {
        this.entryIds = entryIds;
    }

    /**
     * The list is created with capacity 4 on the first call. Duplicate ids are kept.
     */
    public void addEntryId(String entryId) {
        if (entryIds == null) {
            this.entryIds = new ArrayList<>(4);
        }
        this.entryIds.add(entryId);
    }

    /**
     * getTable never sets this field; it stores the entity's metadata alias in tableName instead.
     */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Returns the live map, not a copy. MetadataUtil.getTable writes entry columns into it with
     * putAll.
     */
    public Map<String, Column> getColumnMap() {
        return columnMap;
    }

    public void setColumnMap(Map<String, Column> columnMap) {
        this.columnMap = columnMap;
    }

    /**
     * The map is created even when column is null, so after such a call getColumnMap returns an
     * empty map instead of null. Re-adding a key replaces the column but keeps its original
     * position.
     */
    public void putColumn(Column column) {
        if (this.columnMap == null) {
            this.columnMap = new LinkedHashMap<>(16);
        }
        if (column != null) {
            this.columnMap.put(column.getUniqueKey(), column);
        }
    }

    public Map<String, Table> getSubTableMap() {
        return subTableMap;
    }

    public void setSubTableMap(Map<String, Table> subTableMap) {
        this.subTableMap = subTableMap;
    }

    /**
     * A second subtable under the same entry key replaces the first one.
     */
    public void putSubTableMap(String entryKey, Table table) {
        if (this.subTableMap == null) {
            this.subTableMap = new LinkedHashMap<>(8);
        }
        this.subTableMap.put(entryKey, table);
    }


}
