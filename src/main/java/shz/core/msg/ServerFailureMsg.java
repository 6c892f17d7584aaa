package shz.core.msg;

import shz.core.NullHelp;
import shz.core.PRException;

/**
 * 服务端失败信息，code 500
 */
public final class ServerFailureMsg implements FailureMsg {
    private final String msg;

    private ServerFailureMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int code() {
        return 500;
    }

    @Override
    public String msg() {
        return msg;
    }

    public static ServerFailureMsg fail(String format, Object... args) {
        return new ServerFailureMsg(String.format(format, args));
    }

    /**
     * 条件成立时抛出{@link PRException}
     */
    public static void requireNon(boolean condition, String format, Object... args) {
        if (condition) throw PRException.of(fail(format, args));
    }

    /**
     * 值为空白时抛出{@link PRException}
     */
    public static void requireNonBlank(String value, String format, Object... args) {
        requireNon(NullHelp.isBlank(value), format, args);
    }
}
