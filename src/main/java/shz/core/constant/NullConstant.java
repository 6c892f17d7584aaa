package shz.core.constant;

/**
 * 空值哨兵
 */
public final class NullConstant {
    private NullConstant() {
        // Throwing also blocks instances created through reflection.
        throw new IllegalStateException();
    }

    /**
     * 表示不操作该成员
     */
    public static final Object OBJECT = new Object();
    /**
     * 空类型的标识
     */
    public static final String STRING = "null";
}
