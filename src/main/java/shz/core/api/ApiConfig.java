package shz.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * API请求配置
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiConfig {
    String url();

    String method() default "GET";

    String proxyHost() default "";

    String proxyPort() default "0";

    String connectTimeoutMills() default "5000";

    String readTimeoutMills() default "5000";
}
