package shz.core.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 枚举工具
 */
public final class EnumHelp {
    private EnumHelp() {
        throw new IllegalStateException();
    }

    /**
     * 按声明顺序的枚举常量，非枚举类返回空列表
     */
    public static <T> List<T> enumSet(Class<T> cls) {
        T[] constants = cls.getEnumConstants();
        return constants == null ? Collections.emptyList() : Arrays.asList(constants);
    }
}
