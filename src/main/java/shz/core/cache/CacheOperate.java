package shz.core.cache;

/**
 * 缓存操作
 */
public enum CacheOperate {
    GET,
    PUT,
    DELETE,
}
