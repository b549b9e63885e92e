/*
 * Reads platform entity metadata from EntityMetadataCache and converts it into the query model.
 * getEntityField searches an entity's top-level properties and its entry child properties for a
 * field name, and uses createEntityField to match the name and fill in type-specific details.
 * getTable builds a Table tree: one table for the main entity and one subtable per entry property.
 * Each column comes from getColumnByProperty, and entry columns are also merged into the main
 * table's column map. All methods are static and keep no state between calls.
 */
package kd.imc.irew.common.query;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.imc.irew.common.query.model.Column;
import kd.imc.irew.common.query.model.EntityField;
import kd.imc.irew.common.query.model.Table;

public class MetadataUtil {

    private MetadataUtil() {

    }

    /**
     * Returns the first match in metadata property order, or null when the entity is not in the
     * cache or no property has that name. For an entry property, only its child properties are
     * tested, so the entry's own name never matches.
     */
    public static EntityField getEntityField(String entityid, String fieldId) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityid);
        if (mainEntityType != null) {
            DataEntityPropertyCollection mainPros = mainEntityType.getProperties();
            for (IDataEntityProperty property : mainPros) {
                EntityField entityField = null;
                if (property instanceof EntryProp) {
                    EntryProp entry = (EntryProp) property;
                    DynamicObjectType dynamicObjectType = entry.getDynamicCollectionItemPropertyType();
                    DataEntityPropertyCollection propertyCollection = dynamicObjectType.getProperties();
                    for (IDataEntityProperty subProperty : propertyCollection) {
                        // The assignment inside the test keeps the found field. If no child
                        // matches, entityField stays null and the outer loop moves on to the next
                        // top-level property.
                        if ((entityField = createEntityField(subProperty, fieldId)) != null) {
                            break;
                        }
                    }
                } else {
                    entityField = createEntityField(property, fieldId);
                }
                if (entityField != null) {
                    entityField.setEntityId(entityid);
                    // When the entity has no display name, entityName stays unset instead of being
                    // filled with an empty string.
                    if (mainEntityType.getDisplayName() != null) {
                        entityField.setEntityName(mainEntityType.getDisplayName().getLocaleValue());
                    }
                    return entityField;
                }
            }
        }
        return null;
    }


    /**
     * Matches the name exactly with String.equals, which is case-sensitive, and returns null on a
     * mismatch so callers can keep searching.
     */
    public static EntityField createEntityField(IDataEntityProperty property, String fieldId) {
        if (property.getName().equals(fieldId)) {
            EntityField entityField = new EntityField();
            entityField.setFieldId(property.getName());
            if (property.getDisplayName() != null) {
                entityField.setFieldName(property.getDisplayName().getLocaleValue());
            }
            // The runtime simple class name is the default. The instanceof chain below then
            // replaces it for any subclass of the four listed types, so a class extending
            // DecimalProp still reports DecimalProp. The first matching branch wins.
            entityField.setFieldType(property.getClass().getSimpleName());
            if (property instanceof DecimalProp) {
                entityField.setFieldType("DecimalProp");
            } else if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) property;
                entityField.setBaseEntityId(basedataProp.getBaseEntityId());
                entityField.setDisplayProp(basedataProp.getDisplayProp());
                entityField.setFieldType("BasedataProp");
            } else if (property instanceof ComboProp) {
                entityField.setComboItems(((ComboProp) property).getComboItems());
                entityField.setFieldType("ComboProp");
            } else if (property instanceof DateTimeProp) {
                entityField.setFieldType("DateTimeProp");
                entityField.setFormat(((DateTimeProp) property).getDateFormat());
            }
            return entityField;
        }
        return null;
    }


    /**
     * 获取表对象
     */
    public static Table getTable(String entity) {
        // 实体对象
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entity);
        // 转换为table结构
        Table table = new Table();
        // The entity must resolve in the metadata cache, because mainEntityType is used here
        // without a null check.
        table.setDbKey(mainEntityType.getDBRouteKey());
        table.setEntityKey(mainEntityType.getName());
        table.setTableName(mainEntityType.getAlias());
        table.setDisplayName(getString(mainEntityType.getDisplayName()));
        // 转换字段集合
        DataEntityPropertyCollection mainPros = mainEntityType.getProperties();
        for (IDataEntityProperty property : mainPros) {
            if (property instanceof EntryProp) {
                //分录
                EntryProp entryProp = (EntryProp) property;
                table.addEntryId(entryProp.getName());
                //获取明细实体
                DynamicObjectType dynamicObjectType = entryProp.getDynamicCollectionItemPropertyType();
                Table subtable = new Table();
                subtable.setDbKey(dynamicObjectType.getDBRouteKey());
                // A subtable shares the main entity key, and its entryKey tells it apart from the
                // main table.
                subtable.setEntityKey(table.getEntityKey());
                subtable.setEntryKey(entryProp.getName());
                subtable.setTableName(dynamicObjectType.getAlias());
                subtable.setParentTableName(table.getTableName());
                // 获取明细字段
                DataEntityPropertyCollection propertyCollection = dynamicObjectType.getProperties();
                // This prefix makes unique keys distinct across entries. For entity bill, entry
                // items and field qty, the key is bill.items.qty, while a main field amt becomes
                // bill.amt.
                String parentKey = entity + "." + entryProp.getName();
                for (IDataEntityProperty subProperty : propertyCollection) {
                    subtable.putColumn(getColumnByProperty(subtable, parentKey, subProperty));
                }
                table.putSubTableMap(entryProp.getName(), subtable);
                // Entry columns are also copied into the main table's map, so one unique-key
                // lookup on the top table reaches every field. The subtable keeps its own map as
                // well.
                table.getColumnMap().putAll(subtable.getColumnMap());
            } else {
                table.putColumn(getColumnByProperty(table, entity, property));
            }
        }
        return table;
    }

    /**
     * Location fields are copied from the given table. Main-table columns therefore get null
     * entryKey and parentTableName, and entry columns carry the entry name and the main table's
     * alias.
     */
    private static Column getColumnByProperty(Table table, String parentKey, IDataEntityProperty property) {
        Column column = new Column();
        column.setDbKey(table.getDbKey());
        column.setEntityKey(table.getEntityKey());
        column.setEntryKey(table.getEntryKey());
        column.setParentTableName(table.getParentTableName());
        column.setTableName(table.getTableName());
        column.setFieldKey(property.getName());
        column.setUniqueKey(parentKey + '.' + column.getFieldKey());
        column.setColumnName(property.getAlias());
        column.setDisplayName(getString(property.getDisplayName()));
        // BasedataProp is tested before DecimalProp. Unlike createEntityField, combo and date
        // properties are not renamed here and keep their runtime class name.
        if (property instanceof BasedataProp) {
            BasedataProp base = (BasedataProp) property;
            column.setDataType("BasedataProp");
            column.setBaseEntityKey(base.getBaseEntityId());
        } else if (property instanceof DecimalProp) {
            column.setDataType("DecimalProp");
        } else {
            column.setDataType(property.getClass().getSimpleName());
        }
        return column;
    }

    /**
     * A missing localized name becomes an empty string, while createEntityField leaves fieldName
     * null in that case.
     */
    private static String getString(LocaleString str) {
        if (str != null) {
            return str.getLocaleValue();
        }
        return "";
    }
}
