/*
 * Runs whole warning schemes through InputInvoiceAuditService.executeScheme and checks what a run
 * leaves: unhandled audit results per engine, the audit_result mark on invoices, the scheme log
 * with its items, and the scheme's last run time. Engine 113 is removed from every scheme first,
 * so no test needs an HTTP service. The cases cover system and custom engines, scheme conditions,
 * manual and scheduled date ranges, paging and stop settings, and the engine test query.
 */
package kd.imc.irew.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.irew.common.engine.impl.InputInvoiceAuditService;

class SchemeRunTest extends TestSupport {
    /**
     * Today at midnight, so it can equal the day-only dates stored in the log.
     */
    private static final Date TODAY = DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH);

    @BeforeEach
    void withoutFalseInvoiceEngine() {
        // Runs here never reach the engine that calls the HTTP service.
        sql("DELETE FROM t_irew_scheme_engine_entry WHERE fengine = 113");
    }

    @Test
    void systemEnginesSaveHitsClearStaleResultsAndMarkInvoices() {
        // INV001 keeps an unhandled result of another scheme; INV017 is marked but has none.
        sql("INSERT INTO t_irew_audit_result (fid, fcustomize_engine_id, fwarning_scheme_id, fserial_no, fhandle_status)"
                + " VALUES (503, 201, 302, 'INV001', '0')");
        sql("UPDATE t_rim_invoice SET faudit_result = '1' WHERE fserial_no IN ('INV001', 'INV017')");
        // "1" is a scheduled run, and null dates leave the range to the scheme.
        run(301, "1", null, null);

        // Each remaining system engine hits its own invoice, and sys-003 hits two.
        Map<String, Set<String>> expected = Map.ofEntries(Map.entry("sys-001", Set.of("INV002")),
                Map.entry("sys-002", Set.of("INV002")), Map.entry("sys-003", Set.of("INV003", "INV016")),
                Map.entry("sys-004", Set.of("INV004")), Map.entry("sys-005", Set.of("INV005")),
                Map.entry("sys-006", Set.of("INV006")),
                Map.entry("sys-007", Set.of("INV007")), Map.entry("sys-008", Set.of("INV008")),
                Map.entry("sys-009", Set.of("INV009")), Map.entry("sys-010", Set.of("INV010")),
                Map.entry("sys-011", Set.of("INV011")), Map.entry("sys-012", Set.of("INV012")));
        // Exact equality shows that no engine hits anything extra and that no other unhandled
        // result of 301 survives.
        assertEquals(expected, hits(301));
        // Engine 107's result copies header fields from the invoice it hit.
        DynamicObject result = QueryServiceHelper.queryOne("irew_audit_result",
                "org_id, invoice_type_id, saler_name, invoice_no, total_amount, verify_level, billstatus",
                new QFilter("customize_engine_id", "=", 107L).toArray());
        assertEquals(1L, result.getLong("org_id"));
        assertEquals(961640097369875456L, result.getLong("invoice_type_id"));
        assertEquals("甲公司|N007|2|A", result.getString("saler_name") + "|" + result.getString("invoice_no") + "|"
                + result.getString("verify_level") + "|" + result.getString("billstatus"));
        // compareTo is used because BigDecimal equals also compares scale, so 700 would differ
        // from 700.00.
        assertEquals(0, new BigDecimal("700").compareTo((BigDecimal) result.get("total_amount")));
        // the stale unhandled sys-001 result of INV001 is gone, the handled sys-005 one stays
        assertNull(load("irew_audit_result", 501L));
        assertNotNull(load("irew_audit_result", 502L));
        // INV002 gains a mark, INV001 keeps its mark through the other scheme's result, and INV017
        // loses the mark it had without results.
        assertEquals("1", mark("INV002"));
        assertEquals("1", mark("INV001"));
        assertEquals("0", mark("INV017"));

        // A fresh database holds only this run's log, so the null filter finds it; load then
        // brings back its items.
        DynamicObject log = QueryServiceHelper.queryOne("irew_scheme_log", "id", null);
        log = load("irew_scheme_log", log.get("id"));
        assertEquals(301L, log.get("warning_scheme_id"));
        assertEquals("1", log.getString("operate_type"));
        // A scheduled run with the scheme's default range records no start date and today as its
        // end.
        assertNull(log.get("audit_start_date"));
        assertEquals(TODAY, log.getDate("audit_end_date"));
        DynamicObjectCollection items = log.getDynamicObjectCollection("items");
        // Twelve log items, all reporting success.
        assertEquals(12, items.size());
        assertEquals("发票真伪查验", items.get(0).getString("customize_engine_name"));
        assertTrue(items.stream().allMatch(i -> Boolean.TRUE.equals(i.get("execute_result"))));
        // The scheduled run stamps the last run time; the manual run in a later test leaves it
        // null.
        assertNotNull(load("irew_scheme", 301L).get("last_excute_time"));
    }

    @Test
    void customEngineJoinsEntitiesAndJudgesTheExpression() {
        // Scheme 302 runs the custom engine cus-001.
        run(302, "1", null, null);
        // INV011/INV014: over 1000 with a consulting item; INV015: seller in the list; INV016 is
        // cancelled and left out by the scheme condition.
        assertEquals(Map.of("cus-001", Set.of("INV011", "INV014", "INV015")), hits(302));
        DynamicObject result = QueryServiceHelper.queryOne("irew_audit_result", "saler_name, invoice_code, total_amount",
                new QFilter("serial_no", "=", "INV014").toArray());
        // The seller and invoice code come from the joined invoice entity.
        assertEquals("庚公司C014", result.getString("saler_name") + result.getString("invoice_code"));
        assertEquals("1", mark("INV014"));
        DynamicObject log = load("irew_scheme_log", QueryServiceHelper.queryOne("irew_scheme_log", "id", null).get("id"));
        DynamicObject item = log.getDynamicObjectCollection("items").get(0);
        // The log item carries the custom engine's name.
        assertEquals("大额咨询费", item.getString("customize_engine_name"));
        assertEquals(Boolean.TRUE, item.get("execute_result"));
    }

    @Test
    void schemeConditionsNarrowSystemAndCustomPaths() {
        // Every invoice becomes revised, and every custom rule row gets the same condition joined
        // by or. Each case then expects the same set from sys-005 and cus-001, so the scheme
        // condition must narrow both paths alike.
        sql("UPDATE t_rim_invoice SET fis_revise = '1'");
        sql("UPDATE t_irew_engine_source_detail_entry SET fconditionbasedata = 22, fleft_bracket = NULL,"
                + " fright_bracket = NULL, flogic = 'or'");
        onlyEngine(301, 105);
        // Sixty days before today in yyyy-MM-dd form, the value for the invoice_date case.
        String day = kd.imc.irew.common.utils.DateUtils.format(DateUtils.addDays(TODAY, -60));
        // Each case holds a condition key, a condition id, a condition value and the serials
        // expected from both schemes.
        Object[][] cases = {{"saler_name", 17, "庚", Set.of("INV014", "INV016")},
                {"invoice_status", 19, "2,3", Set.of("INV003", "INV004", "INV016")},
                {"invoice_date", 11, day, Set.of("INV012")}, {"buyer_tax_no", 21, " ", Set.of("INV006")}};
        for (Object[] c : cases) {
            // Results and conditions are cleared for each case so that earlier hits do not mix in.
            sql("DELETE FROM t_irew_audit_result");
            sql("DELETE FROM t_irew_scheme_condition_entity");
            for (long scheme : new long[]{301, 302}) {
                // Both schemes get the same condition row, with entry ids scheme + 9000, which
                // gives 9301 and 9302.
                sql("INSERT INTO t_irew_scheme_condition_entity (fid, fentryid, fseq, fcondition_key, fcondition,"
                        + " fcondition_val_hide) VALUES (?, ?, 1, ?, ?, ?)", scheme, scheme + 9000, c[0], c[1], c[2]);
                run(scheme, "1", null, null);
            }
            // The field key labels the case that fails.
            assertEquals(c[3], hits(301).get("sys-005"), c[0].toString());
            assertEquals(c[3], hits(302).get("cus-001"), c[0].toString());
        }
    }

    @Test
    void manualRunTakesTheGivenDaysAndScheduledRunTheSchemeRange() {
        Date fiveDaysAgo = DateUtils.addDays(TODAY, -5);
        // INV003 is created at 15:00 five days ago.
        sql("UPDATE t_rim_invoice SET fcreatetime = ? WHERE fserial_no = 'INV003'", DateUtils.addHours(fiveDaysAgo, 15));
        // The scheduled run below shows that this range reaches from one month back to today.
        sql("UPDATE t_irew_scheme SET fdate_range = '1' WHERE fid = 301");
        onlyEngine(301, 103);
        // A manual run "2" with a window from 09:00 to 20:00 of that day, which holds INV003's
        // 15:00.
        run(301, "2", DateUtils.addHours(fiveDaysAgo, 9), DateUtils.addHours(fiveDaysAgo, 20));
        assertEquals(Set.of("INV003"), hits(301).get("sys-003"));
        // A manual run leaves the last run time unset.
        assertNull(load("irew_scheme", 301L).get("last_excute_time"));
        DynamicObject manual = QueryServiceHelper.queryOne("irew_scheme_log", "operate_type, audit_start_date, audit_end_date", null);
        assertEquals("2", manual.getString("operate_type"));
        // The log keeps only the day of the given start and end.
        assertEquals(fiveDaysAgo, manual.getDate("audit_start_date"));
        assertEquals(fiveDaysAgo, manual.getDate("audit_end_date"));

        sql("DELETE FROM t_irew_scheme_log");
        // A scheduled run ignores the given dates, and the scheme's month range also takes in
        // INV016.
        run(301, "1", fiveDaysAgo, fiveDaysAgo);
        assertEquals(Set.of("INV003", "INV016"), hits(301).get("sys-003"));
        assertNotNull(load("irew_scheme", 301L).get("last_excute_time"));
        DynamicObject scheduled = QueryServiceHelper.queryOne("irew_scheme_log", "audit_start_date, audit_end_date", null);
        assertEquals(DateUtils.addMonths(TODAY, -1), scheduled.getDate("audit_start_date"));
        assertEquals(TODAY, scheduled.getDate("audit_end_date"));
    }

    @Test
    void pageSizeAndStopSettingsBoundTheScan() {
        // Only invoices with fid up to 1005 remain.
        sql("DELETE FROM t_rim_invoice WHERE fid > 1005");
        onlyEngine(301, 104);
        // Page size 2 splits the scan, and this single-engine run logs three items.
        config("query_page_size", "2");
        run(301, "1", null, null);
        assertEquals(Set.of("INV004"), hits(301).get("sys-004"));
        DynamicObject log = load("irew_scheme_log", QueryServiceHelper.queryOne("irew_scheme_log", "id", null).get("id"));
        assertEquals(3, log.getDynamicObjectCollection("items").size());

        sql("DELETE FROM t_irew_audit_result");
        sql("DELETE FROM t_irew_scheme_log");
        // With check_system_stop set to "1", the run saves no hits and logs no items.
        config("check_system_stop", "1");
        run(301, "1", null, null);
        assertNull(hits(301).get("sys-004"));
        log = load("irew_scheme_log", QueryServiceHelper.queryOne("irew_scheme_log", "id", null).get("id"));
        assertTrue(log.getDynamicObjectCollection("items").isEmpty());
    }

    @Test
    void engineTestQueryReturnsTheOrgsInvoicesOfToday() {
        // INV001 dates from yesterday and INV002 moves to org 2, so both fall outside the query
        // for org 1 today.
        sql("UPDATE t_rim_invoice SET fcreatetime = ? WHERE fserial_no = 'INV001'", DateUtils.addDays(TODAY, -1));
        sql("UPDATE t_rim_invoice SET forg = 2 WHERE fserial_no = 'INV002'");
        List<Map<String, Object>> rows = new InputInvoiceAuditService().queryInvoices(load("irew_engine", 201L), true);
        // Rows are keyed entity.field, and a TreeSet counts the distinct serials.
        Set<Object> serials = rows.stream().map(r -> r.get("rim_invoice.serial_no")).collect(Collectors.toCollection(TreeSet::new));
        assertEquals(15, serials.size());
        assertTrue(!serials.contains("INV001") && !serials.contains("INV002"));
        // The org column holds the id 1 from the request context as a long.
        assertEquals(1L, rows.get(0).get("rim_invoice.org"));

        // SYSTEM_RANGE(1, 120) yields 120 rows created now for org 1, with fids 9001 to 9120.
        sql("INSERT INTO t_rim_invoice (fid, fserial_no, forg, fcreatetime, fdelete) SELECT 9000 + X, 'BULK' || X, 1,"
                + " CURRENT_TIMESTAMP, '1' FROM SYSTEM_RANGE(1, 120)");
        // With 135 rows available, the result stops at 100.
        assertEquals(100, new InputInvoiceAuditService().queryInvoices(load("irew_engine", 201L), true).size());
    }
}
