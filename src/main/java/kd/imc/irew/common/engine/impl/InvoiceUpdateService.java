/*
 * Keeps rim_invoice.audit_result in step with the audit results. Hits are set to "1". Misses go
 * back to "0" only when no open result (handle_status "0") remains for them under any engine or
 * scheme. Both paths share one parameterised UPDATE whose table and column names come from
 * MetadataUtil metadata, not from entity names.
 */
package kd.imc.irew.common.engine.impl;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.irew.common.query.MetadataUtil;
import kd.imc.irew.common.query.model.Table;

import org.apache.commons.compress.utils.Lists;

/**
 * 发票预警标记
 */
public class InvoiceUpdateService {

    /**
     * 命中的发票标记为有预警
     */
    public static void addResult(List<String> serialNos) {
        // No check is made on other results: one hit from any engine marks the invoice.
        updateAuditResult(serialNos, "1");
    }

    /**
     * 未命中的发票，没有任何未处理预警结果时取消标记
     */
    public static void delResult(List<String> serialNos) {
        if (CollectionUtils.isEmpty(serialNos)) {
            return;
        }
        // The query covers every engine and scheme. For serials A, B and C, where only B still has
        // an open result somewhere, only A and C are reset to "0".
        QFilter filter = new QFilter("serial_no", "in", serialNos).and("handle_status", "=", "0");
        List<String> unHandled = QueryServiceHelper.query("irew_audit_result", "serial_no", filter.toArray())
                .stream().map(s -> s.getString("serial_no")).collect(Collectors.toList());
        // Works on a copy, so removeAll leaves the caller's list unchanged.
        List<String> cleared = Lists.newArrayList(serialNos.iterator());
        cleared.removeAll(unHandled);
        updateAuditResult(cleared, "0");
    }

    private static void updateAuditResult(List<String> serialNos, String auditResult) {
        if (CollectionUtils.isEmpty(serialNos)) {
            return;
        }
        Table table = MetadataUtil.getTable("rim_invoice");
        // One placeholder per serial, with the mark bound first. Three serials give IN (?,?,?) and
        // the params [mark, s1, s2, s3], in that order.
        String sql = "UPDATE " + table.getTableName() + " SET "
                + table.getColumnMap().get("rim_invoice.audit_result").getColumnName() + " = ? WHERE "
                + table.getColumnMap().get("rim_invoice.serial_no").getColumnName() + " IN ("
                + String.join(",", Collections.nCopies(serialNos.size(), "?")) + ")";
        List<Object> params = Lists.newArrayList();
        params.add(auditResult);
        params.addAll(serialNos);
        // Runs on the route of the invoice table's own db key.
        DB.execute(new DBRoute(table.getDbKey()), sql, params.toArray());
    }
}
