// Stand-in for the host platform (kd.bos), not its real code: a field property.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    @Override
    public String getSqlType() {
        return "BOOLEAN";
    }
}
