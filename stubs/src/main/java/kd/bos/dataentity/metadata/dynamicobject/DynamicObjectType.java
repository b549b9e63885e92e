// Stand-in for the host platform (kd.bos), not its real code: an entity or entry type built from the schema.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {
    private final String name;
    private final String alias;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    /** The table name. */
    public String getAlias() {
        return alias;
    }

    public String getDBRouteKey() {
        return "irew";
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String propertyName) {
        return properties.stream().filter(p -> p.getName().equals(propertyName)).findFirst().orElse(null);
    }
}
