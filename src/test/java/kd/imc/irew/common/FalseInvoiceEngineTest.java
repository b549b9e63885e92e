/*
 * Tests engine 113, whose results file under sys-013, in scheme 301 against an HTTP service whose
 * URL comes from the aws_fpy_url setting. One case answers with seller grades and the other with
 * an error reply. The engine saves its work on pool threads, so each test waits for them before it
 * checks saved results and invoice marks.
 */
package kd.imc.irew.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import fpy.SellerGradeServer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;

class FalseInvoiceEngineTest extends TestSupport {

    @BeforeEach
    void onlyFalseInvoiceEngine() {
        // Scheme 301 keeps only engine 113, and result 503 is an earlier unhandled hit on INV001
        // that both tests watch.
        onlyEngine(301, 113);
        sql("INSERT INTO t_irew_audit_result (fid, fcustomize_engine_id, fwarning_scheme_id, fserial_no, fhandle_status)"
                + " VALUES (503, 113, 301, 'INV001', '0')");
    }

    @Test
    void sellersGradedInCheckresultAreHits() throws Exception {
        // The server answers with a grade for each seller tax number given.
        SellerGradeServer server = new SellerGradeServer(Map.of("T-A", "A", "T-C", "C"));
        try {
            config("aws_fpy_url", server.getUrl());
            run(301, "1", null, null);
            // Results are saved on pool threads, so the assertions first wait for all of them.
            ThreadPools.awaitAll();
        } finally {
            server.stop();
        }
        assertEquals(Set.of("INV013"), hits(301).get("sys-013"));
        // The new result carries the invoice type id of INV013.
        assertEquals(961639799666521088L, load("irew_audit_result",
                QueryServiceHelper.queryOne("irew_audit_result", "id",
                        new QFilter("serial_no", "=", "INV013").toArray()).get("id")).getLong("invoice_type_id"));
        // A successful reply removes the old unhandled result 503.
        assertNull(load("irew_audit_result", 503L));
        assertEquals("1", mark("INV013"));
    }

    @Test
    void errorReplyLeavesResultsAsTheyWere() throws Exception {
        // Port 0 lets the system choose a free loopback port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = "{\"errcode\":\"0001\",\"description\":\"参数为空\"}".getBytes(StandardCharsets.UTF_8);
            // The status is 200 with an error code in the body, so the failure shows only in the
            // JSON.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            config("aws_fpy_url", "http://localhost:" + server.getAddress().getPort());
            run(301, "1", null, null);
            ThreadPools.awaitAll();
        } finally {
            server.stop(0);
        }
        // After the error reply, result 503 for INV001 stays and INV013 is not marked.
        assertEquals(Set.of("INV001"), hits(301).get("sys-013"));
        assertEquals("0", mark("INV013"));
    }
}
