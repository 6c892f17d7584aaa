package shz.core.enums;

/**
 * 以名称为code的枚举
 */
public interface NameCodeEnum<V> extends IEnum<String, V> {
    @Override
    default String getCode() {
        return name();
    }
}
