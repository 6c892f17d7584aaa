/*
 * Template for a single HTTP API call. The config comes from the subclass's ApiConfig annotation
 * when the object is built. execute turns the instance's non-ignored fields into a name/value map
 * and lets the subclass adjust it through init. It then builds the url and body and sends them
 * with the headers and config through HttpHelp. The response stream is read as text in charset()
 * and handed to the subclass's analysis. Any exception on the way is rethrown wrapped in
 * PRException.
 */
package shz.core.api;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import shz.core.AccessibleCacheHelp;
import shz.core.AccessibleHelp;
import shz.core.FieldSetter;
import shz.core.Help;
import shz.core.HttpHelp;
import shz.core.IOHelp;
import shz.core.PRException;
import shz.core.ToMap;
import shz.core.msg.ServerFailureMsg;
import shz.core.tuple.Tuple2;

/**
 * ApiRequest 实现
 *
 * @param <D> 调用实体
 * @param <T> 返回实体
 */
public abstract class AbstractApiRequest<D, T extends ApiResponse> implements ApiRequest<D, T> {
    @ApiIgnore
    protected final Class<T> tCls = AccessibleCacheHelp.getParameterizedType(getClass(), AbstractApiRequest.class, "T");
    @ApiIgnore
    protected final ApiRequestConfig config = getConfig();
    @ApiIgnore
    protected final Map<String, String> headers = new HashMap<>();

    protected AbstractApiRequest() { }

    protected ApiRequestConfig getConfig() {
        var cls = getClass();
        var apiConfig = cls.getAnnotation(ApiConfig.class);
        // A request class without ApiConfig fails here, during construction.
        ServerFailureMsg.requireNon(apiConfig == null, "API请求类:%s缺少ApiConfig注解", cls.getTypeName());
        var config = new ApiRequestConfig();
        config.url = apiConfig.url();
        config.method = apiConfig.method();
        config.proxyHost = apiConfig.proxyHost();
        config.proxyPort = apiConfig.proxyPort();
        config.connectTimeoutMills = apiConfig.connectTimeoutMills();
        config.readTimeoutMills = apiConfig.readTimeoutMills();
        return config;
    }
    @Override
    public final T execute(D data) {
        var dataMap = dataMap();
        init(data, dataMap);
        var url = url(dataMap);
        var body = body(dataMap);
        before(url, body);
        try {
            // Proxy port and timeouts are kept as strings and parsed on each call. A non-numeric
            // value throws and ends up wrapped in PRException. A null body is passed as null bytes
            // rather than as an empty array.
            var response = read(HttpHelp.requestIs(
                    url, this::sslContext, headers,
                    config.method, body == null ? null : body.getBytes(charset()),
                    config.proxyHost, Integer.parseInt(config.proxyPort),
                    Integer.parseInt(config.connectTimeoutMills),
                    Integer.parseInt(config.readTimeoutMills)
            ));
            after(url, body, response);
            return analysis(response);
        } catch (Exception e) {
            throw PRException.of(e);
        }
    }

    private Map<String, Object> dataMap() {
        // Excludes fields for which ignoreField is true. By default that covers tCls, config and
        // headers, since they carry ApiIgnore.
        var fields = AccessibleCacheHelp.fields(getClass(), f -> !ignoreField(f));
        if (fields.isEmpty()) return Collections.emptyMap();
        Map<String, Object> dataMap = ToMap.get(fields.size()).build();
        for (var field : fields) {
            var name = field.getName();
            var obj = AccessibleHelp.getField(field, this);
            // A null field falls back to its ApiValue text, run through apiValue and parsed to the
            // field's type.
            if (obj == null) {
                var apiValue = field.getAnnotation(ApiValue.class);
                if (apiValue != null)
                    obj = FieldSetter.parse(apiValue(apiValue.value()), field.getType());
            }
            var key = nameFilter(name, obj);
            // A null tuple, or true in its first slot, skips the field. The second slot of
            // nameFilter can rename the key.
            if (key == null || Help.isTrue(key._1)) continue;
            var value = valueFilter(name, obj);
            if (value == null || Help.isTrue(value._1)) continue;
            dataMap.put(key._2, value._2);
        }
        // An empty result is replaced by an unmodifiable empty map, so init cannot add entries in
        // that case.
        return dataMap.isEmpty() ? Collections.emptyMap() : dataMap;
    }
    protected boolean ignoreField(Field field) { return field.isAnnotationPresent(ApiIgnore.class); }
    protected String apiValue(String value) { return value; }
    protected Tuple2<Boolean, String> nameFilter(String name, Object value) { return Tuple2.apply(false, name); }
    /**
     * By default null values are left out of the map.
     */
    protected Tuple2<Boolean, Object> valueFilter(String name, Object value) { return Tuple2.apply(value == null, value); }

    protected void init(D data, Map<String, Object> dataMap) { }
    protected String url(Map<String, Object> dataMap) { return config.url; }
    protected SSLContext sslContext() { return null; }
    protected String body(Map<String, Object> dataMap) { return null; }
    protected Charset charset() { return StandardCharsets.UTF_8; }

    protected void before(String url, String body) { }
    /**
     * Reads the whole stream into one string using the same charset as the body.
     */
    protected String read(InputStream is) { return IOHelp.read(IOHelp.getBr(is, charset())); }
    protected void after(String url, String body, String response) { }

    protected abstract T analysis(String response);
}
