// Stand-in for the host platform (kd.bos), not its real code: a filter, turned into SQL with ? parameters.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.impl.EntityStore;

/**
 * A condition on one field, with and/or nested filters applied left to right.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{" AND ", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{" OR ", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String toSql(DynamicObjectType type, List<Object> params) {
        String sql = "(" + condition(type, params) + ")";
        for (Object[] nest : nests) {
            sql = "(" + sql + nest[0] + ((QFilter) nest[1]).toSql(type, params) + ")";
        }
        return sql;
    }

    private String condition(DynamicObjectType type, List<Object> params) {
        String column = EntityStore.column(type, property);
        switch (cp) {
            case "is null":
            case "is not null":
                return column + " " + cp;
            case "in":
            case "not in":
                List<Object> values = values();
                if (values.isEmpty()) {
                    return "in".equals(cp) ? "1=0" : "1=1";
                }
                params.addAll(values);
                return column + " " + cp + " (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
            case "!=":
            case "<>":
                params.add(value);
                return column + " <> ?";
            case "=":
            case ">":
            case ">=":
            case "<":
            case "<=":
            case "like":
            case "not like":
                params.add(value);
                return column + " " + cp + " ?";
            // Any other operator throws in this stub, unlike the platform's QFilter, which also
            // accepts operators such as ftlike.
            default:
                throw new IllegalArgumentException("unknown operator: " + cp);
        }
    }

    private List<Object> values() {
        List<Object> values = new ArrayList<>();
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                values.add(Array.get(value, i));
            }
        } else {
            values.add(value);
        }
        return values;
    }
}
