// Stand-in for the host platform (kd.bos), not its real code: an entity type of the schema.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name, String alias) {
        super(name, alias);
    }

    /** The schema has no display names. */
    public LocaleString getDisplayName() {
        return null;
    }
}
