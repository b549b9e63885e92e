// Stand-in for the host platform (kd.bos), not its real code: a property of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    /** The column name. */
    String getAlias();

    LocaleString getDisplayName();
}
