/*
 * Turns a QueryParam into one parameterised SELECT. Each entity is aliased t0, t1, … by its
 * position in entityIds; the first is the FROM table and the rest are LEFT JOINed, with the
 * relation filters as ON conditions. Entry fields add their entry table, joined on fid. Field keys
 * become the select list, and value filters become the WHERE with their brackets and and/or links;
 * each value is converted by its column type and bound as a parameter. tableMap caches Table
 * metadata for one query, and usedEntries gathers entry tables while the selects and conditions
 * are built, which is why the FROM is assembled last.
 */
package kd.imc.irew.common.query;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.imc.irew.common.constant.ErrorCodeConstant;
import kd.imc.irew.common.query.model.Column;
import kd.imc.irew.common.query.model.QueryFilter;
import kd.imc.irew.common.query.model.QueryParam;
import kd.imc.irew.common.query.model.Table;
import kd.imc.irew.common.utils.DateUtils;
import kd.imc.irew.common.utils.RhinoUtil;

import org.apache.commons.compress.utils.Lists;

/**
 * 自定义引擎查询：把查询参数拼成一条 SQL，值条件按字段类型转成参数。
 */
public class QueryService {

    /**
     * 测试查询最多返回的行数
     */
    private static final int TEST_LIMIT = 100;

    /**
     * The column under entity.field, the entity's table read into tableMap on first use.
     */
    public Column getColumn(String entity, String field, Map<String, Table> tableMap) {
        // Metadata is read once per entity per query. An unknown field throws, so it never reaches
        // the SQL.
        Table table = tableMap.computeIfAbsent(entity, MetadataUtil::getTable);
        Column column = table.getColumnMap().get(entity + "." + field);
        if (column == null) {
            throw new IllegalArgumentException("unknown field: " + entity + "." + field);
        }
        return column;
    }

    /**
     * Date, Number or String, by the column's property class.
     */
    public static String getColumnType(String dataType) {
        // Any other property class, null included, is treated as text.
        if ("DateProp".equals(dataType) || "DateTimeProp".equals(dataType)) {
            return "Date";
        } else if ("DecimalProp".equals(dataType) || "LongProp".equals(dataType) || "IntegerProp".equals(dataType)
                || "BasedataProp".equals(dataType)) {
            return "Number";
        }
        return "String";
    }

    /**
     * The text as a value of the column's type: a date at 00:00, a number, or the text itself.
     */
    public Object createObjectByType(String text, String dataType) {
        String type = getColumnType(dataType);
        if ("Date".equals(type)) {
            return createDateParam(text, "start");
        } else if ("Number".equals(type)) {
            // The text is trimmed first; non-numeric text throws NumberFormatException.
            return new BigDecimal(text.trim());
        }
        return text;
    }

    /**
     * The day of a yyyy-MM-dd text at 00:00 ("start"), or the day after it ("end").
     */
    public static Date createDateParam(String text, String type) {
        try {
            // A new formatter is made on every call. It is lenient by default, so an out-of-range
            // day rolls over instead of failing, and text after the date is ignored.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(text.trim());
            // Only "end" moves the date on one day, to build half-open ranges; any other type
            // returns the day at 00:00.
            return "end".equals(type) ? DateUtils.addDay(date, 1) : date;
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /**
     * Runs the query and returns one map per row keyed by the field keys. A test query returns at
     * most 100 rows.
     */
    public List<Map<String, Object>> query(QueryParam param, boolean isTest) {
        // All three lists are required, so the built WHERE is never empty.
        if (CollectionUtils.isEmpty(param.getEntityIds())) {
            throw new KDBizException(ErrorCodeConstant.TABLE_EMPTY());
        }
        if (CollectionUtils.isEmpty(param.getFieldKeys())) {
            throw new KDBizException(ErrorCodeConstant.COLUMN_EMPTY());
        }
        if (CollectionUtils.isEmpty(param.getQueryFilters())) {
            throw new KDBizException(ErrorCodeConstant.FILTER_EMPTY());
        }
        List<String> entityIds = param.getEntityIds();
        Map<String, Table> tableMap = new LinkedHashMap<>(8);
        // 用到的分录：实体.分录
        Set<String> usedEntries = new LinkedHashSet<>();
        List<String> selects = Lists.newArrayList();
        // Splits at the first dot only, so "a.b.c" is entity a with field "b.c". A key with no dot
        // throws StringIndexOutOfBoundsException.
        for (String fieldKey : param.getFieldKeys()) {
            int dot = fieldKey.indexOf('.');
            selects.add(columnRef(entityIds, fieldKey.substring(0, dot), fieldKey.substring(dot + 1), tableMap,
                    usedEntries));
        }
        List<Object> params = Lists.newArrayList();
        StringBuilder where = new StringBuilder();
        String logic = null;
        // Each filter's logic joins it to the next filter. F1 with "or" followed by F2 gives "F1
        // OR F2"; the last filter's logic is never used, and any value other than "or" means AND.
        for (QueryFilter filter : param.getQueryFilters()) {
            if (logic != null) {
                where.append("or".equalsIgnoreCase(logic.trim()) ? " OR " : " AND ");
            }
            where.append(RhinoUtil.brackets(filter.getLeftBracket(), "("))
                    .append(condition(entityIds, filter, tableMap, usedEntries, params))
                    .append(RhinoUtil.brackets(filter.getRightBracket(), ")"));
            logic = StringUtils.isBlank(filter.getLogic()) ? "and" : filter.getLogic();
        }
        // With no relation filters, every join gets ON 1=1.
        List<QueryFilter> relationFilters = param.getRelationFilters() == null
                ? Collections.emptyList() : param.getRelationFilters();
        StringBuilder from = new StringBuilder();
        for (int i = 0; i < entityIds.size(); i++) {
            Table table = tableMap.computeIfAbsent(entityIds.get(i), MetadataUtil::getTable);
            if (i == 0) {
                from.append(" FROM ").append(table.getTableName()).append(" t0");
            } else {
                // 关联条件放在两边实体中靠后的那个的连接上
                List<String> ons = Lists.newArrayList();
                for (QueryFilter relation : relationFilters) {
                    // A relation is placed on the join of whichever of its two entities comes
                    // later, so both aliases are in scope. With [A, B, C], an A-to-C relation goes
                    // on C's join. A relation whose later entity is at index 0, or whose entities
                    // are both absent, matches no join and is dropped.
                    if (Math.max(entityIds.indexOf(relation.getLeftEntity()), entityIds.indexOf(relation.getRightEntity())) == i) {
                        ons.add(columnRef(entityIds, relation.getLeftEntity(), relation.getLeftField(), tableMap, usedEntries)
                                + " " + comparison(relation.getCp()) + " "
                                + columnRef(entityIds, relation.getRightEntity(), relation.getRightField(), tableMap, usedEntries));
                    }
                }
                // When no relation applies, ON 1=1 pairs every earlier row with every row of this
                // table.
                from.append(" LEFT JOIN ").append(table.getTableName()).append(" t").append(i).append(" ON ")
                        .append(ons.isEmpty() ? "1=1" : String.join(" AND ", ons));
            }
            // 分录行以父表的 fid 关联
            for (String entry : usedEntries) {
                // Matching on the entity plus a dot keeps entity "a" from taking the entries of
                // entity "ab".
                if (entry.startsWith(entityIds.get(i) + ".")) {
                    String entryKey = entry.substring(entry.indexOf('.') + 1);
                    String alias = "t" + i + "_" + entryKey;
                    from.append(" LEFT JOIN ").append(table.getSubTableMap().get(entryKey).getTableName()).append(' ')
                            .append(alias).append(" ON ").append(alias).append(".fid = t").append(i).append(".fid");
                }
            }
        }
        // Every value is a bound parameter; only metadata table and column names are concatenated
        // into the SQL. LIMIT is added only for tests.
        String sql = "SELECT " + String.join(", ", selects) + from + " WHERE " + where + (isTest ? " LIMIT " + TEST_LIMIT : "");
        List<String> fieldKeys = param.getFieldKeys();
        // The whole statement runs on the first entity's route, so all joined tables must be
        // reachable in that one database.
        return DB.query(new DBRoute(tableMap.get(entityIds.get(0)).getDbKey()), sql, params.toArray(), rs -> {
            List<Map<String, Object>> rows = Lists.newArrayList();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>(fieldKeys.size());
                for (int i = 0; i < fieldKeys.size(); i++) {
                    // Result columns are 1-based in select order, which is the order of fieldKeys.
                    row.put(fieldKeys.get(i), rs.getObject(i + 1));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    /**
     * One value filter, by the same operator rules as the scheme conditions: a date "=" is the
     * whole day, a number like is in, a text like is %v%, in splits on commas, and a text null
     * test takes " " as empty.
     */
    private String condition(List<String> entityIds, QueryFilter filter, Map<String, Table> tableMap,
                             Set<String> usedEntries, List<Object> params) {
        String ref = columnRef(entityIds, filter.getLeftEntity(), filter.getLeftField(), tableMap, usedEntries);
        String dataType = getColumn(filter.getLeftEntity(), filter.getLeftField(), tableMap).getDataType();
        String type = getColumnType(dataType);
        // A blank operator means "="; lower-casing lets "LIKE" and "Is Null" match the checks
        // below.
        String cp = StringUtils.isBlank(filter.getCp()) ? "=" : filter.getCp().trim().toLowerCase();
        String text = filter.getRightValue();
        if ("is null".equals(cp) || "is not null".equals(cp)) {
            if (!"String".equals(type)) {
                return ref + " " + cp;
            }
            // For text columns a single space also counts as empty: "is null" becomes (ref IS NULL
            // OR ref = ?) with " " bound.
            params.add(" ");
            return "is null".equals(cp) ? "(" + ref + " IS NULL OR " + ref + " = ?)"
                    : "(" + ref + " IS NOT NULL AND " + ref + " <> ?)";
        }
        // A date "=" covers the whole day D: ref >= D 00:00 AND ref < D+1 00:00.
        if ("Date".equals(type) && "=".equals(cp)) {
            params.add(createDateParam(text, "start"));
            params.add(createDateParam(text, "end"));
            return "(" + ref + " >= ? AND " + ref + " < ?)";
        }
        if ("Number".equals(type) && cp.endsWith("like")) {
            // A number cannot take %v%, so "like" with "1,2" becomes IN (?,?) and "not like"
            // becomes NOT IN.
            cp = "like".equals(cp) ? "in" : "not in";
        }
        if ("in".equals(cp) || "not in".equals(cp)) {
            // Blank text yields a one-element array holding it unchanged, so the list has one
            // parameter.
            String[] values = StringUtils.isBlank(text) ? new String[]{text} : text.split(",");
            for (String value : values) {
                // Each value is converted on its own. Text values are not trimmed, so "a, b" binds
                // "a" and " b", while numbers and dates are trimmed.
                params.add(value(value, dataType));
            }
            return ref + " " + cp + " (" + String.join(",", Collections.nCopies(values.length, "?")) + ")";
        }
        if ("like".equals(cp) || "not like".equals(cp)) {
            // The pattern is always bound as text, whatever the column type.
            params.add("%" + text + "%");
            return ref + " " + cp + " ?";
        }
        // Any other operator goes through comparison, which throws for anything outside its list,
        // for example "between".
        params.add(value(text, dataType));
        return ref + " " + comparison(cp) + " ?";
    }

    /**
     * A blank value is passed as it is.
     */
    private Object value(String text, String dataType) {
        // Blank values, null included, skip conversion, so no number or date parse is tried on
        // them.
        return StringUtils.isBlank(text) ? text : createObjectByType(text, dataType);
    }

    private static String comparison(String cp) {
        // "!=" is written as "<>"; any other operator must already be one of the six listed.
        String op = StringUtils.isBlank(cp) ? "=" : cp.trim();
        switch (op) {
            case "=":
            case ">":
            case ">=":
            case "<":
            case "<=":
            case "<>":
                return op;
            case "!=":
                return "<>";
            default:
                throw new IllegalArgumentException("unknown operator: " + cp);
        }
    }

    /**
     * The column as alias.column: t&lt;entity index&gt;, or t&lt;index&gt;_&lt;entry&gt; for an entry field.
     */
    private String columnRef(List<String> entityIds, String entity, String field, Map<String, Table> tableMap,
                             Set<String> usedEntries) {
        // The entity's position in entityIds is its alias number, so the order of entityIds fixes
        // the SQL.
        int index = entityIds.indexOf(entity);
        if (index < 0) {
            throw new IllegalArgumentException("entity not in the query: " + entity);
        }
        Column column = getColumn(entity, field, tableMap);
        String alias = "t" + index;
        if (column.getEntryKey() != null) {
            // Recorded so that the FROM adds this entry's join; iteration keeps the order in which
            // entries first appear.
            usedEntries.add(entity + "." + column.getEntryKey());
            alias += "_" + column.getEntryKey();
        }
        return alias + "." + column.getColumnName();
    }
}
