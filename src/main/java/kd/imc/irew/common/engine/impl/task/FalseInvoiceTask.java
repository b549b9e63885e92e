/*
 * Runs one false-invoice engine over a batch of invoices. It posts each invoice's serial, seller
 * and number fields to the grade service, reads back a grade per serial, and counts an invoice as
 * a hit when its grade is one of the comma-separated levels in checkresult. The exchange takes two
 * calls: the submit reply carries an applyId, and the query call sends that id to fetch the
 * grades. saveResults then works in one transaction: it replaces this engine and scheme's open
 * results with the new hits and updates the invoice marks through InvoiceUpdateService. Any
 * failure is logged and not thrown, so the thread running the task ends normally.
 */
package kd.imc.irew.common.engine.impl.task;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.irew.common.constant.AwsFpyConstant;
import kd.imc.irew.common.engine.InvoiceAuditService;
import kd.imc.irew.common.engine.impl.InvoiceUpdateService;
import kd.imc.irew.common.message.constant.ErrorType;
import kd.imc.irew.common.message.exception.MsgException;
import kd.imc.irew.common.utils.ImcConfigUtil;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.compress.utils.Sets;

/**
 * 虚开发票引擎：提交发票到销方评级服务，销方评级在 checkresult 中的发票为命中
 */
public class FalseInvoiceTask implements Runnable {
    private static Log LOGGER = LogFactory.getLog(FalseInvoiceTask.class);
    /**
     * 从发票复制到预警结果的字段
     */
    private static final String[] RESULT_FIELDS = {"invoice_type_id", "saler_name", "invoice_no", "invoice_code",
            "expense_num", "total_amount", "total_tax_amount"};

    private Object engineId;
    /**
     * Comma-separated grades that count as hits, trimmed before matching, so "C, D" matches both C
     * and D.
     */
    private String checkresult;
    /**
     * Stored unchanged as verify_level on every result this task saves.
     */
    private String chekLevel;
    private Object schemeId;
    /**
     * Every row must carry serial_no, the seller fields, org_id and each name in RESULT_FIELDS,
     * since all of these are read by name.
     */
    private List<DynamicObject> invoices;

    public FalseInvoiceTask(Object engineId, String checkresult, String chekLevel, Object schemeId,
                            List<DynamicObject> invoices) {
        this.engineId = engineId;
        this.checkresult = checkresult;
        this.chekLevel = chekLevel;
        this.schemeId = schemeId;
        this.invoices = invoices;
    }

    @Override
    public void run() {
        // A null or empty batch makes no HTTP call and no writes, and leaves existing results and
        // marks as they are.
        if (CollectionUtils.isEmpty(invoices)) {
            return;
        }
        try {
            // The message paths from AwsFpyConstant are appended to this one base URL for both
            // calls.
            String baseUrl = ImcConfigUtil.getValue("irew_config", "aws_fpy_url");
            JSONArray invoiceArray = new JSONArray();
            for (DynamicObject invoice : invoices) {
                JSONObject item = new JSONObject();
                item.put("serial_no", invoice.getString("serial_no"));
                item.put("saler_tax_no", invoice.getString("saler_tax_no"));
                item.put("saler_name", invoice.getString("saler_name"));
                item.put("invoice_code", invoice.getString("invoice_code"));
                item.put("invoice_no", invoice.getString("invoice_no"));
                invoiceArray.add(item);
            }
            JSONObject submitBody = new JSONObject();
            submitBody.put("invoices", invoiceArray);
            JSONObject submitReply = post(baseUrl + AwsFpyConstant.getUrl(AwsFpyConstant.MSG_SUBMIT_FALSE_CHECK), submitBody);
            JSONObject queryBody = new JSONObject();
            // A submit reply without data throws here and falls to the catch, so nothing is saved
            // for this batch.
            queryBody.put("applyId", submitReply.getJSONObject("data").getString("applyId"));
            JSONObject queryReply = post(baseUrl + AwsFpyConstant.getUrl(AwsFpyConstant.MSG_QUERY_FALSE_CHECK), queryBody);
            // Entries with a null grade are dropped, and a serial listed twice keeps its first
            // grade. An invoice missing from the reply looks up to null and so never hits.
            Map<String, String> grades = queryReply.getJSONArray("data").stream().map(o -> (JSONObject) o)
                    .filter(o -> o.getString("grade") != null)
                    .collect(Collectors.toMap(o -> o.getString("serial_no"), o -> o.getString("grade"), (a, b) -> a));
            // Reached only when both calls succeed, so a failed call leaves the previous results
            // and marks untouched.
            saveResults(grades);
        } catch (Exception e) {
            LOGGER.error("执行【虚开发票引擎】报错:" + e, e);
        }
    }

    /**
     * 保存命中结果，清除本引擎本方案未处理的旧结果，标记发票
     */
    private void saveResults(Map<String, String> grades) {
        // A null checkresult gives an empty set, so no invoice hits and the run only clears open
        // results and resets marks.
        Set<String> levels = Arrays.stream(checkresult == null ? new String[0] : checkresult.split(","))
                .map(String::trim).collect(Collectors.toSet());
        // The deletes, saves and UPDATEs share this transaction; markRollback below undoes all of
        // them together.
        try (TXHandle h = TX.required()) {
            try {
                Set<String> existSerialNos = Sets.newHashSet();
                Set<String> invoiceSerialNos = Sets.newHashSet();
                List<DynamicObject> auditResultObjs = Lists.newArrayList();
                for (DynamicObject invoice : invoices) {
                    String serialNo = invoice.getString("serial_no");
                    invoiceSerialNos.add(serialNo);
                    // contains(null) is false, so an invoice without a grade is a miss.
                    boolean analysisResult = levels.contains(grades.get(serialNo));
                    LOGGER.info("引擎:虚开发票 校验结果:{},{},{}", serialNo, grades.get(serialNo), analysisResult);
                    // add returns false for a serial already seen, so duplicate invoices in the
                    // batch yield only one result.
                    if (analysisResult && existSerialNos.add(serialNo)) {
                        DynamicObject auditResult = BusinessDataServiceHelper.newDynamicObject("irew_audit_result");
                        auditResult.set("org_id", invoice.getLong("org_id"));
                        auditResult.set("customize_engine_id", engineId);
                        auditResult.set("warning_scheme_id", schemeId);
                        auditResult.set("serial_no", serialNo);
                        auditResult.set("verify_level", chekLevel);
                        auditResult.set("handle_status", "0");
                        auditResult.set("billstatus", "A");
                        for (String field : RESULT_FIELDS) {
                            auditResult.set(field, invoice.get(field));
                        }
                        auditResultObjs.add(auditResult);
                    }
                }
                // Runs before the save so that the new hits are not deleted. It uses every serial
                // in the batch, misses included, so stale open results from earlier runs go too.
                InvoiceAuditService.deleteUnHandleResult(engineId, schemeId, invoiceSerialNos);
                if (!CollectionUtils.isEmpty(auditResultObjs)) {
                    SaveServiceHelper.save(auditResultObjs.toArray(new DynamicObject[0]));
                }
                // 取反，未命中数据
                invoiceSerialNos.removeAll(existSerialNos);
                // Runs after the save, so delResult's open-result check already sees this run.
                // With batch A, B and C and only B hit, A and C are reset unless another engine or
                // scheme still holds an open result for them, and B is set to "1".
                InvoiceUpdateService.delResult(new ArrayList<>(invoiceSerialNos));
                InvoiceUpdateService.addResult(new ArrayList<>(existSerialNos));
            } catch (Exception ex) {
                LOGGER.error("执行【虚开发票引擎】保存报错:" + engineId, ex);
                // The error is logged and the work rolled back, with nothing rethrown, so run's
                // catch never sees save errors.
                h.markRollback();
            }
        }
    }

    /**
     * POSTs the body as JSON; a reply whose errcode is not 0000 is a MsgException.
     */
    private static JSONObject post(String url, JSONObject body) throws Exception {
        // The body is always sent as UTF-8 JSON, and the reply is decoded as UTF-8.
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString(), StandardCharsets.UTF_8)).build();
        HttpResponse<String> response = HttpClient.newHttpClient()
                .send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // The HTTP status code is not checked; only the errcode field of the parsed body decides
        // success.
        JSONObject reply = JSON.parseObject(response.body());
        if (!ErrorType.SUCCESS.getCode().equals(reply.getString("errcode"))) {
            throw new MsgException(reply.getString("errcode"), reply.getString("description"));
        }
        return reply;
    }
}
