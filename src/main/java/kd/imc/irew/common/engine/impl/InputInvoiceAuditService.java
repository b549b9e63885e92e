/*
 * Runs an input-invoice warning scheme over invoices created within a date window, and records an
 * execution log with one item per engine. executeScheme splits the scheme's engine entries into
 * custom and system ones and runs the custom ones first. Each custom engine goes through
 * queryInvoices and a script expression check. System engines then run page by page over
 * rim_invoice rows filtered by getSchemeCondition. Hits become irew_audit_result records written
 * inside a transaction; hit serial numbers go to InvoiceUpdateService.addResult and misses to
 * delResult. The shared schemeExecuteItems collection is filled by each check method and saved
 * with the log after all engines finish.
 */
package kd.imc.irew.common.engine.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.imc.irew.common.constant.InputInvoiceTypeEnum;
import kd.imc.irew.common.constant.IrewConstant;
import kd.imc.irew.common.engine.InvoiceAuditService;
import kd.imc.irew.common.engine.SysEngineEnum;
import kd.imc.irew.common.engine.impl.task.FalseInvoiceTask;
import kd.imc.irew.common.query.MetadataUtil;
import kd.imc.irew.common.query.QueryService;
import kd.imc.irew.common.query.model.Column;
import kd.imc.irew.common.query.model.QueryFilter;
import kd.imc.irew.common.query.model.QueryParam;
import kd.imc.irew.common.query.model.Table;
import kd.imc.irew.common.utils.BigDecimalUtil;
import kd.imc.irew.common.utils.DateUtils;
import kd.imc.irew.common.utils.ImcConfigUtil;
import kd.imc.irew.common.utils.RhinoUtil;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.compress.utils.Sets;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 进项发票预警核验
 */
public class InputInvoiceAuditService extends InvoiceAuditService {
    private static Log LOGGER = LogFactory.getLog(InputInvoiceAuditService.class);
    /**
     * Columns read for each rim_invoice page in the system-engine path. checkSystemEngineEntry
     * copies serial_no, org_id, invoice_type_id, saler_name, invoice_no, invoice_code, expense_num
     * and both totals from these rows into audit results, so each of those must stay in this list.
     */
    private static final String MAIN_FILEDS = "id,serial_no,is_revise,check_status,saler_name,saler_tax_no,buyer_name,buyer_tax_no,original_state,company_seal,invoice_status,org_id,total_amount,total_tax_amount,invoice_no,invoice_code,expense_num,invoice_type_id,expense_status,invoice_date,expense_time";

    /**
     * Entry point for one scheme run: resolves organisations and the audit window, runs every
     * engine entry, then saves the scheme and a new irew_scheme_log. An empty scheme object
     * returns at once, and no log is written.
     */
    @Override
    public void executeScheme(DynamicObject schemeObject, String operateType, Date startDate, Date endDate) {
        if (ObjectUtils.isEmpty(schemeObject)) {
            return;
        }
        LOGGER.info("开始执行方案:{},{}", schemeObject.getString("name"), operateType);
        String dateRange = schemeObject.getString("date_range");
        // The log's organisation falls back to the current request's organisation when the scheme
        // has no createorg set.
        long createorg = RequestContext.get().getOrgId();
        DynamicObject createorgObj = schemeObject.getDynamicObject("createorg");
        if (!ObjectUtils.isEmpty(createorgObj)) {
            createorg = createorgObj.getLong("id");
        }
        // Each mul_use_org row wraps its organisation in fbasedataid. The collected ids limit
        // which invoices both engine kinds read; with no rows the list stays empty.
        DynamicObjectCollection mulUseOrg = schemeObject.getDynamicObjectCollection("mul_use_org");
        List<Long> useOrgList = Lists.newArrayList();
        if (!CollectionUtils.isEmpty(mulUseOrg)) {
            for (DynamicObject dynamicObject : mulUseOrg) {
                DynamicObject fbasedataid = dynamicObject.getDynamicObject("fbasedataid");
                useOrgList.add(fbasedataid.getLong("id"));
            }
        }
        // The log is built in memory now so the check methods can append items to its items
        // collection; it is persisted only at the very end.
        DynamicObject schemeExecuteLog = BusinessDataServiceHelper.newDynamicObject("irew_scheme_log");
        schemeExecuteLog.set("org", createorg);
        schemeExecuteLog.set("warning_scheme", schemeObject.getPkValue());
        schemeExecuteLog.set("warning_scheme_name", schemeObject.get("name"));
        schemeExecuteLog.set("check_type", schemeObject.get("check_type"));
        DynamicObjectCollection schemeExecuteItems = schemeExecuteLog.getDynamicObjectCollection("items");
        // getDateRange turns the scheme's date_range setting, the operate type and the passed
        // dates into the audit window. Both check paths treat the start as inclusive and the end
        // as exclusive on createtime.
        Pair<Date, Date> datePair = getDateRange(dateRange, operateType, startDate, endDate);
        Date startAuditDate = datePair.getLeft();
        Date endAuditDate = datePair.getRight();
        // 引擎分系统引擎预设和自定义引擎
        DynamicObjectCollection engineEntrys = schemeObject.getDynamicObjectCollection("engine_entry");
        List<DynamicObject> customEngines = Lists.newArrayList();
        List<DynamicObject> systemEngines = Lists.newArrayList();
        if (!CollectionUtils.isEmpty(engineEntrys)) {
            for (DynamicObject engineEntry : engineEntrys) {
                // Entries whose engine.source equals IrewConstant.SOURCE_SYSTEM go to the paged
                // built-in path; any other source value is treated as custom.
                if (IrewConstant.SOURCE_SYSTEM.equals(engineEntry.getString("engine.source"))) {
                    systemEngines.add(engineEntry);// 系统引擎
                } else {
                    customEngines.add(engineEntry);// 自定义引擎
                }
            }
        }
        // Custom engines run before system engines, so their log items get the lower seq values.
        if (!CollectionUtils.isEmpty(customEngines)) {
            for (DynamicObject engineEntry : customEngines) {
                this.checkCustomEngineEntry(engineEntry, useOrgList, schemeExecuteItems, schemeObject.getPkValue(),
                        startAuditDate, endAuditDate);
            }
        }
        if (!CollectionUtils.isEmpty(systemEngines)) {
            LOGGER.info("执行方案:{},数据组织:{}", schemeObject.getString("name"), useOrgList);
            this.checkSystemEngineEntrys(systemEngines, useOrgList, schemeExecuteItems, schemeObject.getPkValue(),
                    startAuditDate, endAuditDate);
        }

        // 保存方案日志
        if ("1".equals(operateType)) {
            // last_excute_time is stamped only for operate type "1"; modifytime is updated on
            // every run.
            schemeObject.set("last_excute_time", new Date());
        }
        schemeObject.set("modifytime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{schemeObject});

        schemeExecuteLog.set("operate_type", operateType);
        schemeExecuteLog.set("audit_start_date", startAuditDate);
        // The queries exclude endAuditDate itself (createtime < end), so the stored end is shifted
        // with DateUtils.addDay(endAuditDate, -1) to show the last day actually covered. For
        // example, an exclusive end of day 11 is logged as day 10.
        schemeExecuteLog.set("audit_end_date", DateUtils.addDay(endAuditDate, -1));
        SaveServiceHelper.save(new DynamicObject[]{schemeExecuteLog});

    }

    /**
     * 系统引擎校验数据
     *
     * @param engineEntrys
     * @param useOrgList
     * @param schemeExecuteItems
     * @param schemeId
     * @param startAuditDate
     * @param endAuditDate
     */
    private void checkSystemEngineEntrys(List<DynamicObject> engineEntrys, List<Long> useOrgList,
                                         DynamicObjectCollection schemeExecuteItems, Object schemeId, Date startAuditDate,
                                         Date endAuditDate) {
        // Base filter for every page: rim_invoice rows with delete equal to "1" (the same rule
        // queryInvoices applies), in the scheme's organisations and, where the bounds exist, with
        // createtime in [start, end). getSchemeCondition then ANDs the scheme's own conditions
        // onto this same QFilter object.
        QFilter filter = new QFilter("delete", "=", "1").and("org_id", "in", useOrgList);
        if (startAuditDate != null) {
            filter.and("createtime", ">=", startAuditDate);
        }
        if (endAuditDate != null) {
            filter.and("createtime", "<", endAuditDate);
        }
        getSchemeCondition(schemeId, filter);
        // 判断是否只取需要校验的发票类型
        Set<String> numbers = engineEntrys.stream().map(s -> s.getString("engine.number")).collect(Collectors.toSet());
        if (SysEngineEnum.needCheckTypeNums(numbers)) {
            filter.and("invoice_type_id", "in", InputInvoiceTypeEnum.needCheckTypes());
        }
        String pageConfig = ImcConfigUtil.getValue("irew_config", "query_page_size");
        // Page size comes from irew_config query_page_size; a value that parses below 1 falls back
        // to 5000.
        int pageSize = BigDecimalUtil.transDecimal(pageConfig).intValue();
        if (pageSize < 1) {
            pageSize = 5000;
        }
        // Reads at most 999 pages. The check_system_stop flag is re-read before each page, so
        // setting it to "1" stops the run between pages. A page shorter than pageSize marks the
        // last page: with pageSize 5000, a third page of 1200 rows ends the loop after 11200
        // invoices.
        for (int pageNo = 1; pageNo < 1000; pageNo++) {
            String stop = ImcConfigUtil.getValue("irew_config", "check_system_stop");
            if ("1".equals(stop)) {
                LOGGER.info("发票预警预置规则处理-强制退出{},{},{},{}", pageNo, pageSize);
                break;
            }
            int total = this.checkSystemEngineEntryByPage(engineEntrys, schemeExecuteItems, schemeId, filter, pageNo, pageSize);
            if (total < pageSize) {
                break;
            }
        }
    }

    /**
     * 分页处理发票
     */
    private int checkSystemEngineEntryByPage(List<DynamicObject> engineEntrys, DynamicObjectCollection schemeExecuteItems, Object schemeId,
                                             QFilter filter, int pageNo, int pageSize) {
        // Loads one page of invoices ordered by id, runs every system engine over it, then applies
        // the page's combined hit and miss sets. Returns the row count so the caller can detect
        // the last page.
        long start = System.currentTimeMillis();
        ORM orm = ORM.create();
        DataSet ds = null;
        try {
            // Zero-based row offset: page 3 with pageSize 5000 starts at row 10000. Ordering by id
            // gives these offsets a fixed order between calls.
            int from = (pageNo - 1) * pageSize;
            ds = orm.queryDataSet("rim.irew.InvoiceQueryService", "rim_invoice", MAIN_FILEDS,
                    filter.toArray(), "id", from, pageSize);
            DynamicObjectCollection invoiceList = ORMUtil.toDynamicObjectCollection(ds, "rim_invoice");

            // Shared by all engines of this page: each engine adds its misses to the delete set
            // and its hits to the add set.
            Set<String> mainDelSerialNos = Sets.newHashSet();
            Set<String> mainAddSerialNos = Sets.newHashSet();

            for (DynamicObject engineEntry : engineEntrys) {
                this.checkSystemEngineEntry(engineEntry, schemeExecuteItems, schemeId, invoiceList,
                        mainDelSerialNos, mainAddSerialNos);
            }
            // A hit from any engine wins over misses from the others. If engine A hits S1 and
            // engine B misses it, S1 is in both sets, and after this removal it is only sent to
            // addResult.
            mainDelSerialNos.removeAll(mainAddSerialNos);
            InvoiceUpdateService.delResult(new ArrayList<>(mainDelSerialNos));
            InvoiceUpdateService.addResult(new ArrayList<>(mainAddSerialNos));
            LOGGER.info("发票预警预置规则处理{},{},{},{}", pageNo, pageSize, invoiceList.size(), System.currentTimeMillis() - start);
            return invoiceList.size();
        } finally {
            // The DataSet is closed in finally so it is released even when an engine or an update
            // call throws.
            if (ds != null) {
                ds.close();
            }
        }
    }

    /**
     * 获取方案中的查询条件
     *
     * @param schemeId
     * @param filter
     */
    private void getSchemeCondition(Object schemeId, QFilter filter) {
        // ANDs each condition row of the scheme onto filter, converting condition_val_hide to the
        // rim_invoice column's data type through QueryService. A null schemeId adds nothing, and a
        // row without an operator uses "=".
        if (schemeId != null) {
            DynamicObject schemeCondition = BusinessDataServiceHelper.loadSingleFromCache(schemeId, "irew_scheme",
                    "condition_entity, "
                            + "condition_entity.condition_key,"
                            + "condition_entity.condition,"
                            + "condition_entity.condition_val,"
                            + "condition_entity.condition_val_hide");
            DynamicObjectCollection conditionColl = schemeCondition.getDynamicObjectCollection("condition_entity");
            if (!CollectionUtils.isEmpty(conditionColl)) {
                QueryService qs = new QueryService();
                Map<String, Table> tableMap = new LinkedHashMap<>(8);
                // Condition keys are resolved against rim_invoice's metadata alone, through this
                // one-entry table map.
                Table table = MetadataUtil.getTable("rim_invoice");
                tableMap.put("rim_invoice", table);
                for (DynamicObject condition : conditionColl) {
                    DynamicObject queryCondition = condition.getDynamicObject("condition");
                    String cp;
                    if (!ObjectUtils.isEmpty(queryCondition)) {
                        cp = queryCondition.getString("number");
                    } else {
                        cp = "=";
                    }
                    String field = condition.getString("condition_key");
                    String valHide = condition.getString("condition_val_hide");

                    Column column = qs.getColumn("rim_invoice", field, tableMap);
                    // A blank valHide keeps the raw string as the value; otherwise it is converted
                    // by column type below.
                    Object value = valHide;
                    String type = QueryService.getColumnType(column.getDataType());
                    if (StringUtils.isNotBlank(valHide)) {
                        // in and not in take a comma-separated list, and each part is converted on
                        // its own: "A,B" becomes a two-element list.
                        if (cp.equals("in") || cp.equals("not in")) {
                            String[] values = valHide.split(",");
                            if (values != null) {
                                List<Object> valueList =
                                        com.google.common.collect.Lists.newArrayListWithExpectedSize(values.length);
                                for (String strValue : values) {
                                    valueList.add(qs.createObjectByType(strValue, column.getDataType()));
                                }
                                value = valueList;
                            }
                        } else {
                            value = qs.createObjectByType(valHide, column.getDataType());
                        }
                    }
                    // Date equality is widened to a range: >= the converted value and < the end
                    // value that createDateParam builds from the same text. The generic filter at
                    // the end of the loop is then skipped.
                    if (StringUtils.equals(type, "Date")) {
                        if (cp.equals("=")) {
                            filter.and(new QFilter(field, ">=", value));
                            filter.and(new QFilter(field, "<", QueryService.createDateParam(valHide, "end")));
                            continue;
                        }
                    } else if (StringUtils.equals(type, "Number")) {
                        // For Number columns, like and not like are mapped to in and not in.
                        if (cp.equals("like")) {
                            cp = "in";
                        } else if (cp.equals("not like")) {
                            cp = "not in";
                        }
                    } else {
                        // For other column types, the null checks also treat a single space as
                        // empty. is not null additionally requires field != " ", and is null also
                        // matches field = " ".
                        if (cp.equals("is not null")) {
                            QFilter notNullFilter = new QFilter(field, cp, value);
                            // 排除空字符串场景
                            notNullFilter.and(new QFilter(field, "!=", " "));
                            filter.and(notNullFilter);
                            continue;
                        } else if (cp.equals("is null")) {
                            QFilter nullFilter = new QFilter(field, cp, value);
                            // 包含空字符串场景
                            nullFilter.or(new QFilter(field, "=", " "));
                            filter.and(nullFilter);
                            continue;
                        }
                    }
                    if (cp.equals("like") || cp.equals("not like")) {
                        // like and not like match anywhere in the text, so value X becomes %X%.
                        value = "%" + value + "%";
                    }
                    filter.and(new QFilter(field, cp, value));
                }
            }
        }
    }

    /**
     * 检验系统预置引擎
     *
     * @param engineEntry
     * @param schemeExecuteItems
     * @param schemeId
     * @param invoiceList
     * @param mainDelSerialNos
     * @param mainAddSerialNos
     */
    private void checkSystemEngineEntry(DynamicObject engineEntry, DynamicObjectCollection schemeExecuteItems,
                                        Object schemeId, DynamicObjectCollection invoiceList,
                                        Set<String> mainDelSerialNos, Set<String> mainAddSerialNos) {
        // Runs one system engine over a page and appends a log item for it. Rows whose serial
        // numbers getHandledResultSerialNos returns for this engine and scheme are skipped. The
        // false-invoice engine is handed to a thread pool; every other engine verifies rows inline
        // inside a required transaction.
        String chekLevel = engineEntry.getString("chek_level");
        DynamicObject engineObj = engineEntry.getDynamicObject("engine");
        LOGGER.info("执行系统预设引擎:{}", engineObj.get("name"));
        // The entry's engine reference is reloaded as a full irew_engine to read checkresult, name
        // and number.
        DynamicObject engine = BusinessDataServiceHelper
                .loadSingle(engineObj.get("id"), EntityMetadataCache.getDataEntityType("irew_engine"));
        // Stays true when the page is empty, and turns false only when the transactional block
        // throws.
        boolean executeResult = true;
        DynamicObject item = schemeExecuteItems.addNew();
        item.set("start_time", new Date());
        if (!CollectionUtils.isEmpty(invoiceList)) {
            // Loaded once per engine per page, before either branch, so the asynchronous task and
            // the inline loop skip the same serials.
            Set<String> handledSerialNos = getHandledResultSerialNos(engine.getPkValue(), schemeId);
            // 虚开发票特殊处理，开启线程执行，不影响其他引擎执行
            if (StringUtils.equals(engineObj.getString("number"), SysEngineEnum.FALSEINVOICE.getEngineCode())) {
                LOGGER.info("执行【虚开发票引擎】");
                // Only unhandled rows are passed to FalseInvoiceTask. execute_result is recorded
                // as true without waiting for the task.
                List<DynamicObject> falseList = invoiceList.stream()
                        .filter(v -> !handledSerialNos.contains(v.getString("serial_no")))
                        .collect(Collectors.toList());
                ThreadPools.executeOnce(InputInvoiceAuditService.class.getName(),
                        new FalseInvoiceTask(engine.getPkValue(), engine.getString("checkresult"), chekLevel, schemeId, falseList));
                // Returning here skips the rest of the method, so the item is completed first. The
                // task's results also never reach the page's add and delete sets.
                item.set("end_time", new Date());
                item.set("seq", schemeExecuteItems.size());
                item.set("execute_result", executeResult);
                item.set("customize_engine", engine.getPkValue());
                item.set("customize_engine_name", engine.get("name"));
                return;
            }
            // The result deletions and saves below share this transaction; markRollback in the
            // catch undoes them together.
            try (TXHandle h = TX.required()) {
                try {
                    Set<String> existSerialNos = Sets.newHashSet();
                    List<DynamicObject> auditResultObjs = Lists.newArrayList();
                    Set<String> invoiceSerialNos = Sets.newHashSet();
                    // invoiceSerialNos collects every unhandled serial on the page, hit or not;
                    // existSerialNos collects only hits.
                    for (DynamicObject invoiceData : invoiceList) {
                        Long dataOrgId = invoiceData.getLong("org_id");
                        String serialNo = invoiceData.getString("serial_no");
                        if (handledSerialNos.contains(serialNo)) {
                            continue;
                        }
                        invoiceSerialNos.add(serialNo);
                        boolean analysisResult =
                                InputSystemEnginVerifyService.verifySystemEngin(invoiceData, engineObj.getString("number"));
                        LOGGER.info("引擎:{} 校验结果:{},{}", engine.get("name"), serialNo, analysisResult);
                        // existSerialNos.add returns false for a repeated serial, so two page rows
                        // with the same serial yield one audit result.
                        if (analysisResult && existSerialNos.add(serialNo)) {
                            DynamicObject auditResult =
                                    BusinessDataServiceHelper.newDynamicObject("irew_audit_result");
                            auditResult.set("org_id", dataOrgId);
                            auditResult.set("customize_engine_id", engine.getPkValue());
                            auditResult.set("warning_scheme_id", schemeId);
                            auditResult.set("serial_no", serialNo);
                            auditResult.set("verify_level", chekLevel);
                            // New results start with handle_status "0" and billstatus "A". Display
                            // fields are copied from the page row, so no extra query is needed.
                            auditResult.set("handle_status", "0");
                            auditResult.set("billstatus", "A");
                            auditResult.set("invoice_type_id", invoiceData.get("invoice_type_id"));
                            auditResult.set("saler_name", invoiceData.get("saler_name"));
                            auditResult.set("invoice_no", invoiceData.get("invoice_no"));
                            auditResult.set("invoice_code", invoiceData.get("invoice_code"));
                            auditResult.set("expense_num", invoiceData.get("expense_num"));
                            auditResult.set("total_amount", invoiceData.get("total_amount"));
                            auditResult.set("total_tax_amount", invoiceData.get("total_tax_amount"));
                            auditResultObjs.add(auditResult);
                        }
                    }
                    // Earlier results for the considered serials under this engine and scheme go
                    // through deleteUnHandleResult before the new hits are saved.
                    if (!CollectionUtils.isEmpty(invoiceSerialNos)) {
                        deleteUnHandleResult(engine.getPkValue(), schemeId, invoiceSerialNos);
                    }
                    if (!CollectionUtils.isEmpty(auditResultObjs)) {
                        SaveServiceHelper.save(auditResultObjs.toArray(new DynamicObject[0]));
                    }
                    // 取反，未命中数据
                    invoiceSerialNos.removeAll(existSerialNos);
                    // The page sets are extended only after both writes succeed, so a rolled-back
                    // engine adds neither hits nor misses to the page.
                    mainDelSerialNos.addAll(invoiceSerialNos);
                    mainAddSerialNos.addAll(existSerialNos);
                } catch (Exception ex) {
                    // The error is logged and not rethrown, so the remaining engines of the page
                    // still run.
                    executeResult = false;
                    LOGGER.error("执行引擎校验报错:" + engine.get("name") + engine.get("number"), ex);
                    h.markRollback();
                }
            }
        }
        item.set("end_time", new Date());
        // size() already counts this item, because addNew appended it earlier. The third engine
        // logged therefore gets seq 3.
        item.set("seq", schemeExecuteItems.size());
        item.set("execute_result", executeResult);
        item.set("customize_engine", engine.getPkValue());
        item.set("customize_engine_name", engine.get("name"));
    }

    /**
     * 检验自定义引擎
     *
     * @param engineEntry
     * @param useOrgList
     * @param schemeExecuteItems
     * @param schemeId
     * @param startAuditDate
     * @param endAuditDate
     */
    private void checkCustomEngineEntry(DynamicObject engineEntry, List<Long> useOrgList,
                                        DynamicObjectCollection schemeExecuteItems, Object schemeId, Date startAuditDate, Date endAuditDate) {
        // Runs one custom engine over the whole audit window in a single query rather than pages.
        // Each row is checked with RhinoUtil.analysisExpression against the engine's
        // source_detail_entry, and InvoiceUpdateService is updated for this engine alone. The
        // outer catch records query failures and the inner one rolls back write failures; both
        // leave execute_result false and let the next engine run.
        String chekLevel = engineEntry.getString("chek_level");
        DynamicObject engineObj = engineEntry.getDynamicObject("engine");
        LOGGER.info("执行自定义引擎:{}", engineObj.get("name"));
        DynamicObject engine = BusinessDataServiceHelper
                .loadSingle(engineObj.get("id"), EntityMetadataCache.getDataEntityType("irew_engine"));
        boolean executeResult = true;
        DynamicObject item = schemeExecuteItems.addNew();
        item.set("start_time", new Date());
        try {
            // Unlike the system path, the scheme's conditions and organisations are applied inside
            // queryInvoices through QueryParam, not through a QFilter.
            List<Map<String, Object>> invoices = queryInvoices(schemeId, engine, useOrgList, startAuditDate,
                    endAuditDate, false);
            LOGGER.info("查询发票结果:{}", JSON.toJSONString(invoices));
            if (!CollectionUtils.isEmpty(invoices)) {
                try (TXHandle h = TX.required()) {
                    try {
                        DynamicObject basedatafield = engine.getDynamicObject("basedatafield");
                        String mainEntity = basedatafield.getString("number");
                        DynamicObjectCollection sourceDetailEntry = engine.getDynamicObjectCollection("source_detail_entry");
                        Set<String> handledSerialNos = getHandledResultSerialNos(engine.getPkValue(), schemeId);
                        Set<String> existSerialNos = Sets.newHashSet();
                        List<DynamicObject> auditResultObjs = Lists.newArrayList();
                        Set<String> invoiceSerialNos = Sets.newHashSet();
                        for (Map<String, Object> invoiceData : invoices) {
                            // Keys carry the main entity number as a prefix, matching the field
                            // keys queryInvoices always requests. org must come back as a Long, or
                            // the cast throws and the inner catch rolls back.
                            Long dataOrgId = (Long) invoiceData.get(mainEntity + ".org");
                            String serialNo = (String) invoiceData.get(mainEntity + ".serial_no");
                            if (handledSerialNos.contains(serialNo)) {
                                continue;
                            }
                            invoiceSerialNos.add(serialNo);
                            boolean analysisResult =
                                    RhinoUtil.analysisExpression(invoiceData, sourceDetailEntry);
                            LOGGER.info("引擎:{} 校验结果:{},{}", engine.get("name"), serialNo, analysisResult);
                            // As in the system path, a repeated serial produces only one audit
                            // result.
                            if (analysisResult && existSerialNos.add(serialNo)) {
                                DynamicObject auditResult =
                                        BusinessDataServiceHelper.newDynamicObject("irew_audit_result");
                                auditResult.set("org_id", dataOrgId);
                                auditResult.set("customize_engine_id", engine.getPkValue());
                                auditResult.set("warning_scheme_id", schemeId);
                                auditResult.set("serial_no", serialNo);
                                auditResult.set("verify_level", chekLevel);
                                auditResult.set("handle_status", "0");
                                auditResult.set("billstatus", "A");
                                // 查询主表信息
                                DynamicObject mainInvoice = QueryServiceHelper.queryOne("rim_invoice",
                                        "id,invoice_type_id,invoice_no,invoice_code,"
                                                + "expense_num,saler_name,total_amount,total_tax_amount",
                                        new QFilter[]{new QFilter("serial_no", "=", serialNo)});
                                if (!ObjectUtils.isEmpty(mainInvoice)) {
                                    auditResult.set("invoice_type_id", mainInvoice.get("invoice_type_id"));
                                    auditResult.set("saler_name", mainInvoice.get("saler_name"));
                                    auditResult.set("invoice_no", mainInvoice.get("invoice_no"));
                                    auditResult.set("invoice_code", mainInvoice.get("invoice_code"));
                                    auditResult.set("expense_num", mainInvoice.get("expense_num"));
                                    auditResult.set("total_amount", mainInvoice.get("total_amount"));
                                    auditResult.set("total_tax_amount", mainInvoice.get("total_tax_amount"));
                                }
                                auditResultObjs.add(auditResult);
                            }
                        }
                        if (!CollectionUtils.isEmpty(invoiceSerialNos)) {
                            deleteUnHandleResult(engine.getPkValue(), schemeId, invoiceSerialNos);
                        }
                        if (!CollectionUtils.isEmpty(auditResultObjs)) {
                            SaveServiceHelper.save(auditResultObjs.toArray(new DynamicObject[0]));
                        }
                        // 取反，未命中数据
                        invoiceSerialNos.removeAll(existSerialNos);
                        // Hits and misses are sent at once for this engine, without the page-wide
                        // merge the system path applies. A serial missed here is therefore sent to
                        // delResult even when another engine hit it.
                        InvoiceUpdateService.delResult(new ArrayList<>(invoiceSerialNos));
                        InvoiceUpdateService.addResult(new ArrayList<>(existSerialNos));
                    } catch (Exception ex) {
                        executeResult = false;
                        LOGGER.error("执行引擎校验报错:" + engine.get("name") + engine.get("number"), ex);
                        h.markRollback();
                    }
                }
            }
        } catch (Exception e) {
            executeResult = false;
            LOGGER.error("执行引擎查询报错:" + engine.get("name") + engine.get("number"), e);
        }
        item.set("end_time", new Date());
        item.set("seq", schemeExecuteItems.size());
        item.set("execute_result", executeResult);
        item.set("customize_engine", engine.getPkValue());
        item.set("customize_engine_name", engine.get("name"));
    }

    /**
     * 查询发票信息
     *
     * @param engineObject
     * @return
     */
    @Override
    public List<Map<String, Object>> queryInvoices(DynamicObject engineObject, boolean isTest) {
        // Preview variant: restricts rows to the current request's organisation and passes no
        // scheme, so no scheme conditions apply. The window runs from now to DateUtils.addDay(now,
        // 1).
        List<Long> useOrgList = Lists.newArrayList();
        useOrgList.add(RequestContext.get().getOrgId());
        return queryInvoices(null, engineObject, useOrgList, new Date(), DateUtils.addDay(new Date(), 1), isTest);
    }

    /**
     * 查询发票信息
     *
     * @param engineObject
     * @return
     */
    @Override
    public List<Map<String, Object>> queryInvoices(Object schemeId, DynamicObject engineObject, List<Long> useOrgList,
                                                   Date startAuditDate, Date endAuditDate, boolean isTest) {
        // Translates the engine configuration into a QueryParam for QueryService: entities, field
        // keys, relation joins and value filters, plus organisation, createtime window and delete
        // filters. A missing engine returns an empty list.
        if (ObjectUtils.isEmpty(engineObject)) {
            return Lists.newArrayList();
        }
        QueryParam param = new QueryParam();
        // Insertion-ordered so the main entity stays first in the entity list.
        Set<String> entityIds = new LinkedHashSet<String>(8);
        Set<String> fieldKeys = Sets.newHashSet();
        List<QueryFilter> queryFilters = Lists.newArrayList();
        List<QueryFilter> relationFilters = Lists.newArrayList();
        DynamicObject basedatafield = engineObject.getDynamicObject("basedatafield");
        String mainEntity = basedatafield.getString("number");
        entityIds.add(mainEntity);
        // serial_no and org of the main entity are always requested because checkCustomEngineEntry
        // reads both.
        fieldKeys.add(mainEntity + ".serial_no");
        fieldKeys.add(mainEntity + ".org");
        DynamicObjectCollection sourceentity = engineObject.getDynamicObjectCollection("sourceentity");
        // Relation rows are read only when source entities exist.
        if (!CollectionUtils.isEmpty(sourceentity)) {
            sourceentity.forEach(s -> entityIds.add(s.getString("source_code")));
            DynamicObjectCollection relationentity = engineObject.getDynamicObjectCollection("relationentity");
            if (!CollectionUtils.isEmpty(relationentity)) {
                for (DynamicObject condition : relationentity) {
                    QueryFilter queryFilter = new QueryFilter();
                    String leftEntity = condition.getString("main_entity");
                    String leftField = condition.getString("main_entity_field");
                    queryFilter.setLeftEntity(leftEntity);
                    // Stored field names carry their entity as a prefix, which is stripped: entity
                    // rim_invoice with field rim_invoice.invoice_no becomes invoice_no. The right
                    // side is handled the same way.
                    queryFilter.setLeftField(leftField.replace(leftEntity + ".", ""));

                    String rightEntity = condition.getString("source_entity");
                    String rightField = condition.getString("source_entity_field");

                    queryFilter.setCp(condition.getString("relation_condition"));
                    queryFilter.setRightEntity(rightEntity);
                    queryFilter.setRightField(rightField.replace(rightEntity + ".", ""));
                    relationFilters.add(queryFilter);
                }
                param.setRelationFilters(relationFilters);
            }
        }
        // 查询字段配置
        DynamicObjectCollection queryfieldentity = engineObject.getDynamicObjectCollection("queryfieldentity");
        if (!CollectionUtils.isEmpty(queryfieldentity)) {
            for (DynamicObject fieldObj : queryfieldentity) {
                String queryEntity = fieldObj.getString("query_entity");
                String queryField = fieldObj.getString("query_field");
                // Query fields are stored without a prefix, so the key is rebuilt as entity.field;
                // the set drops duplicates.
                fieldKeys.add(queryEntity + "." + queryField);
            }
        }

        // 固定数据条件
        DynamicObjectCollection fixedConditionList = engineObject.getDynamicObjectCollection("queryconfigentity");
        if (!CollectionUtils.isEmpty(fixedConditionList)) {
            for (DynamicObject fixedCondition : fixedConditionList) {
                QueryFilter queryFilter = new QueryFilter();
                String leftEntity = fixedCondition.getString("condition_entity");
                String leftField = fixedCondition.getString("entity_filed");
                queryFilter.setLeftEntity(leftEntity);
                queryFilter.setLeftField(leftField.replace(leftEntity + ".", ""));

                DynamicObject queryCondition = fixedCondition.getDynamicObject("conditionbasedata");
                if (!ObjectUtils.isEmpty(queryCondition)) {
                    // A fixed condition without an operator defaults to "=", and its value is
                    // passed as stored text.
                    queryFilter.setCp(queryCondition.getString("number"));
                } else {
                    queryFilter.setCp("=");
                }
                queryFilter.setRightValue(fixedCondition.getString("condition_val_hide"));
                queryFilters.add(queryFilter);
            }
        }
        if (schemeId != null) {
            DynamicObject schemeCondition = BusinessDataServiceHelper.loadSingleFromCache(schemeId, "irew_scheme",
                    "condition_entity, "
                            + "condition_entity.condition_key,"
                            + "condition_entity.condition,"
                            + "condition_entity.condition_val,"
                            + "condition_entity.condition_val_hide");
            DynamicObjectCollection conditionColl = schemeCondition.getDynamicObjectCollection("condition_entity");
            if (!CollectionUtils.isEmpty(conditionColl)) {
                // rim_invoice is joined on serial_no to the main entity only when it is not
                // already among the entities; otherwise the scheme conditions act on it directly.
                // setRelationFilters is called again because it was not yet set when there were no
                // relation rows.
                if (entityIds.add("rim_invoice")) {
                    QueryFilter queryFilter = new QueryFilter();
                    queryFilter.setLeftEntity("rim_invoice");
                    queryFilter.setLeftField("serial_no");
                    queryFilter.setCp("=");
                    queryFilter.setRightEntity(mainEntity);
                    queryFilter.setRightField("serial_no");
                    relationFilters.add(queryFilter);
                    param.setRelationFilters(relationFilters);
                }
                // Scheme conditions are passed with the raw condition_val_hide text, whereas
                // getSchemeCondition converts values itself before filtering.
                for (DynamicObject condition : conditionColl) {
                    QueryFilter queryFilter = new QueryFilter();
                    String leftField = condition.getString("condition_key");
                    queryFilter.setLeftEntity("rim_invoice");
                    queryFilter.setLeftField(leftField);
                    DynamicObject queryCondition = condition.getDynamicObject("condition");
                    if (!ObjectUtils.isEmpty(queryCondition)) {
                        queryFilter.setCp(queryCondition.getString("number"));
                    } else {
                        queryFilter.setCp("=");
                    }
                    queryFilter.setRightValue(condition.getString("condition_val_hide"));
                    queryFilters.add(queryFilter);
                }
            }
        }
        // 数据组织
        if (!CollectionUtils.isEmpty(useOrgList)) {
            QueryFilter orgFilter = new QueryFilter();
            orgFilter.setLeftEntity(mainEntity);
            orgFilter.setLeftField("org");
            orgFilter.setCp("in");
            // Organisation ids are joined into one text value for in: [101, 102] becomes
            // "101,102".
            String orgStrList = useOrgList.stream().map(String::valueOf).collect(Collectors.joining(","));
            orgFilter.setRightValue(orgStrList);
            queryFilters.add(orgFilter);
        }
        // 方案配置条件，日期范围
        if (startAuditDate != null) {
            QueryFilter startFilter = new QueryFilter();
            startFilter.setLeftEntity(mainEntity);
            startFilter.setLeftField("createtime");
            startFilter.setCp(">=");
            // Dates are passed as DateUtils.format text; start is inclusive and the end exclusive,
            // as in the system path.
            startFilter.setRightValue(DateUtils.format(startAuditDate));
            queryFilters.add(startFilter);
        }
        if (endAuditDate != null) {
            QueryFilter endFilter = new QueryFilter();
            endFilter.setLeftEntity(mainEntity);
            endFilter.setLeftField("createtime");
            endFilter.setCp("<");
            endFilter.setRightValue(DateUtils.format(endAuditDate));
            queryFilters.add(endFilter);
        }
        // 取未删除
        QueryFilter deleteFilter = new QueryFilter();
        deleteFilter.setLeftEntity(mainEntity);
        deleteFilter.setLeftField("delete");
        deleteFilter.setCp("=");
        deleteFilter.setRightValue("1");
        queryFilters.add(deleteFilter);

        param.setEntityIds(new ArrayList<>(entityIds));
        param.setFieldKeys(new ArrayList<>(fieldKeys));
        param.setQueryFilters(queryFilters);
        // isTest is only forwarded to QueryService.query.
        QueryService queryService = new QueryService();
        return queryService.query(param, isTest);
    }

}
