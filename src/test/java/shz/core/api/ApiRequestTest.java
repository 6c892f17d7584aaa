package shz.core.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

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

class ApiRequestTest {
    static HttpServer server;
    static String host;

    /** 服务端回答：请求方法与地址，X-Token头，以及请求体中各字段按名排序、值转大写 */
    @BeforeAll
    static void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String fields = body.isEmpty() ? "" : Arrays.stream(body.split("&")).map(kv -> kv.split("=", 2))
                    .collect(Collectors.toMap(kv -> kv[0], kv -> kv[1], (a, b) -> b, TreeMap::new)).toString();
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + exchange.getRequestHeaders().getFirst("X-Token") + "\n" + fields.toUpperCase()).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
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

    @ApiConfig(url = "/echo", method = "POST")
    static class PostRequest extends AbstractApiRequest<String, Echo> {
        @ApiIgnore
        String secret = "hidden";
        String name = "bob";
        Integer age = 7;
        @ApiValue("zh")
        String lang;
        String empty;

        @Override
        protected String url(Map<String, Object> dataMap) {
            return host + config.url;
        }

        @Override
        protected String body(Map<String, Object> dataMap) {
            return dataMap.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        }

        @Override
        protected Echo analysis(String response) {
            String[] lines = response.split("\n", -1);
            return new Echo(lines[0], lines[1], lines[2]);
        }
    }

    @Test
    void executePostsFieldsAndParsesAnswer() {
        Echo echo = new PostRequest().execute(null);
        assertEquals("POST /echo", echo.request());
        assertEquals("{AGE=7, LANG=ZH, NAME=BOB}", echo.fields());
    }
}
