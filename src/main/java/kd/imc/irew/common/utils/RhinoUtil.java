/*
 * Evaluates user-defined rule rows against one data row with Rhino. Each rule row becomes a cmp
 * call on the scope variables v, o and c carrying its index. The calls are joined by && or ||,
 * wrapped in the row brackets, and evaluated once as a single string in a scope that already holds
 * cmp.
 */
package kd.imc.irew.common.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * 自定义引擎表达式计算（Rhino）
 */
public class RhinoUtil {

    /**
     * cmp(值, 比较符, 条件值)：numbers compare as numbers, like is contains, in is membership of the
     * comma list, null tests take blank as null.
     */
    private static final String CMP_FUNCTION = "function cmp(v, o, c) {"
            + " var blank = v == null || String(v).trim() == '';"
            + " if (o == 'is null') return blank;"
            + " if (o == 'is not null') return !blank;"
            + " if (v == null) return false;"
            + " var s = String(v), t = c == null ? '' : String(c);"
            + " if (o == 'like') return s.indexOf(t) >= 0;"
            + " if (o == 'not like') return s.indexOf(t) < 0;"
            + " var list = t.split(',').map(function (x) { return x.trim(); });"
            + " var member = list.indexOf(s.trim()) >= 0"
            + "   || (!isNaN(parseFloat(s)) && list.some(function (x) { return x != '' && Number(x) == Number(s); }));"
            + " if (o == 'in') return member;"
            + " if (o == 'not in') return !member;"
            + " var num = s.trim() != '' && t.trim() != '' && !isNaN(Number(s)) && !isNaN(Number(t));"
            + " var a = num ? Number(s) : s, b = num ? Number(t) : t;"
            + " switch (o) { case '=': return a == b; case '!=': case '<>': return a != b;"
            + " case '>': return a > b; case '>=': return a >= b; case '<': return a < b; case '<=': return a <= b; }"
            + " return false; }";

    /**
     * Builds one boolean expression from the condition rows (brackets, field, operator, value,
     * logic to the next row, "and" when blank) and evaluates it against the row. Values are bound
     * as variables, never spliced into the script.
     */
    public static boolean analysisExpression(Map<String, Object> row, DynamicObjectCollection sourceDetailEntry) {
        // With no rules there is no hit, so false comes back before any script runs.
        if (CollectionUtils.isEmpty(sourceDetailEntry)) {
            return false;
        }
        // enter binds a context to this thread, and the exit in finally must pair with it even
        // when evaluation throws.
        Context cx = Context.enter();
        try {
            // The scope gets the standard JavaScript objects, and the script cannot reach Java
            // packages.
            Scriptable scope = cx.initSafeStandardObjects();
            // cmp has to be defined before the expression that calls it is evaluated.
            cx.evaluateString(scope, CMP_FUNCTION, "cmp", 1, null);
            StringBuilder expression = new StringBuilder();
            for (int i = 0; i < sourceDetailEntry.size(); i++) {
                DynamicObject detail = sourceDetailEntry.get(i);
                if (i > 0) {
                    // The joiner comes from the previous row's logic, so the last row's logic is
                    // never read, and anything but "or" gives &&. Rows with logic or, and and
                    // blank, with "(" on the first row and ")" on the second, give (cmp(v0, o0,
                    // c0) || cmp(v1, o1, c1)) && cmp(v2, o2, c2).
                    String logic = sourceDetailEntry.get(i - 1).getString("logic");
                    expression.append("or".equalsIgnoreCase(StringUtils.trim(logic)) ? " || " : " && ");
                }
                Object value = row.get(detail.getString("field_key"));
                // Values go in as strings, so a BigDecimal 9 arrives as "9". cmp then compares it
                // with "10" as numbers, giving 9 < 10, where string order would put "9" after
                // "10". A field missing from the row is bound as null.
                scope.put("v" + i, scope, value == null ? null : value.toString());
                scope.put("o" + i, scope, StringUtils.trim(detail.getString("conditionbasedata.number")));
                scope.put("c" + i, scope, detail.getString("condition_val_hide"));
                expression.append(brackets(detail.getString("left_bracket"), "("))
                        .append("cmp(v").append(i).append(", o").append(i).append(", c").append(i).append(")")
                        .append(brackets(detail.getString("right_bracket"), ")"));
            }
            // Unbalanced brackets fail to parse and evaluateString throws; otherwise the
            // JavaScript result is coerced to boolean.
            return Context.toBoolean(cx.evaluateString(scope, expression.toString(), "expression", 1, null));
        } finally {
            Context.exit();
        }
    }

    /**
     * Only the bracket characters of a bracket field; the custom query uses it too.
     */
    public static String brackets(String text, String bracket) {
        // Every other character is removed: " ( (" with "(" gives "((", and null gives "".
        return text == null ? "" : text.replaceAll("[^" + bracket + "]", "");
    }
}
