/*
 * Plain holder describing one entity field: the owning entity and its name, the field and its
 * name, and the property type. It also carries extras that only some types use: the base data
 * entity and its display property, combo items, and a date format. It has only getters and
 * setters, with no checks, so extras a type does not use may stay null, and nothing ties them to
 * fieldType.
 */
package kd.imc.irew.common.query.model;

import java.util.List;

import kd.bos.entity.ValueMapItem;

/**
 * One field of an entity, as MetadataUtil.getEntityField finds it.
 */
public class EntityField {

    /**
     * 实体标识
     */
    private String entityId;

    /**
     * 实体名称
     */
    private String entityName;

    /**
     * 字段标识
     */
    private String fieldId;

    /**
     * 字段名称
     */
    private String fieldName;

    /**
     * 字段类型：属性类的简单类名
     */
    private String fieldType;

    /**
     * 基础资料实体
     */
    private String baseEntityId;

    /**
     * 基础资料显示属性
     */
    private String displayProp;

    /**
     * 下拉项
     */
    private List<ValueMapItem> comboItems;

    /**
     * 日期格式
     */
    private String format;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Holds a simple property class name, the same form of name that QueryService.getColumnType
     * tests, such as DateProp.
     */
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /**
     * Returns the stored list itself, not a copy, so changes to it change this field.
     */
    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /**
     * Stores the reference as given; later changes to the caller's list show here.
     */
    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
