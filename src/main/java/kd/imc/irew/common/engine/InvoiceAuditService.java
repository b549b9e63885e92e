/*
 * Base for the audit services: subclasses supply scheme execution and the invoice queries, and
 * this class holds the date-range rule and two static helpers over irew_audit_result. Engine tasks
 * call deleteUnHandleResult before saving new hits, so a rerun replaces the open results
 * (handle_status "0") for the same engine, scheme and serials. Results that have already been
 * handled are never deleted. getHandledResultSerialNos lists the serials whose results are
 * handled, that is, whose handle_status is not "0".
 */
package kd.imc.irew.common.engine;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.irew.common.constant.IrewConstant;
import kd.imc.irew.common.utils.DateUtils;

import org.apache.commons.compress.utils.Sets;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 发票预警核验
 */
public abstract class InvoiceAuditService {

    /**
     * 执行预警方案
     */
    public abstract void executeScheme(DynamicObject schemeObject, String operateType, Date startDate, Date endDate);

    /**
     * 引擎测试查询
     */
    public abstract List<Map<String, Object>> queryInvoices(DynamicObject engineObject, boolean isTest);

    /**
     * 查询引擎的发票数据
     */
    public abstract List<Map<String, Object>> queryInvoices(Object schemeId, DynamicObject engineObject,
                                                            List<Long> useOrgList, Date startAuditDate,
                                                            Date endAuditDate, boolean isTest);

    /**
     * 核验日期范围 [首日零点, 末日次日零点)。A scheduled run (operate type "1") takes the scheme's
     * range; any other takes the given dates, falling back to the range when either is null. The
     * range "6" (all) has no start.
     */
    protected Pair<Date, Date> getDateRange(String dateRange, String operateType, Date startDate, Date endDate) {
        // Both dates must be present for a non-scheduled run to use them. The end day is moved
        // forward one day so that the half-open range covers all of it: days D1 to D5 give [D1
        // 00:00, D6 00:00).
        if (!"1".equals(operateType) && startDate != null && endDate != null) {
            return Pair.of(startOfDay(startDate), DateUtils.addDay(startOfDay(endDate), 1));
        }
        Date today = startOfDay(new Date());
        // months stays 0 for a null range and for any code not listed, including "6", and that
        // leaves start null.
        int months = 0;
        if (IrewConstant.DATE_RANGE_1.equals(dateRange)) {
            months = 1;
        } else if (IrewConstant.DATE_RANGE_2.equals(dateRange)) {
            months = 3;
        } else if (IrewConstant.DATE_RANGE_3.equals(dateRange)) {
            months = 6;
        } else if (IrewConstant.DATE_RANGE_4.equals(dateRange)) {
            months = 12;
        } else if (IrewConstant.DATE_RANGE_5.equals(dateRange)) {
            months = 24;
        }
        Date start = null;
        if (months > 0) {
            // Calendar.add clamps to the last day of the month, so going back one month from the
            // 31st into a 30-day month lands on the 30th.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(today);
            calendar.add(Calendar.MONTH, -months);
            start = calendar.getTime();
        }
        // The end is tomorrow at 00:00, so today is inside the range.
        return Pair.of(start, DateUtils.addDay(today, 1));
    }

    /**
     * 已处理的预警结果流水号
     */
    public static Set<String> getHandledResultSerialNos(Object engineId, Object schemeId) {
        // Matches one engine and scheme exactly; results of other engines or schemes are not
        // included.
        QFilter filter = new QFilter("customize_engine_id", "=", engineId)
                .and("warning_scheme_id", "=", schemeId)
                .and("handle_status", "!=", "0");
        // A Set, so a serial with several handled results appears once.
        Set<String> serialNos = Sets.newHashSet();
        for (DynamicObject result : QueryServiceHelper.query("irew_audit_result", "serial_no", filter.toArray())) {
            serialNos.add(result.getString("serial_no"));
        }
        return serialNos;
    }

    /**
     * 删除未处理的预警结果
     */
    public static void deleteUnHandleResult(Object engineId, Object schemeId, Set<String> serialNos) {
        // Only open results for the given serials go; this engine's and scheme's results for
        // serials outside the set are kept.
        QFilter filter = new QFilter("customize_engine_id", "=", engineId)
                .and("warning_scheme_id", "=", schemeId)
                .and("handle_status", "=", "0")
                .and("serial_no", "in", serialNos);
        DeleteServiceHelper.delete("irew_audit_result", filter.toArray());
    }

    /**
     * Truncates to midnight in the default time zone, through a Calendar.
     */
    private static Date startOfDay(Date date) {
        return org.apache.commons.lang3.time.DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
    }
}
