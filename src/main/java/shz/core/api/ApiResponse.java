package shz.core.api;

/**
 * API响应
 */
public interface ApiResponse {
}
