// Stand-in for the host platform (kd.bos), not its real code: an entry (child rows in their own table).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryProp extends FieldProp {
    private final DynamicObjectType itemType;

    public EntryProp(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    @Override
    public String getSqlType() {
        return null;
    }
}
