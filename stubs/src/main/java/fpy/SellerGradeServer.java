// Stand-in for the seller-grade web service (not its real code): a small HTTP server on loopback.
package fpy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.imc.irew.common.constant.AwsFpyConstant;

/**
 * Submit keeps the invoices under a new apply id; query answers each invoice's seller grade from
 * the grade table (seller tax number to grade, none when unknown). A missing body or apply id
 * answers errcode 0001.
 */
public class SellerGradeServer {
    private final HttpServer server;
    private final Map<String, String> grades;
    private final Map<String, JSONArray> applies = new ConcurrentHashMap<>();

    public SellerGradeServer(Map<String, String> grades) throws IOException {
        this.grades = grades;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(AwsFpyConstant.getUrl(AwsFpyConstant.MSG_SUBMIT_FALSE_CHECK), ex -> answer(ex, true));
        server.createContext(AwsFpyConstant.getUrl(AwsFpyConstant.MSG_QUERY_FALSE_CHECK), ex -> answer(ex, false));
        server.start();
    }

    /** The base address, for imc_config aws_fpy_url. */
    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean submit) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = text.isBlank() ? null : JSON.parseObject(text);
            Object data = null;
            if (body != null && submit && body.getJSONArray("invoices") != null) {
                String applyId = UUID.randomUUID().toString();
                applies.put(applyId, body.getJSONArray("invoices"));
                data = new JSONObject(Map.of("applyId", applyId));
            } else if (body != null && !submit && applies.containsKey(String.valueOf(body.getString("applyId")))) {
                JSONArray result = new JSONArray();
                for (Object o : applies.get(body.getString("applyId"))) {
                    JSONObject invoice = (JSONObject) o;
                    JSONObject grade = new JSONObject();
                    grade.put("serial_no", invoice.getString("serial_no"));
                    grade.put("saler_tax_no", invoice.getString("saler_tax_no"));
                    grade.put("grade", grades.get(String.valueOf(invoice.getString("saler_tax_no"))));
                    result.add(grade);
                }
                data = result;
            }
            reply.put("errcode", data == null ? "0001" : "0000");
            reply.put("description", data == null ? "参数为空" : "成功");
            reply.put("data", data);
        } catch (RuntimeException e) {
            reply.put("errcode", "0001");
            reply.put("description", String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
