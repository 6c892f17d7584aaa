package shz.core.verify;

/**
 * 校验结果
 */
public enum VerifyResult {
    /**
     * Reordering these constants changes their ordinal values.
     */
    OK,
    ERROR,
    NOT_EXIST,
}
