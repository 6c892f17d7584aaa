package shz.core.api;

/**
 * 由{@link ApiConfig}得到的请求配置
 */
public class ApiRequestConfig {
    public String url;
    public String method;
    public String proxyHost;
    public String proxyPort;
    public String connectTimeoutMills;
    public String readTimeoutMills;
}
