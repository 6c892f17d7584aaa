package shz.core.model;

import java.io.Serializable;

import shz.core.msg.FailureMsg;

/**
 * 响应
 */
public class Response<T> implements Serializable {
    private static final long serialVersionUID = 4529613740612245370L;

    private final int code;
    private final String msg;
    private final T payload;

    protected Response(int code, String msg, T payload) {
        this.code = code;
        this.msg = msg;
        this.payload = payload;
    }

    public static <T> Response<T> ok(T payload) {
        return new Response<>(200, "ok", payload);
    }

    public static <T> Response<T> fail(FailureMsg failure, T payload) {
        return new Response<>(failure.code(), failure.msg(), payload);
    }

    public static <T> Response<T> fail(FailureMsg failure) {
        return fail(failure, null);
    }

    /**
     * 沿用给定响应的code与msg，替换载荷
     */
    public static <T> Response<T> of(Response<?> response, T payload) {
        return new Response<>(response.code, response.msg, payload);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getPayload() {
        return payload;
    }
}
