/*
 * Holds the comparison operators offered for each kind of field: text, combo, decimal and date.
 * Each list is filled once in a static initializer, in display order. The lists are public, static
 * and mutable, so any change a caller makes is seen by every user of the class.
 */
package kd.imc.irew.common.query;

import java.util.List;

import org.apache.commons.compress.utils.Lists;

public class QueryCondition {

    /**
     * Text fields get equality, like and null tests, but no range operators.
     */
    public static List<String> textTypeList = Lists.newArrayList();

    static {
        textTypeList.add("=");
        textTypeList.add("!=");
        textTypeList.add("like");
        textTypeList.add("not like");
        textTypeList.add("is null");
        textTypeList.add("is not null");

    }


    public static List<String> comboTypeList = Lists.newArrayList();

    static {
        comboTypeList.add("in");
        comboTypeList.add("not in");
        comboTypeList.add("=");
        comboTypeList.add("!=");
        comboTypeList.add("is null");
        comboTypeList.add("is not null");
    }

    /**
     * Decimal fields get range operators but no null tests.
     */
    public static List<String> decimalTypeList = Lists.newArrayList();

    static {
        decimalTypeList.add("=");
        decimalTypeList.add("!=");
        decimalTypeList.add(">");
        decimalTypeList.add(">=");
        decimalTypeList.add("<");
        decimalTypeList.add("<=");
    }

    /**
     * Date fields get range and null tests but no != operator.
     */
    public static List<String> dateTypeList = Lists.newArrayList();

    static {
        dateTypeList.add("=");
        dateTypeList.add(">");
        dateTypeList.add(">=");
        dateTypeList.add("<");
        dateTypeList.add("<=");
        dateTypeList.add("is null");
        dateTypeList.add("is not null");
    }


}
