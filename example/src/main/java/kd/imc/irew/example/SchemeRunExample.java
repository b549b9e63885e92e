/*
 * Runs every stored scheme end to end from the command line and prints what it produced. It reads
 * optional seller grades from a properties file, starts the database and a grade server built from
 * those grades, and loads the SQL data file. It then saves an irew_config entry under aws_fpy_url
 * holding the server's URL, which is the entry FalseInvoiceTask reads as its base URL. Each
 * irew_scheme row is run in ascending id order as operate type "1", the thread pools are awaited,
 * and print reads back results, invoice marks and logs. The grade server is stopped in finally
 * even when a step throws.
 */
package kd.imc.irew.example;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import fpy.SellerGradeServer;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.imc.irew.common.engine.impl.InputInvoiceAuditService;

/**
 * Plays the host: starts the stand-in and the seller-grade service, loads a data file, runs each
 * scheme as a scheduled run and prints the results, the invoices' marks and the logs.
 * Arguments: the SQL data file, and optionally a properties file of seller tax number = grade.
 */
public class SchemeRunExample {

    public static void main(String[] args) throws Exception {
        // Must be set before the first logger is created, because the simple logger reads this
        // property once when it starts.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        Map<String, String> grades = new HashMap<>();
        // The second argument is optional; with only one argument the grade server is built from
        // an empty map.
        if (args.length > 1) {
            Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(Path.of(args[1]), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            // Each line of seller tax number = grade becomes one map entry, and a key repeated in
            // the file keeps its last value, as Properties.load does.
            properties.forEach((k, v) -> grades.put(k.toString(), v.toString()));
        }
        // Must come before runScript and before any service helper call, all of which go through
        // the database.
        DB.start();
        SellerGradeServer gradeServer = new SellerGradeServer(grades);
        try {
            // args[0] is read only here, inside the try, so a missing argument still reaches
            // finally and stops the grade server.
            DB.runScript(Path.of(args[0]));
            // Saved after the script has run, so this run's server URL is the value stored in the
            // config.
            DynamicObject config = BusinessDataServiceHelper.newDynamicObject("imc_config");
            config.set("type", "irew_config");
            config.set("key", "aws_fpy_url");
            config.set("value", gradeServer.getUrl());
            SaveServiceHelper.save(new DynamicObject[]{config});
            // Takes any one org with no filter; when there is none, the request context keeps
            // whatever org id it already had.
            DynamicObject org = QueryServiceHelper.queryOne("bos_org", "id", null);
            if (org != null) {
                RequestContext.get().setOrgId(org.getLong("id"));
            }
            // The query returns only ids, so each scheme is loaded in full before it runs.
            for (DynamicObject row : QueryServiceHelper.query("irew_scheme", "id", null, "id", -1)) {
                DynamicObject scheme = BusinessDataServiceHelper.loadSingle(row.get("id"),
                        EntityMetadataCache.getDataEntityType("irew_scheme"));
                // Operate type "1" makes getDateRange use the scheme's own date range, so the two
                // null dates are never read.
                new InputInvoiceAuditService().executeScheme(scheme, "1", null, null);
            }
            // Waits for pooled work first, so print sees the results and marks that the engine
            // tasks saved.
            ThreadPools.awaitAll();
            print();
        } finally {
            gradeServer.stop();
        }
    }

    /**
     * Every query is ordered, so repeated runs print in the same order. A result whose engine row
     * is missing prints the raw engine id instead of the engine number.
     */
    private static void print() {
        for (DynamicObject result : QueryServiceHelper.query("irew_audit_result",
                "warning_scheme_id, customize_engine_id, serial_no, verify_level", null, "warning_scheme_id, customize_engine_id, serial_no", -1)) {
            // One extra query per result row, to show the engine number in place of its id.
            DynamicObject engine = QueryServiceHelper.queryOne("irew_engine", "number",
                    new QFilter("id", "=", result.get("customize_engine_id")).toArray());
            System.out.println("result scheme=" + result.get("warning_scheme_id") + " engine="
                    + (engine == null ? result.get("customize_engine_id") : engine.getString("number"))
                    + " serial_no=" + result.get("serial_no") + " verify_level=" + result.get("verify_level"));
        }
        for (DynamicObject invoice : QueryServiceHelper.query("rim_invoice", "serial_no, audit_result", null, "serial_no", -1)) {
            System.out.println("invoice " + invoice.get("serial_no") + " audit_result=" + invoice.get("audit_result"));
        }
        for (DynamicObject row : QueryServiceHelper.query("irew_scheme_log", "id", null, "id", -1)) {
            // Loaded in full because the items entry rows are not part of the id-only query.
            DynamicObject log = BusinessDataServiceHelper.loadSingle(row.get("id"),
                    EntityMetadataCache.getDataEntityType("irew_scheme_log"));
            System.out.println("log scheme=" + log.get("warning_scheme_name") + " operate_type=" + log.get("operate_type")
                    + " audit_start_date=" + log.get("audit_start_date") + " audit_end_date=" + log.get("audit_end_date"));
            for (DynamicObject item : log.getDynamicObjectCollection("items")) {
                System.out.println("  item engine=" + item.get("customize_engine_name") + " execute_result="
                        + item.get("execute_result"));
            }
        }
    }
}
