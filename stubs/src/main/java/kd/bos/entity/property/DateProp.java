// Stand-in for the host platform (kd.bos), not its real code: a date field.
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
    @Override
    public String getDateFormat() {
        return "yyyy-MM-dd";
    }
}
