/*
 * Builds a comma-separated list of field names for an entity from its cached metadata. Properties
 * keep their metadata order. An entry property never appears under its own name: it is dropped, or
 * replaced by its row fields when asked.
 */
package kd.imc.irew.common.utils;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

import org.apache.commons.compress.utils.Lists;

/**
 * 实体属性工具
 */
public class PropertieUtil {

    /**
     * The entity's field names joined by commas; entry fields as entry.field when asked.
     */
    public static String getAllPropertiesSplitByComma(String entity, boolean withEntries) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entity);
        List<String> fields = Lists.newArrayList();
        for (IDataEntityProperty property : mainEntityType.getProperties()) {
            if (property instanceof EntryProp) {
                if (withEntries) {
                    for (IDataEntityProperty sub : ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperties()) {
                        // An entry named items with a field goods_name yields "items.goods_name".
                        fields.add(property.getName() + "." + sub.getName());
                    }
                }
            } else {
                fields.add(property.getName());
            }
        }
        // An entity with no listed properties gives an empty string.
        return String.join(",", fields);
    }
}
