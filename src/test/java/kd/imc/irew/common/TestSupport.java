/*
 * Test base: gives every test a newly started database loaded from example/data.sql, with org 1 in
 * the request context. Static helpers run SQL, load entities, run a scheme, keep one engine in a
 * scheme, add a setting, and read back unhandled results and invoice marks. All of them act on
 * that database, so state lasts for one test only.
 */
package kd.imc.irew.common;

import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.irew.common.engine.impl.InputInvoiceAuditService;

/**
 * Starts the stand-in on an empty database with example/data.sql, as the host does.
 */
public abstract class TestSupport {

    @BeforeEach
    void startStandIn() {
        // JUnit runs a superclass @BeforeEach before the subclass ones, so the data is loaded
        // before a test class's own setup changes it.
        DB.start();
        DB.runScript(Path.of("example/data.sql"));
        RequestContext.get().setOrgId(1L);
    }

    protected static void sql(String sql, Object... params) {
        // Every statement goes through the irew route, with positional ? parameters.
        DB.execute(new DBRoute("irew"), sql, params);
    }

    protected static DynamicObject load(String entity, Object id) {
        return BusinessDataServiceHelper.loadSingle(id, EntityMetadataCache.getDataEntityType(entity));
    }

    protected static void run(long schemeId, String operateType, Date start, Date end) {
        // In these tests operateType "1" is the scheduled run and "2" the manual one.
        new InputInvoiceAuditService().executeScheme(load("irew_scheme", schemeId), operateType, start, end);
    }

    /** Keeps only the given engine in the scheme. */
    protected static void onlyEngine(long schemeId, long engineId) {
        // Every engine entry of the scheme is removed, and then one entry is added with the entry
        // id schemeId * 10, which is 3010 for scheme 301.
        sql("DELETE FROM t_irew_scheme_engine_entry WHERE fid = ?", schemeId);
        sql("INSERT INTO t_irew_scheme_engine_entry (fid, fentryid, fseq, fengine, fchek_level) VALUES (?, ?, 1, ?, '1')",
                schemeId, schemeId * 10, engineId);
    }

    protected static void config(String key, String value) {
        // The fid is the key's hash code, so set each key at most once per test.
        sql("INSERT INTO t_imc_config (fid, ftype, fkey, fvalue) VALUES (?, 'irew_config', ?, ?)", key.hashCode(), key, value);
    }

    /** Unhandled results of the scheme: engine number to serials. */
    protected static Map<String, Set<String>> hits(long schemeId) {
        // The sorted map and sets give a stable order in failure messages, and equality with
        // Map.of still holds.
        Map<String, Set<String>> hits = new TreeMap<>();
        for (DynamicObject result : QueryServiceHelper.query("irew_audit_result", "customize_engine_id, serial_no",
                new QFilter("warning_scheme_id", "=", schemeId).and("handle_status", "=", "0").toArray())) {
            // Each result loads its engine so that the map is keyed by engine number, not by id.
            String engine = load("irew_engine", result.get("customize_engine_id")).getString("number");
            hits.computeIfAbsent(engine, k -> new TreeSet<>()).add(result.getString("serial_no"));
        }
        return hits;
    }

    protected static String mark(String serialNo) {
        // The serial must exist; otherwise queryOne returns null and getString fails.
        return QueryServiceHelper.queryOne("rim_invoice", "audit_result",
                new QFilter("serial_no", "=", serialNo).toArray()).getString("audit_result");
    }
}
