package shz.core.msg;

/**
 * 失败信息
 */
public interface FailureMsg {
    int code();

    String msg();

    /**
     * 由异常得到服务端失败信息，文本为异常信息，没有时为异常类名
     */
    static FailureMsg fail(Throwable t) {
        String msg = t.getMessage();
        return ServerFailureMsg.fail("%s", msg == null ? t.getClass().getName() : msg);
    }
}
