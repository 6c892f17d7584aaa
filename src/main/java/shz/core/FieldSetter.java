package shz.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * 成员值的转换与复制
 */
public final class FieldSetter {
    private FieldSetter() {
        throw new IllegalStateException();
    }

    /**
     * 字符串转为成员类型：字符串、8种基本类型及其包装类型、枚举（按名称）
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T parse(String value, Class<T> type) {
        if (value == null) return null;
        if (type.isAssignableFrom(String.class)) return (T) value;
        if (type.isEnum()) return (T) Enum.valueOf((Class) type, value);
        return (T) switch (type.getName()) {
            case "boolean", "java.lang.Boolean" -> Boolean.valueOf(value);
            case "byte", "java.lang.Byte" -> Byte.valueOf(value);
            case "char", "java.lang.Character" -> value.charAt(0);
            case "short", "java.lang.Short" -> Short.valueOf(value);
            case "int", "java.lang.Integer" -> Integer.valueOf(value);
            case "long", "java.lang.Long" -> Long.valueOf(value);
            case "float", "java.lang.Float" -> Float.valueOf(value);
            case "double", "java.lang.Double" -> Double.valueOf(value);
            default -> throw new IllegalArgumentException(type.getName());
        };
    }

    /**
     * 将source的成员值复制到target的同名成员
     */
    public static <T> T copy(Object source, T target) {
        for (Field field : AccessibleCacheHelp.fields(source.getClass(), f -> !Modifier.isStatic(f.getModifiers()))) {
            List<Field> fields = AccessibleCacheHelp.fields(target.getClass(),
                    f -> f.getName().equals(field.getName()) && !Modifier.isStatic(f.getModifiers()), 1);
            if (!fields.isEmpty()) AccessibleHelp.setField(fields.get(0), target, AccessibleHelp.getField(field, source));
        }
        return target;
    }
}
