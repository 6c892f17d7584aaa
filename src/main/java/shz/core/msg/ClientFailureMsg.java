package shz.core.msg;

import shz.core.PRException;

/**
 * 客户端失败信息，code 400
 */
public final class ClientFailureMsg implements FailureMsg {
    private final String msg;

    private ClientFailureMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int code() {
        return 400;
    }

    @Override
    public String msg() {
        return msg;
    }

    public static ClientFailureMsg fail(String format, Object... args) {
        return new ClientFailureMsg(String.format(format, args));
    }

    /**
     * 条件成立时抛出{@link PRException}
     */
    public static void requireNon(boolean condition, String format, Object... args) {
        if (condition) throw PRException.of(fail(format, args));
    }
}
