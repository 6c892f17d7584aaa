package shz.core.cl;

import java.util.Map;

/**
 * 类加载工具
 */
public final class ClassLoaderHelp {
    private ClassLoaderHelp() {
        throw new IllegalStateException();
    }

    private static final Map<String, Class<?>> PRIMITIVES = Map.of(
            "boolean", boolean.class, "byte", byte.class, "char", char.class,
            "short", short.class, "int", int.class, "long", long.class,
            "float", float.class, "double", double.class, "void", void.class);

    /**
     * 当前线程的类加载器，没有时为本类的类加载器
     */
    public static ClassLoader get() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl == null ? ClassLoaderHelp.class.getClassLoader() : cl;
    }

    public static Class<?> load(String name) {
        return load(name, false, get());
    }

    /**
     * 加载类，基本类型名返回其类型，无法加载时返回null
     */
    public static Class<?> load(String name, boolean initialize, ClassLoader cl) {
        if (name == null) return null;
        Class<?> cls = PRIMITIVES.get(name);
        if (cls != null) return cls;
        try {
            return Class.forName(name, initialize, cl);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
