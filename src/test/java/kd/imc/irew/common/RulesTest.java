/*
 * Checks single rules and lookups without a full scheme run. The tests cover the sys-012 term
 * engine under close month and year settings, the Rhino expression builder, the query service's
 * refusal codes, metadata tables and fields, and the enum and constant lookups. Each test starts
 * from the example data and changes only the rows it needs.
 */
package kd.imc.irew.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.imc.irew.common.constant.AwsFpyConstant;
import kd.imc.irew.common.constant.InputInvoiceTypeEnum;
import kd.imc.irew.common.engine.SysEngineEnum;
import kd.imc.irew.common.engine.impl.InputSystemEnginVerifyService;
import kd.imc.irew.common.message.constant.ErrorType;
import kd.imc.irew.common.message.exception.MsgException;
import kd.imc.irew.common.query.MetadataUtil;
import kd.imc.irew.common.query.QueryService;
import kd.imc.irew.common.query.model.Column;
import kd.imc.irew.common.query.model.EntityField;
import kd.imc.irew.common.query.model.QueryParam;
import kd.imc.irew.common.query.model.Table;
import kd.imc.irew.common.utils.RhinoUtil;

class RulesTest extends TestSupport {

    @Test
    void expenseTermBranches() throws Exception {
        // The year-crossing cases below depend on this close month.
        sql("UPDATE t_irew_engine SET fclose_month = '01' WHERE fnumber = 'sys-012'");
        // same year: within and past the 30-day term
        assertFalse(expenseTermHit("2025-03-01", "2025-03-31 18:00"));
        // Thirty-one days is one day past the term.
        assertTrue(expenseTermHit("2025-03-01", "2025-04-01"));
        // across the year: within the term and the close month, then past the close month
        assertFalse(expenseTermHit("2024-12-20", "2025-01-10"));
        // More than a year separates these dates.
        assertTrue(expenseTermHit("2023-12-20", "2025-01-10"));
        // across the year where that is forbidden
        sql("UPDATE t_irew_engine SET fover_year = '0' WHERE fnumber = 'sys-012'");
        // These are the same dates as the passing case above, and now they hit.
        assertTrue(expenseTermHit("2024-12-20", "2025-01-10"));
    }

    /**
     * Only the two dates are set, and expense_time accepts either a bare date or a date with hours
     * and minutes.
     */
    private static boolean expenseTermHit(String invoiceDate, String expenseTime) throws Exception {
        DynamicObject invoice = new DynamicObject(null);
        invoice.set("invoice_date", DateUtils.parseDate(invoiceDate, "yyyy-MM-dd"));
        invoice.set("expense_time", DateUtils.parseDate(expenseTime, "yyyy-MM-dd", "yyyy-MM-dd HH:mm"));
        return InputSystemEnginVerifyService.verifySystemEngin(invoice, "sys-012");
    }

    @Test
    void expressionHonoursBracketsOrInLikeAndNullTests() {
        // The collection uses the row type of engine 201's stored rules, so new rows have the
        // properties that analysisExpression reads.
        DynamicObjectCollection rules = new DynamicObjectCollection(
                load("irew_engine", 201L).getDynamicObjectCollection("source_detail_entry").get(0).getDynamicObjectType());
        // These three rows give (a-test || b-test) && c-test, and the last row's null logic is
        // never read.
        rule(rules, "(", "a", 13L, "10", null, "or");
        rule(rules, null, "b", 17L, "咨询", ")", "and");
        rule(rules, null, "c", 21L, null, null, null);
        // The first two cases differ only in c, so the trailing and-term alone decides between
        // them.
        assertFalse(judge(rules, new BigDecimal("50"), "办公", "x"));
        assertTrue(judge(rules, new BigDecimal("50"), "办公", " "));
        // The last two differ only in b, with c passing. So 9 fails the a-test, and the bracketed
        // group rests on the b-test; together with the second case this shows that 50 passes it.
        assertTrue(judge(rules, new BigDecimal("9"), "咨询费", null));
        assertFalse(judge(rules, new BigDecimal("9"), "办公", null));

        // A one-row rule that uses the same row type.
        DynamicObjectCollection in = new DynamicObjectCollection(rules.get(0).getDynamicObjectType());
        rule(in, null, "b", 19L, "丙公司,丁公司", null, null);
        assertTrue(judge(in, null, "丁公司", null));
        // 丙 is part of a list item but not a whole item, so it must not match.
        assertFalse(judge(in, null, "丙", null));
    }

    private static void rule(DynamicObjectCollection rules, String left, String field, long condition, String value,
                             String right, String logic) {
        // addNew appends to the collection, so the order of calls is the rule order.
        DynamicObject rule = rules.addNew();
        rule.set("left_bracket", left);
        rule.set("field_key", field);
        // The whole condition row is set, and analysisExpression reads its number as the operator.
        rule.set("conditionbasedata", load("irew_condition", condition));
        rule.set("condition_val_hide", value);
        rule.set("right_bracket", right);
        // logic joins this row to the one after it.
        rule.set("logic", logic);
    }

    /**
     * The row map always has the keys a, b and c, and a null argument binds its variable as null.
     */
    private static boolean judge(DynamicObjectCollection rules, Object a, Object b, Object c) {
        Map<String, Object> row = new HashMap<>();
        row.put("a", a);
        row.put("b", b);
        row.put("c", c);
        return RhinoUtil.analysisExpression(row, rules);
    }

    @Test
    void queryParamWithoutEntityFieldOrFilterIsRefused() {
        // Each step fills in one more part, so the codes show the order of checks: 5000 with
        // nothing set, 5001 with entity ids only, 5002 with entity ids and field keys.
        QueryParam param = new QueryParam();
        assertEquals("5000", assertThrows(KDBizException.class, () -> new QueryService().query(param, false))
                .getErrorCode().getCode());
        param.setEntityIds(List.of("rim_invoice"));
        assertEquals("5001", assertThrows(KDBizException.class, () -> new QueryService().query(param, false))
                .getErrorCode().getCode());
        param.setFieldKeys(List.of("rim_invoice.serial_no"));
        assertEquals("5002", assertThrows(KDBizException.class, () -> new QueryService().query(param, false))
                .getErrorCode().getCode());
    }

    @Test
    void metadataTablesAndFields() {
        Table table = MetadataUtil.getTable("rim_inv_ordinary");
        // The items entry maps to its own table, whose parent is the invoice table.
        Table items = table.getSubTableMap().get("items");
        assertEquals("t_rim_inv_ordinary_items", items.getTableName());
        assertEquals("t_rim_inv_ordinary", items.getParentTableName());
        assertEquals(List.of("items"), table.getEntryIds());
        // Entry columns are keyed entity.entry.field and header columns entity.field, and database
        // column names carry an f prefix.
        Column goodsName = table.getColumnMap().get("rim_inv_ordinary.items.goods_name");
        assertEquals("items", goodsName.getEntryKey());
        assertEquals("fgoods_name", goodsName.getColumnName());
        // A base-data column records the entity it points to.
        Column org = table.getColumnMap().get("rim_inv_ordinary.org");
        assertEquals("BasedataProp", org.getDataType());
        assertEquals("bos_org", org.getBaseEntityKey());
        assertEquals("DecimalProp", table.getColumnMap().get("rim_inv_ordinary.total_amount").getDataType());
        assertEquals("DateTimeProp", table.getColumnMap().get("rim_inv_ordinary.createtime").getDataType());

        // A bare entry field key is found and reported under the main entity id.
        EntityField entryField = MetadataUtil.getEntityField("rim_inv_ordinary", "goods_name");
        assertEquals("rim_inv_ordinary", entryField.getEntityId());
        assertEquals("TextProp", entryField.getFieldType());
        EntityField date = MetadataUtil.getEntityField("rim_invoice", "invoice_date");
        assertEquals("DateTimeProp", date.getFieldType());
        // Date fields also report their display format.
        assertEquals("yyyy-MM-dd", date.getFormat());
        // An unknown field gives null rather than throwing.
        assertNull(MetadataUtil.getEntityField("rim_invoice", "no_such_field"));
    }

    @Test
    void lookups() {
        assertEquals("rim_inv_ordinary", InputInvoiceTypeEnum.getEntity(InputInvoiceTypeEnum.ORDINARY_ROLL.getCode()));
        assertEquals("rim_inv_transport", InputInvoiceTypeEnum.getEntity(InputInvoiceTypeEnum.BOAT_INVOICE.getCode()));
        // A null code gives an empty entity name, not null.
        assertEquals("", InputInvoiceTypeEnum.getEntity(null));
        assertTrue(InputInvoiceTypeEnum.needCheck(InputInvoiceTypeEnum.TOLL_ELECTRON.getCode()));
        assertFalse(InputInvoiceTypeEnum.needCheck(InputInvoiceTypeEnum.AIR_INVOICE.getCode()));
        // The pair with sys-013 needs checking and the pair with sys-012 does not, so sys-001
        // alone does not decide it.
        assertTrue(SysEngineEnum.needCheckTypeNums(Set.of("sys-001", "sys-013")));
        assertFalse(SysEngineEnum.needCheckTypeNums(Set.of("sys-001", "sys-012")));
        assertEquals("参数为空", ErrorType.getName("0001"));
        // An unknown error code gives null.
        assertNull(ErrorType.getName("9999"));
        // MsgException prints the same JSON shape that the error-reply test serves.
        assertEquals("{\"errcode\":\"0001\",\"description\":\"参数为空\"}",
                new MsgException(ErrorType.EMPTY_PARAM).toString());
        // The key maps to a relative service path.
        assertEquals("/m6/bill/saler/grade/query/applyId", AwsFpyConstant.getUrl(AwsFpyConstant.MSG_QUERY_FALSE_CHECK));
    }
}
