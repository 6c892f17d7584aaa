package shz.core.enums;

/**
 * 简易枚举(键值相同)
 *
 * @see #getValue()
 */
public interface SimpleEnum extends NameCodeEnum<String> {

    /**
     * 获取值<br>
     *
     * @return 默认相同于 {@link #getCode()}
     * @see #getCode()
     */
    @Override
    default String getValue() {
        // The value is the code, so getByValue and getByCode find the same constants.
        return getCode();
    }

}
