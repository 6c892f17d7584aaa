/*
 * Reflection helpers that hold no state and are all static. They classify types (primitive,
 * wrapper, common value type) and resolve generic type arguments through superclass and interface
 * chains. They list declared members from a class up to, but not including, Object, force access,
 * and then read, write, construct or invoke, mostly turning failures into null or false. They scan
 * package directories and jar files on a ClassLoader, either collecting classes up to a limit or
 * feeding them to a counter that draws down a shared budget. They pick the closest-matching
 * overload by parameter types and call methods through MethodHandles.
 */
package shz.core;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAdjuster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import shz.core.cl.ClassLoaderHelp;
import shz.core.constant.ArrayConstant;
import shz.core.constant.NullConstant;
import shz.core.queue.a.IArrayQueue;

/**
 * <h2>反射工具类</h2>
 * 封装反射访问，涉及反射访问，请优先使用当前类<br>
 * <h3>如果要检索成员，那么先获取成员，其次{@linkplain #accessible(Field) 设置访问权限}</h3>
 * {@link AccessibleCacheHelp}内的缓存方法<br>
 * <p>
 * {@link Object#getClass()}：根据对象信息获取类信息<br>
 * <p>
 * <h2>非同源情况：</h2>
 * 如果是非同源调用，那么调用方<b style="color:red;">必须</b>获取到被调用方的{@link ClassLoader}，使用{@link ClassLoaderHelp#load(String, boolean, ClassLoader)}
 *
 * <h2>关于设置访问权限：</h2>
 * {@link Class#getModifiers()} &lt;=&gt; final等类型
 * {@link Field#getModifiers()} &lt;=&gt; final等类型
 * {@link Method#getModifiers()} &lt;=&gt; final等类型
 * {@link Constructor#getModifiers()} &lt;=&gt; final等类型
 *
 * @see Field
 * @see Method
 * @see Constructor
 */
public final class AccessibleHelp {
    /**
     * The constructor throws, so even a reflective newInstance call cannot create an instance of
     * this static-only holder.
     */
    private AccessibleHelp() {
        throw new IllegalStateException();
    }

    /**
     * 是否是8种基本类型之一
     *
     * @param cls 类型
     * @return boolean
     */
    public static boolean isPrimitive(Class<?> cls) {
        // void.class reports isPrimitive as true, so it is excluded to keep the eight value
        // primitives; null gives false.
        return cls != null && cls != void.class && cls.isPrimitive();
    }

    /**
     * 是否是8种基本类型的包装类型之一
     *
     * @param cls 类型
     * @return boolean
     */
    public static boolean isPrimitiveWrap(Class<?> cls) {
        if (cls == null) return false;
        // Identity comparison is enough because the wrapper classes are final; Void.class is
        // deliberately not in the set.
        return cls == Boolean.class
                || cls == Byte.class
                || cls == Character.class
                || cls == Short.class
                || cls == Integer.class
                || cls == Long.class
                || cls == Double.class
                || cls == Float.class;
    }

    /**
     * 是否是常用类型
     *
     * @param cls 类型
     * @return boolean
     */
    public static boolean isCommon(Class<?> cls) {
        if (cls == null || cls == Void.class || cls == void.class) return false;
        // Primitives pass at once; reference types are checked with isAssignableFrom, so subtypes
        // count too, e.g. StringBuilder via CharSequence, BigDecimal via Number, LocalDate via
        // TemporalAccessor and any enum via Enum.
        return cls.isPrimitive()
                || cls == Boolean.class
                || cls == Character.class
                || cls == URI.class
                || cls == URL.class
                || cls == Locale.class
                || cls == Class.class
                || CharSequence.class.isAssignableFrom(cls)
                || Number.class.isAssignableFrom(cls)
                || TemporalAccessor.class.isAssignableFrom(cls)
                || TemporalAdjuster.class.isAssignableFrom(cls)
                || Date.class.isAssignableFrom(cls)
                || Enum.class.isAssignableFrom(cls)
                || Color.class.isAssignableFrom(cls);
    }

    /**
     * 可被转换
     *
     * @param src 源类型
     * @param des 目标类型
     * @return boolean
     */
    public static boolean canCast(Class<?> src, Class<?> des) {
        // A null on either side is never castable; the XOR below rejects a primitive or wrapper
        // paired with any other kind of type.
        if (src == null || des == null) return false;
        //如果都不是基本类型，根据可否赋值
        boolean srcIsP = src.isPrimitive(), srcIsPw = !srcIsP && isPrimitiveWrap(src),
                desIsP = des.isPrimitive(), desIsPw = !desIsP && isPrimitiveWrap(des);
        //一方是基本类型或基本类型的包装类型，一方不是
        if ((srcIsP | srcIsPw) ^ (desIsP | desIsPw)) return false;
        //都不为基本类型或基本类型的包装类型，用父类接口关系判别
        if (!(srcIsP | srcIsPw | desIsP | desIsPw)) return des.isAssignableFrom(src);
        // Here both sides are primitives or wrappers (or void as src), so desName is one of a few
        // fixed names, and each suffix test matches only the same kind, boxed or unboxed.
        // canCast(int.class, Integer.class): case "int", "java.lang.Integer" ends with "ger", so
        // true; canCast(int.class, long.class): "long" ends with neither "ger" nor "nt", so false,
        // and no widening is allowed.
        String desName = des.getTypeName();
        // void.class reaches here as src and matches only a des ending in "d"; Void.class is
        // neither primitive nor wrapper, so it never gets this far.
        return switch (src.getTypeName()) {
            case "java.lang.Boolean", "boolean" -> desName.endsWith("n");
            case "java.lang.Byte", "byte" -> desName.endsWith("te");
            case "java.lang.Character", "char" -> desName.endsWith("ter") || desName.endsWith("ar");
            case "java.lang.Short", "short" -> desName.endsWith("rt");
            case "java.lang.Integer", "int" -> desName.endsWith("ger") || desName.endsWith("nt");
            case "java.lang.Long", "long" -> desName.endsWith("g");
            case "java.lang.Double", "double" -> desName.endsWith("le");
            case "java.lang.Float", "float" -> desName.endsWith("at");
            case "java.lang.Void", "void" -> desName.endsWith("d");
            default -> false;
        };
    }

    /**
     * 获取参数化类型，以获取到泛型类型为例，如：
     * <pre>
     *     <u> {@code getParameterizedType(A.class, B.class, "T")}</u>
     *     class B{
     *         public void set(T t){
     *
     *         }
     *     }
     *     class A extends B1{}
     *     class D extends C implements I{}
     *     interface C extends I{}
     *     &lt;I&gt; I{}
     *     class I2{}
     *     class B&lt;T&gt; extends I2{}
     *     class C2 extends D{}
     *     <u> {@code getParameterizedType(C2.class, B.class, "T")} == I.class</u>
     *     class B1 extends B2&lt;D.class&gt;
     *     class B2&lt;S extends C&gt;
     *     <u> {@code getParameterizedType(A.class, B.class, "T")} == D.class</u>
     * </pre>
     *
     * @param cls             类型
     * @param superOrInterface 父类，接口
     * @param typeParamName   参数化类型别名
     * @param <T>             参数化类型泛型定义，脱离编译器后无用
     * @return Class
     * @see #getTypes(Field)
     * @see #getTypes(Class)
     * @see #getParameterizedType0(Class, Class, String) 具体实现
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getParameterizedType(Class<?> cls, Class<?> superOrInterface, String typeParamName) {
        // The cast to Class<T> is unchecked, and the result is Object.class whenever the argument
        // cannot be resolved.
        return (Class<T>) getParameterizedType0(cls, superOrInterface, typeParamName);
    }

    /**
     * Works in hops. It finds the class that directly extends superOrInterface and reads the type
     * argument at the named position; if that argument is itself a type variable, it retargets to
     * that variable's declaring class and repeats from cls. Example: class B<T>, class X<S>
     * extends B<S>, class Y extends X<Integer>. For (Y, B, "T"), X is found with B<S>, S is
     * declared by X, and the next hop finds Y with X<Integer>, giving Integer. typeParamName must
     * be non-null because equals is called on it.
     */
    static Class<?> getParameterizedType0(Class<?> cls, Class<?> superOrInterface, String typeParamName) {
        Class<?> cur = cls;
        // oneTopChild returns null when cur is not below superOrInterface or is Object, which ends
        // the loop with Object.class.
        while ((cur = oneTopChild(cur, superOrInterface)) != null) {
            int idx = -1;
            // idx is the position of the named variable in the target's declaration; a name the
            // target does not declare yields Object.class.
            TypeVariable<?>[] typeParams = superOrInterface.getTypeParameters();
            for (int i = 0; i < typeParams.length; i++) {
                if (typeParamName.equals(typeParams[i].getName())) {
                    idx = i;
                    break;
                }
            }
            if (idx < 0) return Object.class;
            Type genericSuperType = null;
            // A class may implement several interfaces, so the one whose raw type is the target
            // must be picked; for a class target only the generic superclass can name it.
            if (superOrInterface.isInterface()) {
                for (Type type : cur.getGenericInterfaces()) {
                    if (tryToClass(type) == superOrInterface) {
                        genericSuperType = type;
                        break;
                    }
                }
            } else genericSuperType = cur.getGenericSuperclass();
            // A raw extension such as class A extends B carries no arguments, so there is nothing
            // to read and Object.class is returned.
            if (!(genericSuperType instanceof ParameterizedType)) return Object.class;
            Type[] actualTypeParams = ((ParameterizedType) genericSuperType).getActualTypeArguments();
            // idx is within range because a parameterized supertype has exactly as many actual
            // arguments as the target has type parameters.
            Type actualTypeParam = actualTypeParams[idx];
            Class<?> result;
            //尝试直接取出类型
            if ((result = tryToClass(actualTypeParam)) != null) return result;
            //在父类泛型里找不到，那么类型变化了，需要继续向上级寻找
            if (!(actualTypeParam instanceof TypeVariable)) return Object.class;
            // Restarting from cls means the next hop searches again from the bottom for the class
            // that directly names the variable's declaring class.
            cur = cls;
            TypeVariable<?> v = (TypeVariable<?>) actualTypeParam;
            GenericDeclaration d;
            // A variable declared by a method or constructor cannot be resolved from the class
            // hierarchy, so the result is Object.class.
            if (!((d = v.getGenericDeclaration()) instanceof Class)) return Object.class;
            typeParamName = v.getName();
            // The new target must still be a supertype of cls, or no further hop could find it.
            if (!(superOrInterface = (Class<?>) d).isAssignableFrom(cls)) return Object.class;
        }
        return Object.class;
    }

    /**
     * Returns the class or interface in c's hierarchy whose direct superclass or direct interface
     * is p. For class A extends M, class M extends B, it climbs A to M and returns M because M's
     * superclass is B; null or Object input yields null.
     */
    private static Class<?> oneTopChild(Class<?> c, Class<?> p) {
        if (c == null || c == Object.class) return null;
        Class<?> cur = c;
        //一直向上挖掘到最上级
        while (((c = cur.getSuperclass()) != p) && c != null && p.isAssignableFrom(c)) cur = c;
        // The climb stops at the first superclass that is p itself or no longer below p; only the
        // first case returns here.
        if (c == p) return cur;
        c = null;
        // Otherwise p must be an interface. A direct hit among cur's interfaces returns cur; if
        // not, the first interface extending p becomes the new start, and recursion continues from
        // it. Its getSuperclass is null, so only its super-interfaces are examined.
        for (Class<?> cls : cur.getInterfaces()) {
            if (cls == p) return cur;
            if (c == null && p.isAssignableFrom(cls)) c = cls;
        }
        return oneTopChild(c, p);
    }

    private static Class<?> tryToClass(Type type) {
        // A parameterized type such as List<String> is reduced to its raw class List.
        if (type instanceof ParameterizedType) type = ((ParameterizedType) type).getRawType();
        if (type instanceof Class) return ((Class<?>) type);
        //尝试转单元素数组为类型
        if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            if (componentType instanceof ParameterizedType) componentType = ((ParameterizedType) componentType).getRawType();
            // A zero-length array is created only to obtain the array class, e.g. List<String>[]
            // gives List[].class.
            if (componentType instanceof Class) return Array.newInstance(((Class<?>) componentType), 0).getClass();
        }
        // Type variables, wildcards and arrays of them give null so callers can choose their own
        // fallback.
        return null;
    }

    /**
     * 获取成员变量上的参数化类型
     *
     * @param field 成员
     * @return 成员上的参数化类型
     * @see #getTypes(Class)
     * @see #getParameterizedType(Class, Class, String)
     */
    public static Type[] getTypes(Field field) {
        // A null field, a raw field such as a bare List, or a non-generic field gives the shared
        // empty array; Map<String, Integer> gives [String, Integer].
        if (field == null) return ArrayConstant.EMPTY_TYPE_ARRAY;
        Type genericType = field.getGenericType();
        if (genericType instanceof ParameterizedType) return ((ParameterizedType) genericType).getActualTypeArguments();
        return ArrayConstant.EMPTY_TYPE_ARRAY;
    }

    /**
     * 获取自身实现的参数化类型，仅直接继承或实现类形如：
     * <pre>
     *     class C&lt;T&gt;{}
     *     class D extends C&lt;E&gt;{}
     *     <u> {@code getTypes(D.class) == E.class}</u>
     *     class F&lt;T,S&gt;{}
     *     class G extends F&lt;H,I&gt;{}
     *     <u> {@code getTypes(G.class) == [H.class, I.class]}</u>
     *     class J extends F&lt;T,I&gt;{}
     *     <u> {@code getTypes(J.class) == [T.class, I.class]}</u>
     *     class K&lt;T,S&gt; extends F&lt;T,S&gt;{}
     *     <u> {@code getTypes(K.class) == [T.class, S.class]}</u>
     * </pre>
     * 如要找继承多级的参数化数据类型，请遍历继承链
     *
     * @param cls 类型
     * @return 自身的参数化类型
     * @see #getTypes(Field)
     * @see #getParameterizedType(Class, Class, String)
     */
    public static Type[] getTypes(Class<?> cls) {
        // Only the direct generic superclass is read for a class, so interfaces implemented by a
        // class are ignored here.
        if (cls == null) return ArrayConstant.EMPTY_TYPE_ARRAY;
        Type genericSuperType = null;
        // For an interface, the loop keeps the last type seen but breaks at the first
        // parameterized one; if none is parameterized, the instanceof test below fails and the
        // result is empty.
        if (cls.isInterface()) {
            for (Type type : cls.getGenericInterfaces()) {
                genericSuperType = type;
                if (type instanceof ParameterizedType) break;
            }
        } else genericSuperType = cls.getGenericSuperclass();
        return genericSuperType instanceof ParameterizedType ? ((ParameterizedType) genericSuperType).getActualTypeArguments() : ArrayConstant.EMPTY_TYPE_ARRAY;
    }

    /**
     * 尝试从类型上获取类信息
     *
     * @param type 类型
     * @return Class
     */
    public static Class<?> typeToClass(Type type) {
        // null in gives null out; a plain, parameterized or generic-array type is resolved through
        // tryToClass first.
        if (type == null) return null;
        Class<?> cls;
        if ((cls = tryToClass(type)) != null) return cls;
        if (type instanceof TypeVariable) {
            TypeVariable<?> v = (TypeVariable<?>) type;
            // A variable declared by a method or constructor maps to Object.class.
            if (!(v.getGenericDeclaration() instanceof Class)) return Object.class;
        }
        // Otherwise the type's name string, e.g. a class-level variable "T" or a wildcard, is
        // handed to ClassLoaderHelp.load, which decides the result.
        return ClassLoaderHelp.load(type.getTypeName());
    }

    /**
     * 批量转换
     *
     * @param types   类型数组
     * @param indexes 索引序列
     * @return 类型数组
     * @see #typeToClass(Type)
     */
    public static Class<?>[] typeToClass(Type[] types, int... indexes) {
        // An empty or null types array yields the empty Class array whatever the indexes are.
        if (NullHelp.isEmpty(types)) return ArrayConstant.EMPTY_CLASS_ARRAY;
        // The condition that there are more indexes than types is passed to NullHelp.requireNon
        // before any copying.
        NullHelp.requireNon(types.length < indexes.length);
        // Picks types by position before converting: types [A, B, C] with indexes 2, 0 gives [C,
        // A].
        Type[] result = new Type[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            // Each index is checked against the range 0 to types.length - 1 through
            // NullHelp.requireNon.
            NullHelp.requireNon(indexes[i] < 0 || indexes[i] >= types.length);
            result[i] = types[indexes[i]];
        }
        return Arrays.stream(result).map(AccessibleHelp::typeToClass).toArray(Class<?>[]::new);
    }

    /**
     * 获取类的唯一标识，摒弃泛型，以惯名来标记，形如（假设B继承A）：
     * <pre>
     *     A-shz.core.vo.B1[
     *         A-shz.core.vo.R1&lt;shz.core.vo.B1, java.lang.String, shz.core.vo.B2&gt;1[
     *             A-shz.core.vo.B1_2-shz.core.vo.R1&lt;shz.core.vo.B1_2, java.lang.String, shz.core.vo.B2&gt;1
     *         ]
     *     ]
     * </pre>
     *
     * @param cls 类型
     * @return 类名作为唯一标识
     */
    public static String identify(Class<?> cls) {
        // A null class gives NullConstant.STRING; a class with no type arguments on its direct
        // supertype is identified by its plain name.
        if (cls == null) return NullConstant.STRING;
        Type[] types = getTypes(cls);
        if (types.length == 0) return cls.getName();
        StringBuilder sb = new StringBuilder(cls.getName());
        // One exists set is shared by the whole call, so a class that is already expanded is
        // written only as a depth-tagged name, which stops recursion on cyclic generic
        // hierarchies.
        Set<Class<?>> exists = new HashSet<>();
        Arrays.stream(types)
                .map(AccessibleHelp::typeToClass)
                .filter(Objects::nonNull)
                .forEach(c -> identify0(c, sb, exists, 1));
        return sb.toString();
    }

    /**
     * Appends "-" plus the name plus the depth for a class without type arguments; otherwise it
     * descends into that class's arguments one level deeper. For class D extends C<E>, where E has
     * none, identify(D) gives "pkg.D-pkg.E1".
     */
    private static void identify0(Class<?> cls, StringBuilder sb, Set<Class<?>> exists, int nest) {
        Type[] types = getTypes(cls);
        if (types.length == 0) sb.append("-").append(cls.getName()).append(nest);
        else Arrays.stream(types)
                .map(AccessibleHelp::typeToClass)
                .filter(Objects::nonNull)
                .forEach(c -> {
                    // A class seen before gets the marker at the next depth instead of being
                    // expanded again.
                    if (exists.contains(c)) sb.append("-").append(c.getName()).append(nest + 1);
                    else {
                        exists.add(c);
                        identify0(c, sb, exists, nest + 1);
                    }
                });
    }

    /**
     * 当前类的所有成员，先是自身的成员，再依次是由近到远的父类的成员
     *
     * @param cls       类型
     * @param predicate 测试
     * @param limit     限制
     * @return 成员列表
     */
    public static List<Field> fields(Class<?> cls, Predicate<Field> predicate, int limit) {
        // Declared fields, including private and static ones, are taken level by level, subclass
        // first; order within a level is whatever getDeclaredFields gives. A limit of zero or less
        // means no limit.
        if (cls == null) return Collections.emptyList();
        List<Field> result = new LinkedList<>();
        int size = 0;
        Class<?> cur = cls;
        for (; ; ) {
            for (Field f : cur.getDeclaredFields()) {
                if (predicate == null || predicate.test(f)) {
                    result.add(f);
                    size++;
                    // Returns as soon as the limit is met, without visiting further superclasses.
                    if (limit > 0 && size >= limit) return result;
                }
            }
            cur = cur.getSuperclass();
            // Object's members are never included, and an interface contributes only its own. An
            // empty result is the immutable emptyList, otherwise a mutable LinkedList.
            if (cur == null || cur == Object.class) return result.isEmpty() ? Collections.emptyList() : result;
        }
    }

    /**
     * @see #fields(Class, Predicate, int)
     */
    public static List<Field> fields(Class<?> cls, Predicate<Field> predicate) {
        // A limit of zero means every matching field is returned.
        return fields(cls, predicate, 0);
    }

    /**
     * @see #fields(Class, Predicate, int)
     */
    public static List<Field> fields(Class<?> cls) {
        // No predicate and no limit, so every declared field from cls up to Object is returned.
        return fields(cls, null, 0);
    }

    /**
     * 当前类的所有成员名
     *
     * @see #fields(Class, Predicate, int)
     */
    public static List<String> fieldNames(Class<?> cls, Predicate<String> predicate, int limit) {
        // Every field is fetched first and the predicate then tests names, so the limit counts
        // matching names: limit 2 gives the first two names that pass.
        List<Field> fields = fields(cls);
        if (fields.isEmpty()) return Collections.emptyList();
        Stream<String> stream;
        if (predicate == null) stream = fields.stream().map(Field::getName);
        else stream = fields.stream().map(Field::getName).filter(predicate);
        // With no limit the names go through ToList.collectArray; with a limit they go through
        // ToList.explicitCollect sized to that limit.
        if (limit > 0) return ToList.explicitCollect(stream.limit(limit), limit);
        return ToList.collectArray(stream);
    }

    /**
     * @see #fieldNames(Class, Predicate, int)
     */
    public static List<String> fieldNames(Class<?> cls, Predicate<String> predicate) {
        // Delegates with limit 0, meaning no cap on the number of names.
        return fieldNames(cls, predicate, 0);
    }

    /**
     * @see #fieldNames(Class, Predicate, int)
     */
    public static List<String> fieldNames(Class<?> cls) {
        // Every field name from cls up to, but not including, Object.
        return fieldNames(cls, null, 0);
    }

    /**
     * 当前类的所有构造器
     *
     * @param cls       类型
     * @param predicate 测试
     * @param limit     限制
     * @return 构造器列表
     */
    public static List<Constructor<?>> constructors(Class<?> cls, Predicate<Constructor<?>> predicate, int limit) {
        // Walks superclasses too, so the list also holds constructors declared by superclasses,
        // which build those types rather than cls; limit zero or less means no limit.
        if (cls == null) return Collections.emptyList();
        List<Constructor<?>> result = new LinkedList<>();
        int size = 0;
        Class<?> cur = cls;
        for (; ; ) {
            for (Constructor<?> c : cur.getDeclaredConstructors()) {
                if (predicate == null || predicate.test(c)) {
                    result.add(c);
                    size++;
                    if (limit > 0 && size >= limit) return result;
                }
            }
            cur = cur.getSuperclass();
            if (cur == null || cur == Object.class) return result.isEmpty() ? Collections.emptyList() : result;
        }
    }

    /**
     * @see #constructors(Class, Predicate, int)
     */
    public static List<Constructor<?>> constructors(Class<?> cls, Predicate<Constructor<?>> predicate) {
        // Delegates with limit 0, meaning no cap.
        return constructors(cls, predicate, 0);
    }

    /**
     * @see #constructors(Class, Predicate, int)
     */
    public static List<Constructor<?>> constructors(Class<?> cls) {
        // Every declared constructor of cls and its superclasses below Object.
        return constructors(cls, null, 0);
    }

    /**
     * 当前类的所有方法
     *
     * @param cls       类型
     * @param predicate 测试
     * @param limit     限制
     * @return 方法列表
     */
    public static List<Method> methods(Class<?> cls, Predicate<Method> predicate, int limit) {
        // A method overridden along the chain appears once per declaring level, nearest level
        // first; the getMethod lookups below rely on this nearest-first order.
        if (cls == null) return Collections.emptyList();
        List<Method> result = new LinkedList<>();
        int size = 0;
        Class<?> cur = cls;
        for (; ; ) {
            for (Method m : cur.getDeclaredMethods()) {
                if (predicate == null || predicate.test(m)) {
                    result.add(m);
                    size++;
                    if (limit > 0 && size >= limit) return result;
                }
            }
            cur = cur.getSuperclass();
            if (cur == null || cur == Object.class) return result.isEmpty() ? Collections.emptyList() : result;
        }
    }

    /**
     * @see #methods(Class, Predicate, int)
     */
    public static List<Method> methods(Class<?> cls, Predicate<Method> predicate) {
        // Delegates with limit 0, meaning no cap.
        return methods(cls, predicate, 0);
    }

    /**
     * @see #methods(Class, Predicate, int)
     */
    public static List<Method> methods(Class<?> cls) {
        // Every declared method of cls and its superclasses below Object.
        return methods(cls, null, 0);
    }

    /**
     * 如果被访问类或字段是私有访问权，那么将强制访问
     *
     * @param field 成员
     * @return field
     */
    public static Field accessible(Field field) {
        // The field must be non-null. A field already marked accessible is returned unchanged.
        if (field.isAccessible()) return field;
        // Access is forced for a non-public field, a field of a non-public class, or a final
        // field; setAccessible(true) is what lets Field.set write a non-static final field.
        if ((field.getModifiers() & Modifier.PUBLIC) == 0
                || (field.getDeclaringClass().getModifiers() & Modifier.PUBLIC) == 0
                || (field.getModifiers() & Modifier.FINAL) != 0) field.setAccessible(true);
        return field;
    }

    /**
     * @see #accessible(Field)
     */
    public static <T> Constructor<T> accessible(Constructor<T> constructor) {
        // The same rule as for fields, without the final check, since constructors are not written
        // to.
        if (constructor.isAccessible()) return constructor;
        if ((constructor.getModifiers() & Modifier.PUBLIC) == 0
                || (constructor.getDeclaringClass().getModifiers() & Modifier.PUBLIC) == 0) constructor.setAccessible(true);
        return constructor;
    }

    /**
     * @see #accessible(Field)
     */
    public static Method accessible(Method method) {
        // Forces access for a non-public method or any method declared by a non-public class.
        if (method.isAccessible()) return method;
        if ((method.getModifiers() & Modifier.PUBLIC) == 0
                || (method.getDeclaringClass().getModifiers() & Modifier.PUBLIC) == 0) method.setAccessible(true);
        return method;
    }

    /**
     * 获取值
     *
     * @param field 成员
     * @param obj   实例对象
     * @param <T>   值类型
     * @return 值
     * @see #getField(Object, Predicate)
     */
    @SuppressWarnings("unchecked")
    public static <T> T getField(Field field, Object obj) {
        // A null field gives null.
        if (field == null) return null;
        try {
            // For a static field obj is ignored; a wrong instance or null obj for an instance
            // field throws inside get and is caught, so null means both a null value and a
            // failure.
            return (T) accessible(field).get(obj);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 设置一个对象的成员
     *
     * @param field 成员
     * @param obj   实例对象
     * @param value 成员值
     * @return 成功否
     * @see #setField(Object, Predicate, Object)
     */
    public static boolean setField(Field field, Object obj, Object value) {
        // A null obj gives false even for a static field.
        if (field == null || obj == null) return false;
        try {
            // Failures such as a type mismatch on value, or writing a static final field, are
            // caught and reported as false.
            accessible(field).set(obj, value);
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 获取一个实例，无需参数的实例构造方法
     *
     * @param cls 类型
     * @return 实例
     * @see #newInstance(Class, Object[])
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Class<? extends T> cls) {
        // null gives null.
        if (cls == null) return null;
        // Any List type, even LinkedList.class or an abstract list, yields a new ArrayList;
        // likewise every Set gives a LinkedHashSet and every Map a LinkedHashMap, all
        // insertion-ordered.
        if (List.class.isAssignableFrom(cls)) return (T) new ArrayList<>();
        if (Set.class.isAssignableFrom(cls)) return (T) new LinkedHashSet<>();
        if (Map.class.isAssignableFrom(cls)) return (T) new LinkedHashMap<>();
        // The constructor is looked up through AccessibleCacheHelp, asking for at most one with no
        // parameters.
        List<Constructor<?>> constructors = AccessibleCacheHelp.constructors(cls, c -> c.getParameterCount() == 0, 1);
        if (constructors.isEmpty()) return null;
        try {
            // Constructor exceptions and access failures are caught, and null is returned.
            return (T) accessible(constructors.get(0)).newInstance();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 获取一个实例，根据参数的实例构造方法
     *
     * @param cls 类型
     * @return 实例
     * @see #newInstance(Class, Object[])
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Class<? extends T> cls, Object arg) {
        // A call with exactly one argument binds to this overload rather than the varargs one.
        List<Constructor<?>> constructors = AccessibleCacheHelp.constructors(cls, c -> c.getParameterCount() == 1);
        for (Constructor<?> constructor : constructors) {
            try {
                // One-parameter constructors are tried in list order; a mismatched argument throws
                // IllegalArgumentException, which is caught so the next one is tried; the first
                // that succeeds wins.
                return (T) accessible(constructor).newInstance(arg);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * 获取一个实例，根据参数的实例构造方法
     *
     * @param cls 类型
     * @return 实例
     * @see #newInstance(Class, Object)
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Class<? extends T> cls, Object... args) {
        // Candidates are chosen by parameter count only, so with two constructors of two
        // parameters each is tried until one accepts the argument types.
        List<Constructor<?>> constructors = AccessibleCacheHelp.constructors(cls, c -> c.getParameterCount() == args.length);
        for (Constructor<?> constructor : constructors) {
            try {
                // The args array is spread across the constructor parameters, in order.
                return (T) accessible(constructor).newInstance(args);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * 执行方法
     *
     * @param method 方法
     * @param obj    实例对象
     * @param args   方法参数
     * @return 方法执行结果
     */
    @SuppressWarnings("unchecked")
    public static <T> T invoke(Method method, Object obj, Object... args) {
        // Both method and obj must be non-null, so static methods cannot be called through this
        // overload.
        if (method == null || obj == null) return null;
        try {
            // A void method always yields null after running.
            if (method.getReturnType() == void.class) {
                accessible(method).invoke(obj, args);
                return null;
            } else return (T) accessible(method).invoke(obj, args);
        } catch (InvocationTargetException e) {
            // An exception thrown by the invoked method is rethrown wrapped in PRException; access
            // and argument errors are swallowed and give null.
            throw PRException.of(e.getCause());
        } catch (Exception ignored) {
        }
        return null;
    }

    // ==================== 引用信息 ====================

    /**
     * 获取父类列表，从近到远
     *
     * @param cls 类型
     * @param <T> 父类泛型
     * @return 父类列表
     * @see #getInterfaces(Class)
     * @see #getInnerClasses(Class)
     */
    public static <T> List<Class<? super T>> getSuperClasses(Class<T> cls) {
        // Superclasses in nearest-first order, excluding Object; null, interfaces and direct
        // subclasses of Object give an empty list.
        if (cls == null) return Collections.emptyList();
        List<Class<? super T>> result = new LinkedList<>();
        for (Class<? super T> cur = cls.getSuperclass(); cur != null && cur != Object.class; cur = cur.getSuperclass()) result.add(cur);
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    /**
     * 当前类的所有内部类
     *
     * @param cls 类型
     * @return 内部类列表
     * @see #getSuperClasses(Class)
     * @see #getInterfaces(Class)
     */
    public static List<Class<?>> getInnerClasses(Class<?> cls) {
        if (cls == null) return Collections.emptyList();
        List<Class<?>> result = new LinkedList<>();
        Queue<Class<?>[]> queue = new LinkedList<>();
        // Breadth-first: all classes declared directly in cls come first, then those nested one
        // level deeper, and so on to any depth.
        queue.offer(cls.getDeclaredClasses());
        while (!queue.isEmpty()) {
            for (Class<?> c : queue.poll()) {
                result.add(c);
                queue.offer(c.getDeclaredClasses());
            }
        }
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    /**
     * 获取父接口集合
     *
     * @param cls 类型
     * @return 父接口集合
     * @see #getSuperClasses(Class)
     * @see #getInnerClasses(Class)
     */
    public static Set<Class<?>> getInterfaces(Class<?> cls) {
        if (cls == null) return Collections.emptySet();
        // An interface gives a set of just itself, not its super-interfaces.
        if (cls.isInterface()) return ToSet.asSet(cls);
        Set<Class<?>> result = new LinkedHashSet<>();
        Class<?> cur = cls;
        // Collects the direct interfaces of cls and each superclass below Object, in encounter
        // order; super-interfaces of those interfaces are not added.
        do {
            Class<?>[] interfaces = cur.getInterfaces();
            if (NullHelp.nonEmpty(interfaces)) result.addAll(Arrays.asList(interfaces));
        } while ((cur = cur.getSuperclass()) != null && cur != Object.class);
        return result.isEmpty() ? Collections.emptySet() : result;
    }

    /**
     * 获取该包及其子包列表下的所有类
     *
     * @param cl          ClassLoader
     * @param predicate   类测试
     * @param limit       返回数限制
     * @param packageName 包名
     * @return 所有类对象
     * @see #getChildClasses(ClassLoader, Class, Predicate, int, String)
     */
    public static List<Class<?>> getClasses(ClassLoader cl, Predicate<Class<?>> predicate, int limit, String packageName) {
        // A null package name gives an empty list.
        if (packageName == null) return Collections.emptyList();
        // Package "shz.core" becomes resource path "shz/core"; the empty name gives "".
        String packagePath = packageName.replace('.', '/');
        Enumeration<URL> resources;
        try {
            // getResources can return several URLs for one package, e.g. a classes directory and a
            // jar, and each is scanned.
            resources = cl.getResources(packagePath);
        } catch (IOException ignored) {
            return Collections.emptyList();
        }
        // A trailing dot lets simple class names be appended directly, e.g. "shz.core." + "Foo".
        packageName = "".equals(packageName) ? "" : packageName + ".";
        List<Class<?>> result = new LinkedList<>();
        while (resources.hasMoreElements()) {
            URL url = resources.nextElement();
            String protocol = url.getProtocol();
            if ("file".equals(protocol)) {
                try {
                    // URLDecoder turns '+' into a space, so a literal '+' is escaped to %2B first,
                    // keeping a path such as "c++/classes" intact.
                    getClassesFromFile(cl, predicate, limit, packageName,
                            new File(URLDecoder.decode(url.getFile().replace("+", "%2B"), StandardCharsets.UTF_8.name())), result);
                } catch (UnsupportedEncodingException ignored) {
                }
            } else if ("jar".equals(protocol)) {
                try {
                    // For a jar URL the whole jar is enumerated, and entries outside packagePath
                    // are filtered out in the scan.
                    getClassesFromJarFile(cl, predicate, limit, packageName, ((JarURLConnection) url.openConnection()).getJarFile(), packagePath, result);
                } catch (IOException ignored) {
                }
            }
            // After each resource the shared result size is checked against the limit; zero or
            // less means no limit.
            if (limit > 0 && result.size() >= limit) break;
        }
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    private static void getClassesFromFile(ClassLoader cl, Predicate<Class<?>> predicate, int limit, String packageName, File file, List<Class<?>> result) {
        // Only subdirectories and .class files are listed; a path that is not a directory gives
        // null, which isEmpty treats as nothing to scan.
        File[] files = file.listFiles(f -> f.isDirectory() || f.getName().endsWith(".class"));
        if (NullHelp.isEmpty(files)) return;
        for (File f : files) {
            if (f.isDirectory()) {
                // A subdirectory extends the package prefix, e.g. "shz.core." plus "cl" gives
                // "shz.core.cl.".
                getClassesFromFile(cl, predicate, limit, packageName + f.getName() + ".", f, result);
                // The limit is rechecked after each subdirectory so a full result stops the whole
                // walk.
                if (limit > 0 && result.size() >= limit) return;
            } else {
                try {
                    // 6 is the length of ".class", so "Foo.class" in prefix "shz.core." loads
                    // "shz.core.Foo".
                    Class<?> cls = ClassLoaderHelp.load(packageName + f.getName().substring(0, f.getName().length() - 6), false, cl);
                    if (cls != null && (predicate == null || predicate.test(cls))) {
                        // Only classes that load and pass the predicate count toward the limit.
                        result.add(cls);
                        if (limit > 0 && result.size() >= limit) return;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Scans every entry of the jar and keeps .class entries under packagePath, adding each loaded
     * class that passes the predicate until the limit is met.
     */
    private static void getClassesFromJarFile(ClassLoader cl, Predicate<Class<?>> predicate, int limit, String packageName, JarFile jarFile, String packagePath, List<Class<?>> result) {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            // Some jars store names with a leading '/', which is dropped before prefix matching.
            name = name.charAt(0) == '/' ? name.substring(1) : name;
            // Appending '/' keeps "shz/core" from matching "shz/coreutil/X.class".
            if (!packagePath.isEmpty() && !name.startsWith(packagePath + '/')) continue;
            int last = name.lastIndexOf('/');
            // The package prefix is rebuilt from each entry's own directory: "shz/core/cl/X.class"
            // gives "shz.core.cl.".
            packageName = last != -1 ? name.substring(0, last).replace('/', '.') + '.' : packageName;
            if (name.endsWith(".class") && !entry.isDirectory()) {
                try {
                    // The dotted prefix has the same length as the slashed directory, so the
                    // substring is the simple name: "shz.core.cl." + "X".
                    Class<?> cls = ClassLoaderHelp.load(packageName + name.substring(packageName.length(), name.length() - 6), false, cl);
                    if (cls == null || (predicate != null && !predicate.test(cls))) continue;
                    result.add(cls);
                    if (limit > 0 && result.size() >= limit) return;
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * @see #getClasses(ClassLoader, Predicate, int, String)
     */
    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate, int limit) {
        // The empty package name scans whatever roots the helper's ClassLoader returns for "".
        return getClasses(ClassLoaderHelp.get(), predicate, limit, "");
    }

    /**
     * @see #getClasses(ClassLoader, Predicate, int, String)
     */
    public static List<Class<?>> getClasses(ClassLoader cl, Predicate<Class<?>> predicate, int limit, String... packageNames) {
        List<Class<?>> result = new LinkedList<>();
        // Package names are taken through ToSet.asSet, and null entries are skipped.
        for (String name : ToSet.asSet(packageNames)) {
            if (name == null) continue;
            if (limit <= 0) {
                // With no limit every package's classes are appended.
                List<Class<?>> classes = getClasses(cl, predicate, limit, name);
                if (!classes.isEmpty()) result.addAll(classes);
            } else {
                // Stops once the combined result reaches the limit.
                if (result.size() >= limit) break;
                // Each package gets only the remaining budget: with limit 10 and 4 classes found
                // so far, the next package is scanned with limit 6.
                List<Class<?>> classes = getClasses(cl, predicate, limit - result.size(), name);
                if (!classes.isEmpty()) result.addAll(classes);
            }
        }
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    /**
     * @see #getClasses(ClassLoader, Predicate, int, String...)
     */
    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate, int limit, String... packageNames) {
        return getClasses(ClassLoaderHelp.get(), predicate, limit, packageNames);
    }

    /**
     * Wraps predicate so only concrete classes (neither abstract nor interface) that are
     * assignable to cls reach it; a null predicate accepts every such class.
     */
    private static Predicate<Class<?>> childPredicate(Class<?> cls, Predicate<Class<?>> predicate) {
        return c -> {
            int mod = c.getModifiers();
            if ((mod & Modifier.ABSTRACT) == 0
                    && (mod & Modifier.INTERFACE) == 0
                    && cls.isAssignableFrom(c))
                return predicate == null || predicate.test(c);
            return false;
        };
    }

    /**
     * @see #getChildClasses(ClassLoader, Class, Predicate, int, String)
     */
    public static List<Class<?>> getChildClasses(ClassLoader cl, Class<?> cls, Predicate<Class<?>> predicate, int limit, String packageName) {
        // null cls or package name gives an empty list.
        if (cls == null || packageName == null) return Collections.emptyList();
        return getClasses(cl, childPredicate(cls, predicate), limit, packageName);
    }

    /**
     * @see #getChildClasses(ClassLoader, Class, Predicate, int, String)
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, int limit) {
        // Scans the helper's ClassLoader from the empty package for concrete subclasses of cls.
        return getChildClasses(ClassLoaderHelp.get(), cls, null, limit, "");
    }

    /**
     * @see #getChildClasses(ClassLoader, Class, Predicate, int, String)
     */
    public static List<Class<?>> getChildClasses(ClassLoader cl, Class<?> cls, Predicate<Class<?>> predicate, int limit, String... packageNames) {
        // Both cls and at least one package name are needed.
        if (cls == null || NullHelp.isEmpty(packageNames)) return Collections.emptyList();
        return getClasses(cl, childPredicate(cls, predicate), limit, packageNames);
    }

    /**
     * @see #getChildClasses(ClassLoader, Class, Predicate, int, String)
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> predicate, int limit, String... packageNames) {
        // Uses the ClassLoader given by ClassLoaderHelp.get().
        return getChildClasses(ClassLoaderHelp.get(), cls, predicate, limit, packageNames);
    }

    /**
     * 消费包（可含子包）下的类
     *
     * @param cl          ClassLoader
     * @param counter     消费断言，返回的总数会被count减去
     * @param limit       限制消费数量，仅可通过counter断言消费
     * @param packageName 包名
     * @see #consumerClasses(ClassLoader, Function, int, String...)
     * @see #consumerChildClasses(ClassLoader, Class, Function, int, String)
     */
    public static void consumerClasses(ClassLoader cl, Function<Class<?>, Integer> counter, int limit, String packageName) {
        // A null counter or package name does nothing.
        if (counter == null || packageName == null) return;
        // A limit of zero or less maps to a null count, meaning unlimited; otherwise one
        // AtomicInteger budget is drawn down by counter results.
        consumerClasses0(cl, counter, limit > 0 ? new AtomicInteger(limit) : null, packageName);
    }

    /**
     * Public so that several packages can share one count, as the varargs overload does.
     */
    public static void consumerClasses0(ClassLoader cl, Function<Class<?>, Integer> counter, AtomicInteger count, String packageName) {
        String packagePath = packageName.replace('.', '/');
        Enumeration<URL> resources;
        try {
            resources = cl.getResources(packagePath);
        } catch (IOException ignored) {
            return;
        }
        // A trailing dot lets each simple class name be appended straight to the package prefix.
        packageName = "".equals(packageName) ? "" : packageName + ".";
        while (resources.hasMoreElements()) {
            URL url = resources.nextElement();
            String protocol = url.getProtocol();
            if ("file".equals(protocol)) {
                try {
                    // The '+' to %2B escape keeps literal plus signs through URLDecoder, as in
                    // getClasses.
                    consumerClassesFromFile(cl, counter, count, packageName,
                            new File(URLDecoder.decode(url.getFile().replace("+", "%2B"), StandardCharsets.UTF_8.name())));
                } catch (UnsupportedEncodingException ignored) {
                }
            } else if ("jar".equals(protocol)) {
                try {
                    consumerClassesFromJarFile(cl, counter, count, packageName, ((JarURLConnection) url.openConnection()).getJarFile(), packagePath);
                } catch (IOException ignored) {
                }
            }
            // Stops scanning further resources once the budget is spent.
            if (count != null && count.get() <= 0) break;
        }
    }

    /**
     * Walks the directory like getClassesFromFile, but passes each loaded class to counter instead
     * of collecting it.
     */
    private static void consumerClassesFromFile(ClassLoader cl, Function<Class<?>, Integer> counter, AtomicInteger count, String packageName, File file) {
        File[] files = file.listFiles(f -> f.isDirectory() || f.getName().endsWith(".class"));
        if (NullHelp.isEmpty(files)) return;
        for (File f : files) {
            if (f.isDirectory()) {
                consumerClassesFromFile(cl, counter, count, packageName + f.getName() + ".", f);
                // A subdirectory that spent the budget ends this level too, so the stop propagates
                // upward.
                if (count != null && count.get() <= 0) return;
            } else {
                //消费数累计达到限制时停止
                try {
                    Class<?> cls = ClassLoaderHelp.load(packageName + f.getName().substring(0, f.getName().length() - 6), false, cl);
                    if (cls == null) continue;
                    // counter returns how much budget the class used. With limit 3 and a counter
                    // returning 2 each time, the count goes 3 to 1 (continue), then 1 to -1
                    // (stop).
                    Integer apply = counter.apply(cls);
                    // A null count, a null result or a result of zero or less consumes nothing and
                    // scanning goes on; exceptions thrown by counter are caught like load errors,
                    // and that class is skipped.
                    if (count == null || apply == null || apply <= 0
                            || count.accumulateAndGet(-apply, Integer::sum) > 0) continue;
                    // The budget is spent, so this directory level stops, and callers see count at
                    // zero or below.
                    return;
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Applies the same entry filtering and name building as getClassesFromJarFile, and stops once
     * counter results spend the budget.
     */
    private static void consumerClassesFromJarFile(ClassLoader cl, Function<Class<?>, Integer> counter, AtomicInteger count, String packageName, JarFile jarFile, String packagePath) {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            name = name.charAt(0) == '/' ? name.substring(1) : name;
            if (!packagePath.isEmpty() && !name.startsWith(packagePath + '/')) continue;
            int last = name.lastIndexOf('/');
            packageName = last != -1 ? name.substring(0, last).replace('/', '.') + '.' : packageName;
            // Directory entries and non-class files are skipped before any loading.
            if (!name.endsWith(".class") || entry.isDirectory()) continue;
            try {
                Class<?> cls = ClassLoaderHelp.load(packageName + name.substring(packageName.length(), name.length() - 6), false, cl);
                if (cls == null) continue;
                Integer apply = counter.apply(cls);
                if (count == null || apply == null || apply <= 0
                        || count.accumulateAndGet(-apply, Integer::sum) > 0) continue;
                return;
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 消费所有类，并减去消费尽可能返回量
     *
     * @param counter 消费断言，返回的总数会被count减去
     * @param limit   限制消费数量，仅可通过counter断言消费
     * @see #consumerClasses(ClassLoader, Function, int, String...)
     * @see #consumerChildClasses(Class, Function, int)
     */
    public static void consumerClasses(Function<Class<?>, Integer> counter, int limit) {
        // Scans every root the helper's ClassLoader returns for the empty package name.
        consumerClasses(ClassLoaderHelp.get(), counter, limit, "");
    }

    /**
     * @see #consumerClasses(Function, int)
     */
    public static void consumerClasses(ClassLoader cl, Function<Class<?>, Integer> counter, int limit, String... packageNames) {
        if (counter == null || NullHelp.isEmpty(packageNames)) return;
        // One budget is shared across all the listed packages.
        AtomicInteger count = limit > 0 ? new AtomicInteger(limit) : null;
        // Package names come through ToSet.asSet, and null names are skipped.
        for (String packageName : ToSet.asSet(packageNames)) {
            if (packageName == null) continue;
            consumerClasses0(cl, counter, count, packageName);
            // Once the shared budget is spent, the remaining packages are not scanned.
            if (count != null && count.get() <= 0) break;
        }
    }

    /**
     * @see #consumerClasses(Function, int)
     */
    public static void consumerClasses(Function<Class<?>, Integer> counter, int limit, String... packageNames) {
        // Uses the ClassLoader given by ClassLoaderHelp.get().
        consumerClasses(ClassLoaderHelp.get(), counter, limit, packageNames);
    }

    /**
     * Passes only concrete subclasses of cls (neither abstract nor interface) to counter.
     */
    private static Function<Class<?>, Integer> childCounter(Class<?> cls, Function<Class<?>, Integer> counter) {
        return c -> {
            int mod = c.getModifiers();
            if ((mod & Modifier.ABSTRACT) == 0
                    && (mod & Modifier.INTERFACE) == 0
                    && cls.isAssignableFrom(c))
                return counter.apply(c);
            // A class that is not passed to counter reports null, so it uses none of the budget.
            return null;
        };
    }

    /**
     * 消费包下的子类，含内部类
     *
     * @param cl          ClassLoader
     * @param cls         父类
     * @param counter     消费断言，返回的总数会被count减去
     * @param limit       限制消费数量，仅可通过counter断言消费
     * @param packageName 包名
     * @see #consumerClasses(ClassLoader, Function, int, String)
     */
    public static void consumerChildClasses(ClassLoader cl, Class<?> cls, Function<Class<?>, Integer> counter, int limit, String packageName) {
        if (cls == null || counter == null || packageName == null) return;
        // The single String binds to the one-package consumerClasses overload, not the varargs
        // one.
        consumerClasses(cl, childCounter(cls, counter), limit, packageName);
    }

    /**
     * @see #consumerChildClasses(ClassLoader, Class, Function, int, String)
     */
    public static void consumerChildClasses(Class<?> cls, Function<Class<?>, Integer> counter, int limit) {
        // Scans the helper's ClassLoader from the empty package.
        consumerChildClasses(ClassLoaderHelp.get(), cls, counter, limit, "");
    }

    /**
     * @see #consumerChildClasses(ClassLoader, Class, Function, int, String)
     */
    public static void consumerChildClasses(ClassLoader cl, Class<?> cls, Function<Class<?>, Integer> counter, int limit, String... packageNames) {
        if (cls == null || counter == null || NullHelp.isEmpty(packageNames)) return;
        // The varargs form shares one budget across the listed packages.
        consumerClasses(cl, childCounter(cls, counter), limit, packageNames);
    }

    /**
     * @see #consumerChildClasses(ClassLoader, Class, Function, int, String)
     */
    public static void consumerChildClasses(Class<?> cls, Function<Class<?>, Integer> counter, int limit, String... packageNames) {
        // Uses the ClassLoader given by ClassLoaderHelp.get().
        consumerChildClasses(ClassLoaderHelp.get(), cls, counter, limit, packageNames);
    }

    // ==================== 快捷使用 ====================

    /**
     * 获取满足条件的成员的内容
     *
     * @param obj       实例
     * @param predicate 成员测试
     * @param <T>       值类型
     * @return 值
     */
    public static <T> T getField(Object obj, Predicate<Field> predicate) {
        if (obj == null) return null;
        // The first matching field is taken, nearest class first, so a subclass field shadows a
        // same-named superclass field.
        List<Field> fields = fields(obj.getClass(), predicate, 1);
        return fields.isEmpty() ? null : getField(fields.get(0), obj);
    }

    /**
     * 设置满足条件的成员
     *
     * @param obj       实例
     * @param predicate 成员测试
     * @param value     成员值
     * @return 成功否，成员并不存在返回false
     */
    public static boolean setField(Object obj, Predicate<Field> predicate, Object value) {
        if (obj == null) return false;
        List<Field> fields = fields(obj.getClass(), predicate, 1);
        // False both when no field matches and when the write fails.
        return !fields.isEmpty() && setField(fields.get(0), obj, value);
    }

    /**
     * 设置所有成员的值
     *
     * @param obj  实例
     * @param func 成员测试，返回的值将作为成员值，若值为{@link NullConstant#OBJECT}，表示不操作
     */
    public static void setField(Object obj, Function<Field, Object> func) {
        if (obj == null || func == null) return;
        List<Field> fields = fields(obj.getClass());
        if (fields.isEmpty()) return;
        fields.forEach(f -> {
            Object value = func.apply(f);
            // The sentinel is compared by identity; returning null writes null into the field.
            if (value == NullConstant.OBJECT) return;
            setField(f, obj, value);
        });
    }

    /**
     * 设置所有成员的值，携带所有字段，便于无顺序执行
     *
     * @param obj  实例
     * @param func 成员测试，返回的值将作为成员值，若值为{@link NullConstant#OBJECT}，表示不操作
     */
    public static void setField(Object obj, BiFunction<Map<String, Field>, Field, Object> func) {
        if (obj == null || func == null) return;
        List<Field> fields = fields(obj.getClass());
        if (fields.isEmpty()) return;
        // The name map lets func read other fields by name, whatever the visiting order.
        Map<String, Field> nameMap = ToMap.explicitCollect(fields.stream(), Field::getName, Function.identity(), fields.size());
        fields.forEach(f -> {
            Object value = func.apply(nameMap, f);
            if (value == NullConstant.OBJECT) return;
            setField(f, obj, value);
        });
    }

    /**
     * 获取方法
     *
     * @param cls        类型
     * @param methodName 方法名
     * @return 方法
     * @see #getMethod(Class, String, Class)
     */
    public static Method getMethod(Class<?> cls, String methodName) {
        // Takes the first zero-parameter method with this name, nearest class first, whatever its
        // modifiers.
        List<Method> methods = methods(cls, m -> m.getName().equals(methodName) && m.getParameterCount() == 0, 1);
        return methods.isEmpty() ? null : methods.get(0);
    }

    /**
     * 获取方法，根据参数类
     *
     * @param cls        类型
     * @param methodName 方法名
     * @param ptype      成员值类型
     * @return 方法
     * @see #getMethod(Class, String, Class[])
     */
    public static Method getMethod(Class<?> cls, String methodName, Class<?> ptype) {
        List<Method> methods = methods(cls, m -> {
                    if (!m.getName().equals(methodName)) return false;
                    Class<?>[] ptypes = m.getParameterTypes();
                    // isAssignableFrom accepts the exact type and its subtypes; a primitive
                    // parameter accepts only that same primitive, so an int parameter does not
                    // match Integer.class.
                    return ptypes.length == 1 && ptypes[0].isAssignableFrom(ptype);
                }
                , 0);
        if (methods.isEmpty()) return null;
        if (methods.size() == 1) return methods.get(0);
        // When several overloads accept ptype, the most specific parameter type is chosen.
        Class<?>[] pa = methods.stream().map(m -> m.getParameterTypes()[0]).toArray(Class<?>[]::new);
        int idx = 0;
        // idx moves to any candidate whose parameter type is a subtype of the current one, and
        // stops once the current one equals ptype. For Integer with candidates [Object, Number,
        // Integer], idx goes 0, 1, 2.
        for (int i = 1; i < pa.length && pa[idx] != ptype; i++) if (pa[idx].isAssignableFrom(pa[i])) idx = i;
        return methods.get(idx);
    }

    /**
     * 获取方法
     *
     * @param cls        类型
     * @param methodName 方法名
     * @param ptype1     成员值类型1
     * @param ptype2     成员值类型2
     * @return 方法
     * @see #getMethod(Class, String, Class[])
     */
    public static Method getMethod(Class<?> cls, String methodName, Class<?> ptype1, Class<?> ptype2) {
        List<Method> methods = methods(cls, m -> {
                    if (!m.getName().equals(methodName)) return false;
                    Class<?>[] ptypes = m.getParameterTypes();
                    return ptypes.length == 2
                            && ptypes[0].isAssignableFrom(ptype1)
                            && ptypes[1].isAssignableFrom(ptype2);
                }
                , 0);
        if (methods.isEmpty()) return null;
        if (methods.size() == 1) return methods.get(0);
        Class<?>[][] psa = methods.stream().map(Method::getParameterTypes).toArray(Class<?>[][]::new);
        // Ties among two-parameter overloads are settled by match, which returns an index into
        // methods.
        return methods.get(match(psa, ptype1, ptype2));
    }

    /**
     * Settles overloads by narrowing candidates one parameter position at a time. At each position
     * except the last, exact matches survive; if none is exact, the most specific non-exact type
     * is kept. At the last position the exact match or the most specific type wins. Every
     * candidate must already accept ptypes.
     */
    static int match(Class<?>[][] psa, Class<?>... ptypes) {
        //同名同参数个数的方法集合
        int i, j = 0, k, idx, nmlen, mlen = psa.length;
        // With no parameter types every candidate is the same, so the first is returned.
        if (ptypes.length == 0) return 0;
        // ia holds the indexes of the surviving candidates, starting with all of them.
        IArrayQueue ia = IArrayQueue.of(mlen), nia;
        for (i = 0; i < mlen; i++) ia.offer(i);
        //逐个匹配成员值类型
        for (; j < ptypes.length - 1; j++) {
            //不匹配的方法集合
            nia = IArrayQueue.of(mlen);
            //匹配当前参数过程
            for (k = 0; k < mlen; k++) {
                // Each survivor is polled once; one whose parameter at j equals the wanted type
                // exactly goes back into ia, and the others go into nia.
                if (psa[i = ia.poll()][j] == ptypes[j]) ia.offer(i);
                else nia.offer(i);
            }
            //剩余方法集合
            mlen = ia.size();
            //获得方法
            if (mlen == 1) return ia.poll();
            //若匹配到的个数为0，需排除出一个匹配度最高的
            if (mlen == 0) {
                //上一层次不匹配的方法集合个数
                nmlen = nia.size();
                //选出匹配度最高的
                Class<?> cls = psa[nia.head()][j];
                //先出再进，即跳过匹配度最高的
                nia.offer(nia.poll());
                // The head of nia is rotated to the back and kept as the starting type. Each later
                // candidate is kept only if its type at j is assignable to the current best, which
                // then narrows to it. For query Integer with types Object, Number, Number at j,
                // cls ends as Number.
                for (k = 1; k < nmlen; k++)
                    //从不匹配集合中选出部分（仅它们有机会）匹配
                    if (cls.isAssignableFrom(psa[i = nia.poll()][j])) {
                        nia.offer(i);
                        cls = psa[i][j];
                    }
                // A single remaining candidate is the answer.
                if (nia.size() == 1) return nia.poll();
                //此时nia中是匹配的方法最高邻域，更新ia集合
                while (!nia.isEmpty()) {
                    i = nia.poll();
                    // Only candidates whose type at j equals the narrowest type found return to
                    // ia: in the example, the two Number ones.
                    if (psa[i][j] == cls) ia.offer(i);
                }
                //剩余方法集合
                mlen = ia.size();
                //获得方法
                if (mlen == 1) return ia.poll();
            }
        }
        //以邻近最高成员值类型的方法匹配，不论几个，至多进行ia.size的次循环
        //首次可能第一个就命中了，简化了循环次数
        idx = ia.poll();
        // The last position picks an exact match first, else the most specific type. [Number,
        // Object] versus [Number, String] for (Integer, String) gives the second.
        if (psa[idx][j] == ptypes[j]) return idx;
        while (!ia.isEmpty()) {
            if (psa[i = ia.poll()][j] == ptypes[j]) return i;
            else if (psa[idx][j].isAssignableFrom(psa[i][j])) idx = i;
        }
        //没匹配到就使用最高的吧
        return idx;
    }

    /**
     * 获取方法
     *
     * @param cls        类型
     * @param methodName 方法名
     * @param ptypes     参数类型
     * @return 方法
     * @see #getMethod(Class, String, Class)
     */
    public static Method getMethod(Class<?> cls, String methodName, Class<?>... ptypes) {
        // A candidate must have the same parameter count, and each parameter must accept the type
        // at the same position.
        List<Method> methods = methods(cls, m -> {
                    if (!m.getName().equals(methodName)) return false;
                    Class<?>[] pTypes = m.getParameterTypes();
                    if (pTypes.length != ptypes.length) return false;
                    for (int i = 0; i < pTypes.length; i++)
                        if (!pTypes[i].isAssignableFrom(ptypes[i])) return false;
                    return true;
                }
                , 0);
        if (methods.isEmpty()) return null;
        if (methods.size() == 1) return methods.get(0);
        Class<?>[][] psa = methods.stream().map(Method::getParameterTypes).toArray(Class<?>[][]::new);
        // match picks among several applicable overloads.
        return methods.get(match(psa, ptypes));
    }

    /**
     * 执行无参方法
     *
     * @param obj        实例
     * @param methodName 方法名
     */
    public static <T> T invoke(Object obj, String methodName) {
        if (obj == null) return null;
        // If no such method exists, getMethod gives null, and invoke then returns null.
        return invoke(getMethod(obj.getClass(), methodName), obj);
    }

    /**
     * @see #invoke(Object, String, Class, Class, Object)
     * @see #invoke(Object, String, Class[], Object[])
     */
    public static <T> T invoke(Object obj, String methodName, Class<?> ptype, Object arg) {
        if (obj == null) return null;
        // The method is found by name and one parameter type through the most-specific rule above.
        return invoke(getMethod(obj.getClass(), methodName, ptype), obj, arg);
    }

    /**
     * @see #invoke(Object, String, Class[], Object[])
     */
    public static <T> T invoke(Object obj, String methodName, Class<?>[] ptypes, Object[] args) {
        if (obj == null) return null;
        // ptypes and args must line up by position.
        return invoke(getMethod(obj.getClass(), methodName, ptypes), obj, args);
    }

    /**
     * 调用一个方法，根据方法句柄
     *
     * @param obj         实例，或类
     * @param methodName  方法名
     * @param limit       为{@code "static"}时仅查找静态方法，否则先查找实例方法，无访问权时再查找静态方法
     * @param rtype       方法返回值类型
     * @param <T>         结果类型
     * @return 结果
     * @see #invoke(Object, String)
     */
    @SuppressWarnings("unchecked")
    public static <T> T invoke(Object obj, String methodName, String limit, Class<?> rtype) {
        // null obj gives null; obj may be an instance or a Class for static calls.
        if (obj == null) return null;
        // Lookup happens from this helper class, so access is checked relative to AccessibleHelp,
        // and a null rtype means a void method.
        MethodHandle methodHandle = getMethodHandle(limit, MethodHandles.lookup(), obj, methodName, MethodType.methodType(rtype == null ? void.class : rtype));
        try {
            // Any failure, including an exception from the target, is wrapped and rethrown as
            // PRException instead of returning null.
            if (rtype == null || rtype == void.class) methodHandle.invokeWithArguments();
            else return (T) methodHandle.invokeWithArguments();
            return null;
        } catch (Throwable t) {
            throw PRException.of(t);
        }
    }

    private static MethodHandle getMethodHandle(String limit, MethodHandles.Lookup lookup, Object obj, String name, MethodType type) {
        // When obj is a Class the method is searched on that class; otherwise on the runtime class
        // of obj.
        Class<?> cls = obj instanceof Class ? (Class<?>) obj : obj.getClass();
        try {
            // Exactly "static" limits the search to static methods; any other value, including
            // null or "", tries an instance method first.
            if ("static".equals(limit)) return lookup.findStatic(cls, name, type);
            else {
                try {
                    // The instance handle is bound to obj, so no receiver is passed at call time.
                    return lookup.findVirtual(cls, name, type).bindTo(obj);
                } catch (NoSuchMethodException e) {
                    // A missing method is rethrown at once and is not retried as static.
                    throw PRException.of(e);
                } catch (IllegalAccessException ignored) {
                }
                // findVirtual throws IllegalAccessException both for an inaccessible method and
                // for a static one, so that case falls through to findStatic with the same type.
                return lookup.findStatic(cls, name, type);
            }
        } catch (Throwable t) {
            throw PRException.of(t);
        }
    }

    /**
     * 调用一个方法，根据方法句柄
     *
     * @param obj        实例，或类
     * @param methodName 方法名
     * @param rtype      方法返回值类型
     * @param <T>        结果类型
     * @return 结果
     * @see #invoke(Object, String, String, Class)
     */
    public static <T> T invoke(Object obj, String methodName, Class<?> rtype) {
        // An empty limit means an instance method first, then static.
        return invoke(obj, methodName, "", rtype);
    }

    /**
     * 调用一个方法，根据方法句柄
     *
     * @param obj        实例，或类
     * @param methodName 方法名
     * @param limit      为{@code "static"}时仅查找静态方法，否则先查找实例方法，无访问权时再查找静态方法
     * @param rtype      方法返回值类型
     * @param ptype      参数类型
     * @param <T>        结果类型
     * @return 结果
     * @see #invoke(Object, String, String, Class)
     */
    @SuppressWarnings("unchecked")
    public static <T> T invoke(Object obj, String methodName, String limit, Class<?> rtype, Class<?> ptype, Object arg) {
        if (obj == null) return null;
        // The MethodType must match the target exactly, e.g. a String return with one int
        // parameter; a compatible but different parameter type is not found.
        MethodHandle methodHandle = getMethodHandle(limit, MethodHandles.lookup(), obj, methodName, MethodType.methodType(rtype == null ? void.class : rtype, ptype));
        try {
            if (rtype == null || rtype == void.class) methodHandle.invokeWithArguments(arg);
            else return (T) methodHandle.invokeWithArguments(arg);
            return null;
        } catch (Throwable t) {
            throw PRException.of(t);
        }
    }

    /**
     * 调用一个方法，根据方法句柄
     *
     * @param obj        实例，或类
     * @param methodName 方法名
     * @param rtype      方法返回值类型
     * @param ptype      参数类型
     * @param <T>        结果类型
     * @return 结果
     * @see #invoke(Object, String, String, Class, Class, Object)
     */
    public static <T> T invoke(Object obj, String methodName, Class<?> rtype, Class<?> ptype, Object arg) {
        // A null limit behaves like "": an instance method first, then static.
        return invoke(obj, methodName, null, rtype, ptype, arg);
    }

    /**
     * 调用一个方法，根据方法句柄
     *
     * @param obj        实例，或类
     * @param methodName 方法名
     * @param limit      为{@code "static"}时仅查找静态方法，否则先查找实例方法，无访问权时再查找静态方法
     * @param rtype      方法返回值类型
     * @param ptypes     参数类型
     * @param <T>        结果类型
     * @return 结果
     * @see #invoke(Object, String, String, Class)
     */
    @SuppressWarnings("unchecked")
    public static <T> T invoke(Object obj, String methodName, String limit, Class<?> rtype, Class<?>[] ptypes, Object[] args) {
        if (obj == null) return null;
        // ptypes and args are matched by position; MethodType.methodType copies the parameter
        // types into the handle's signature.
        MethodHandle methodHandle = getMethodHandle(limit, MethodHandles.lookup(), obj, methodName, MethodType.methodType(rtype == null ? void.class : rtype, ptypes));
        try {
            if (rtype == null || rtype == void.class) methodHandle.invokeWithArguments(args);
            else return (T) methodHandle.invokeWithArguments(args);
            return null;
        } catch (Throwable t) {
            throw PRException.of(t);
        }
    }

    /**
     * 调用一个方法，根据方法句柄
     *
     * @param obj        实例，或类
     * @param methodName 方法名
     * @param rtype      方法返回值类型
     * @param ptypes     参数类型
     * @param <T>        结果类型
     * @return 结果
     * @see #invoke(Object, String, String, Class)
     */
    public static <T> T invoke(Object obj, String methodName, Class<?> rtype, Class<?>[] ptypes, Object[] args) {
        // Delegates with a null limit: an instance method is tried first, then a static one.
        return invoke(obj, methodName, null, rtype, ptypes, args);
    }
}
