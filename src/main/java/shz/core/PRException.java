package shz.core;

import shz.core.msg.FailureMsg;

/**
 * 运行时异常
 */
public class PRException extends RuntimeException {
    private static final long serialVersionUID = -2718233645370713187L;

    protected PRException(String message) {
        super(message);
    }

    protected PRException(Throwable cause) {
        super(cause);
    }

    public static PRException of(Throwable t) {
        return t instanceof PRException ? (PRException) t : new PRException(t);
    }

    public static PRException of(FailureMsg msg) {
        return new PRException(msg.msg());
    }
}
