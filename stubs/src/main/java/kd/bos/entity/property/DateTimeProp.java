// Stand-in for the host platform (kd.bos), not its real code: a date-time field.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
    @Override
    public String getSqlType() {
        return "TIMESTAMP";
    }

    public String getDateFormat() {
        return "yyyy-MM-dd HH:mm:ss";
    }
}
