// Stand-in for the host platform (kd.bos), not its real code: the base of the field property classes.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class FieldProp implements IDataEntityProperty {
    private String name;
    private String alias;

    public FieldProp init(String name, String alias) {
        this.name = name;
        this.alias = alias;
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    /** The schema has no display names. */
    @Override
    public LocaleString getDisplayName() {
        return null;
    }

    /** The column's SQL type. */
    public abstract String getSqlType();
}
