/*
 * Mutable holder describing one queryable field. It records where the field lives (database route
 * key, table, parent table, entity and entry keys), its database column name, display name and
 * data-type label, and the referenced entity for base-data fields.
 * MetadataUtil.getColumnByProperty sets every field, and sets baseEntityKey only for base-data
 * properties.
 */
package kd.imc.irew.common.query.model;

public class Column {

    /**
     * 唯一键：主表为实体全名
     */
    private String uniqueKey;
    /**
     * 实体主键
     */
    private String entityKey;
    /**
     * 分录主键(主表为空)
     */
    private String entryKey;

    /**
     * 字段键
     */
    private String fieldKey;

    /**
     * 数据库列名
     */
    private String columnName;

    /**
     * 字段数据类型
     */
    private String dataType;
    /**
     * 字段名称
     */
    private String displayName;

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
     * 基础资料实体
     */
    private String baseEntityKey;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * MetadataUtil stores BasedataProp, DecimalProp or the property's runtime simple class name
     * here.
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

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

    public String getParentTableName() {
        return parentTableName;
    }

    public void setParentTableName(String parentTableName) {
        this.parentTableName = parentTableName;
    }

    public String getEntryKey() {
        return entryKey;
    }

    /**
     * This is null for main-table columns and the entry property name for entry columns.
     */
    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    /**
     * Table.putColumn uses this value as the map key, so set it before adding the column. A column
     * with the same key replaces an earlier one, and a null key is stored under null.
     */
    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getBaseEntityKey() {
        return baseEntityKey;
    }

    public void setBaseEntityKey(String baseEntityKey) {
        this.baseEntityKey = baseEntityKey;
    }
}
