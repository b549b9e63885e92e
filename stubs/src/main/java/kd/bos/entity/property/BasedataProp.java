// Stand-in for the host platform (kd.bos), not its real code: a Basedata field; its column holds the referenced id.
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
    private final String baseEntityId;

    public BasedataProp(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public String getDisplayProp() {
        return "name";
    }

    @Override
    public String getSqlType() {
        return "BIGINT";
    }
}
