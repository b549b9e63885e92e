// Stand-in for the host platform (kd.bos), not its real code: a field property.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    @Override
    public String getSqlType() {
        return "VARCHAR";
    }
}
