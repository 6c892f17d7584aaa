import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import shz.core.api.AbstractApiRequest;
import shz.core.api.ApiConfig;
import shz.core.api.ApiIgnore;
import shz.core.api.ApiResponse;
import shz.core.api.ApiValue;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 示例：由注解类构建的API请求，发往本机启动的HTTP服务
 */
public class ApiExample {
    public record Greeting(String fields, String text) implements ApiResponse {
    }

    @ApiConfig(url = "/greet", method = "POST")
    public static class GreetRequest extends AbstractApiRequest<Void, Greeting> {
        @ApiIgnore
        private final String host;
        private final String name = "Alice";
        private final int times = 2;
        @ApiValue("zh")
        private String lang;

        GreetRequest(String host) {
            this.host = host;
        }

        @Override
        protected String url(Map<String, Object> dataMap) {
            return host + config.url;
        }

        @Override
        protected String body(Map<String, Object> dataMap) {
            return new TreeMap<>(dataMap).entrySet().stream()
                    .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        }

        @Override
        protected Greeting analysis(String response) {
            String[] lines = response.split("\n");
            return new Greeting(lines[0], lines[1]);
        }
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/greet", exchange -> {
            Map<String, String> form = new TreeMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv[1]);
            }
            String hello = ("Hello, " + form.get("name") + "! ").repeat(Integer.parseInt(form.get("times")));
            byte[] answer = ("received " + form.keySet() + "\n" + hello + "[" + form.get("lang") + "]").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
        try {
            System.out.println(new GreetRequest("http://127.0.0.1:" + server.getAddress().getPort()).execute(null));
        } finally {
            server.stop(0);
        }
    }
}
