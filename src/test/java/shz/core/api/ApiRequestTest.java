package shz.core.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import shz.core.PRException;
import shz.core.tuple.Tuple2;

class ApiRequestTest {
    static HttpServer server;
    static String host;

    /** 服务端回答：请求方法与地址，X-Token头，以及请求体中各字段按名排序、值转大写 */
    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system pick a free port; `host` is read after start from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            // An empty body gives "", which the GET test expects. The limit of 2 keeps any '='
            // inside a value, a duplicate key keeps its last value, and TreeMap sorts the names so
            // the answer does not depend on field order.
            String fields = body.isEmpty() ? "" : Arrays.stream(body.split("&")).map(kv -> kv.split("=", 2))
                    .collect(Collectors.toMap(kv -> kv[0], kv -> kv[1], (a, b) -> b, TreeMap::new)).toString();
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + exchange.getRequestHeaders().getFirst("X-Token") + "\n" + fields.toUpperCase()).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.createContext("/fail", exchange -> {
            // Length -1 sends a 500 with no body; the request is expected to turn this into
            // PRException.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    record Echo(String request, String token, String fields) implements ApiResponse {
    }

    /** 请求发往测试服务，回答按行解析 */
    abstract static class EchoRequest<D> extends AbstractApiRequest<D, Echo> {
        @Override
        protected String url(Map<String, Object> dataMap) {
            // `config.url` holds only the path from @ApiConfig; the host is prefixed because the
            // port is known only at runtime.
            return host + config.url;
        }

        @Override
        protected Echo analysis(String response) {
            // Limit -1 keeps trailing empty strings, so `lines[2]` exists even when there are no
            // fields.
            String[] lines = response.split("\n", -1);
            return new Echo(lines[0], lines[1], lines[2]);
        }
    }

    @ApiConfig(url = "/echo", method = "POST")
    static class PostRequest extends EchoRequest<String> {
        @ApiIgnore
        String secret = "hidden";
        String name = "bob";
        Integer age = 7;
        @ApiValue("zh")
        String lang;
        @ApiValue("3")
        int count;
        @ApiValue("5")
        Long limit;
        String empty;

        @Override
        protected String body(Map<String, Object> dataMap) {
            return dataMap.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        }
    }

    @Test
    void executePostsFieldsAndParsesAnswer() {
        Echo echo = new PostRequest().execute(null);
        assertEquals("POST /echo", echo.request());
        // Expected: `secret` is left out by @ApiIgnore and the null `empty` is left out. The null
        // `lang` and `limit` take their @ApiValue, but the primitive `count` stays 0.
        assertEquals("{AGE=7, COUNT=0, LANG=ZH, LIMIT=5, NAME=BOB}", echo.fields());
    }

    /**
     * No method is given; the echo shows the request arriving as GET.
     */
    @ApiConfig(url = "/echo")
    static class GetRequest extends EchoRequest<String> {
        String city = "Paris";
        Integer page = 2;
        String skip = "x";

        @Override
        protected void init(String token, Map<String, Object> dataMap) {
            // The token passed to `execute` is sent as the X-Token header.
            headers.put("X-Token", token);
        }

        @Override
        protected Tuple2<Boolean, String> nameFilter(String name, Object value) {
            // A true first element drops the field ("skip" is absent from the expected URL); every
            // kept name gets the prefix q_.
            return Tuple2.apply(name.equals("skip"), "q_" + name);
        }

        @Override
        protected Tuple2<Boolean, Object> valueFilter(String name, Object value) {
            // False keeps the field, with its value lowercased: Paris becomes paris.
            return Tuple2.apply(false, value.toString().toLowerCase());
        }

        @Override
        protected String url(Map<String, Object> dataMap) {
            // Sorting the query parameters keeps the expected URL stable.
            return super.url(dataMap) + "?" + new TreeMap<>(dataMap).entrySet().stream()
                    .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        }
    }

    @ApiConfig(url = "/fail", method = "POST")
    static class FailRequest extends PostRequest {
    }

    static class NoConfigRequest extends EchoRequest<String> {
    }

    @Test
    void getWithFiltersHeadersAndFailures() {
        Echo echo = new GetRequest().execute("t-1");
        assertEquals("GET /echo?q_city=paris&q_page=2", echo.request());
        assertEquals("t-1", echo.token());
        assertEquals("", echo.fields());
        // The constructor itself throws when @ApiConfig is missing.
        assertTrue(assertThrows(PRException.class, NoConfigRequest::new).getMessage().contains("ApiConfig"));
        assertThrows(PRException.class, () -> new FailRequest().execute(null));
    }
}
