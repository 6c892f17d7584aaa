package shz.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * HTTP请求
 */
public final class HttpHelp {
    private HttpHelp() {
        throw new IllegalStateException();
    }

    /**
     * 发起请求，返回响应流，状态码不小于400时抛出异常
     */
    public static InputStream requestIs(String url, Supplier<SSLContext> sslContext, Map<String, String> headers,
                                        String method, byte[] body, String proxyHost, int proxyPort,
                                        int connectTimeoutMills, int readTimeoutMills) throws IOException {
        URL u = URI.create(url).toURL();
        HttpURLConnection conn = (HttpURLConnection) (NullHelp.nonBlank(proxyHost) && proxyPort > 0
                ? u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)))
                : u.openConnection());
        SSLContext context;
        if (conn instanceof HttpsURLConnection && sslContext != null && (context = sslContext.get()) != null)
            ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
        if (headers != null) headers.forEach(conn::setRequestProperty);
        conn.setRequestMethod(method);
        conn.setConnectTimeout(connectTimeoutMills);
        conn.setReadTimeout(readTimeoutMills);
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body);
            }
        }
        return conn.getInputStream();
    }
}
