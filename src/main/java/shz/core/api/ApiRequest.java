package shz.core.api;

/**
 * API请求
 */
public interface ApiRequest<D, T extends ApiResponse> {
    T execute(D data);
}
