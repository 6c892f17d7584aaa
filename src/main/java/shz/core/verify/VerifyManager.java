package shz.core.verify;

/**
 * 验证码的生成与校验
 */
public interface VerifyManager<T extends Verifiable> {
    boolean generate(T verifiable);

    VerifyResult verify(T verifiable);
}
