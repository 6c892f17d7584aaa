package shz.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import shz.core.constant.NullConstant;

/**
 * Static helpers that cache reflective lookups per class, with the members made accessible, and
 * filter them per call.
 */
public final class AccessibleCacheHelp {

	/**
	 * Throwing here also blocks instantiation through reflection.
	 */
	private AccessibleCacheHelp() {
		throw new IllegalStateException();
	}

	// ========================================[ 泛型参数缓存 ]========================================

	private static final Map<Class<?>, Map<Class<?>, Map<String, Class<?>>>> PARAMETERIZED_TYPE_CACHE = new ConcurrentHashMap<>(128);

	/**
	 * 获取泛型类型参数
	 *
	 * @param cls                   原始类
	 * @param superOrInterface      父类或父接口
	 * @param typeParamName         类型参数名
	 * @return 泛型类型参数
	 */
	public static <T> Class<T> getParameterizedType(Class<?> cls, Class<?> superOrInterface, String typeParamName) {
		// Results are cached per class, supertype and type parameter name. If the lookup yields
		// null, computeIfAbsent stores nothing, so that lookup repeats on every call.
		Map<Class<?>, Map<String, Class<?>>> typeParamNameMap = PARAMETERIZED_TYPE_CACHE.computeIfAbsent(cls, k -> new ConcurrentHashMap<>(128));
		Map<String, Class<?>> clsMap = typeParamNameMap.computeIfAbsent(superOrInterface, k -> new ConcurrentHashMap<>(128));
		return (Class<T>) clsMap.computeIfAbsent(typeParamName, k -> AccessibleHelp.getParameterizedType0(cls, superOrInterface, typeParamName));
	}

	// ========================================[ 类型标识缓存 ]========================================

	private static final Map<Class<?>, String> IDENTIFY_CACHE = new ConcurrentHashMap<>(128);

	/**
	 * 获取类型的标识
	 *
	 * @param cls 类
	 * @return 标识
	 */
	public static String identify(Class<?> cls) {
		// A null identity is not stored, so it is recomputed on each call.
		return IDENTIFY_CACHE.computeIfAbsent(cls, k -> AccessibleHelp.identify(cls));
	}

	// ========================================[ 属性缓存 ]========================================

	private static final Map<Class<?>, List<Field>> FIELD_CACHE = new ConcurrentHashMap<>(128);

	/**
	 * 获取类内（包括父类）属性列表
	 *
	 * @param cls		类
	 * @param predicate	过滤条件
	 * @param limit		最大限制
	 * @return 类内（包括父类）属性列表
	 */
	public static List<Field> fields(Class<?> cls, Predicate<Field> predicate, int limit) {
		if (null == cls) {
			return Collections.emptyList();
		}

		// The hierarchy walk runs once per class. Later calls reuse the same cached list and apply
		// only the predicate and limit.
		List<Field> result = FIELD_CACHE.computeIfAbsent(cls, k -> {
			List<Field> fields = new LinkedList<>();
			Class<?> cur = cls;
			// Walks from the class up through its superclasses, so subclass members come first and
			// a limit of 1 picks the nearest declaration. Members of Object are never included.
			// Interfaces and primitives stop after their own members because their superclass is
			// null.
			do {
				Arrays.stream(cur.getDeclaredFields()).map(AccessibleHelp::accessible).forEach(fields::add);
				cur = cur.getSuperclass();
			} while (null != cur && cur != Object.class);

			// Copies into an ArrayList so later get and subList calls are indexed. An empty result
			// becomes the shared empty list, which collect returns early on.
			return fields.isEmpty() ? Collections.emptyList() : new ArrayList<>(fields);
		});

		return collect(result, predicate, limit);
	}

	/**
	 * Applies the predicate and limit to a cached list without changing it.
	 */
	private static <T> List<T> collect(List<T> list, Predicate<T> predicate, int limit) {
		if (list.isEmpty()) {
			return Collections.emptyList();
		}

		if (null == predicate) {
			// With no predicate and no effective limit, the cached list itself is handed out and
			// shared by every caller, so callers must not modify it.
			return limit > 0 && limit < list.size() ? new ArrayList<>(list.subList(0, limit)) : list;
		}

		Stream<T> stream = list.stream().filter(predicate);
		// A limit of zero or below means no cap.
		if (limit > 0) {
			return ToList.explicitCollect(stream.limit(limit), limit);
		}
		return ToList.collectArray(stream);
	}

	/**
	 * 获取类内（包括父类）属性列表
	 *
	 * @param cls       类
	 * @param predicate 过滤条件
	 * @return 类内（包括父类）属性列表
	 */
	public static List<Field> fields(Class<?> cls, Predicate<Field> predicate) {
		return fields(cls, predicate, 0);
	}

	/**
	 * 获取类内（包括父类）所有属性列表
	 *
	 * @param cls 类
	 * @return 类内（包括父类）所有属性列表
	 */
	public static List<Field> fields(Class<?> cls) {
		return fields(cls, null, 0);
	}

	/**
	 * 获取类内（包括父类）属性名列表
	 *
	 * @param cls		类
	 * @param predicate	过滤条件
	 * @param limit		最大限制
	 * @return 类内（包括父类）属性名列表
	 */
	public static List<String> fieldNames(Class<?> cls, Predicate<String> predicate, int limit) {
		// Names come from the full field list before filtering, so a shadowed name can appear more
		// than once.
		List<Field> fields = fields(cls);
		if (fields.isEmpty()) {
			return Collections.emptyList();
		}

		Stream<String> stream = fields.stream().map(Field::getName);
		if (null != predicate) {
			stream = stream.filter(predicate);
		}

		if (limit > 0) {
			return ToList.explicitCollect(stream.limit(limit), limit);
		}
		return ToList.collectArray(stream);
	}

	/**
	 * 获取类内（包括父类）属性名列表
	 *
	 * @param cls       类
	 * @param predicate 过滤条件
	 * @return 类内（包括父类）属性名列表
	 */
	public static List<String> fieldNames(Class<?> cls, Predicate<String> predicate) {
		return fieldNames(cls, predicate, 0);
	}

	/**
	 * 获取类内（包括父类）所有属性名列表
	 *
	 * @param cls 类
	 * @return 类内（包括父类）所有属性名列表
	 */
	public static List<String> fieldNames(Class<?> cls) {
		return fieldNames(cls, null, 0);
	}

	// ========================================[ 构造器缓存 ]========================================

	private static final Map<Class<?>, List<Constructor<?>>> CONSTRUCTOR_CACHE = new ConcurrentHashMap<>(128);

	/**
	 * 获取类内（包括父类）构造器列表
	 *
	 * @param cls		类
	 * @param predicate	过滤条件
	 * @param limit		最大限制
	 * @return 类构造器列表
	 */
	public static List<Constructor<?>> constructors(Class<?> cls, Predicate<Constructor<?>> predicate, int limit) {
		if (null == cls) {
			return Collections.emptyList();
		}

		// Superclass constructors are gathered too. Calling one of those builds an instance of the
		// parent type, not of cls.
		List<Constructor<?>> result = CONSTRUCTOR_CACHE.computeIfAbsent(cls, k -> {
			List<Constructor<?>> constructors = new LinkedList<>();
			Class<?> cur = cls;
			do {
				Arrays.stream(cur.getDeclaredConstructors()).map(AccessibleHelp::accessible).forEach(constructors::add);
				cur = cur.getSuperclass();
			} while (null != cur && cur != Object.class);

			return constructors.isEmpty() ? Collections.emptyList() : new ArrayList<>(constructors);
		});

		return collect(result, predicate, limit);
	}

	/**
	 * 获取类内（包括父类）构造器列表
	 *
	 * @param cls       类
	 * @param predicate 过滤器
	 * @return 类内（包括父类）构造器列表
	 */
	public static List<Constructor<?>> constructors(Class<?> cls, Predicate<Constructor<?>> predicate) {
		return constructors(cls, predicate, 0);
	}

	/**
	 * 获取类内（包括父类）所有构造器列表
	 *
	 * @param cls 类
	 * @return 类内（包括父类）所有构造器列表
	 */
	public static List<Constructor<?>> constructors(Class<?> cls) {
		return constructors(cls, null, 0);
	}

	// ========================================[ 方法缓存 ]========================================

	private static final Map<Class<?>, List<Method>> METHOD_CACHE = new ConcurrentHashMap<>(128);

	/**
	 * 获取类内（包括父类）方法列表
	 *
	 * @param cls		类
	 * @param predicate	过滤条件
	 * @param limit		最大限制
	 * @return 类内（包括父类）方法列表
	 */
	public static List<Method> methods(Class<?> cls, Predicate<Method> predicate, int limit) {
		if (null == cls) {
			return Collections.emptyList();
		}

		List<Method> result = METHOD_CACHE.computeIfAbsent(cls, k -> {
			List<Method> methods = new LinkedList<>();
			Class<?> cur = cls;
			do {
				Arrays.stream(cur.getDeclaredMethods()).map(AccessibleHelp::accessible).forEach(methods::add);
				cur = cur.getSuperclass();
			} while (null != cur && cur != Object.class);

			return methods.isEmpty() ? Collections.emptyList() : new ArrayList<>(methods);
		});

		return collect(result, predicate, limit);
	}

	/**
	 * 获取类内（包括父类）方法列表
	 *
	 * @param cls       类
	 * @param predicate 过滤条件
	 * @return 类内（包括父类）方法列表
	 */
	public static List<Method> methods(Class<?> cls, Predicate<Method> predicate) {
		return methods(cls, predicate, 0);
	}

	/**
	 * 获取类内（包括父类）所有方法列表
	 *
	 * @param cls 类
	 * @return 类内（包括父类）所有方法列表
	 */
	public static List<Method> methods(Class<?> cls) {
		return methods(cls, null, 0);
	}

	// ========================================[ 属性操作 ]========================================

	/**
	 * 获取属性值
	 *
	 * @param obj		对象
	 * @param predicate	属性过滤条件
	 * @return 属性值
	 */
	public static <T> T getField(Object obj, Predicate<Field> predicate) {
		List<Field> fields;
		// Takes the first match in subclass-first order, so a field redeclared in a subclass wins
		// over the parent's field of the same name.
		if (null == obj || (fields = fields(obj.getClass(), predicate, 1)).isEmpty()) {
			return null;
		}

		return AccessibleHelp.getField(fields.get(0), obj);
	}

	/**
	 * 设置属性值
	 *
	 * @param obj		对象
	 * @param predicate	属性过滤条件
	 * @param value		属性值
	 * @return true:操作成功
	 */
	public static boolean setField(Object obj, Predicate<Field> predicate, Object value) {
		List<Field> fields;
		if (null == obj || (fields = fields(obj.getClass(), predicate, 1)).isEmpty()) {
			return false;
		}

		return AccessibleHelp.setField(fields.get(0), obj, value);
	}

	/**
	 * 批量设置属性值
	 *
	 * @param obj   目标对象
	 * @param func  属性值获取(入参为目标对象属性,返回值为属性值,返回{@link NullConstant#OBJECT}时跳过该属性注入)
	 */
	public static void setField(Object obj, Function<Field, Object> func) {
		if (null == obj || null == func) {
			return;
		}

		List<Field> fields = fields(obj.getClass());
		if (fields.isEmpty()) {
			return;
		}

		fields.forEach(f -> {
			Object value = func.apply(f);
			// The sentinel is compared by identity. Returning null from func still writes null
			// into the field, and only NullConstant.OBJECT skips it.
			if (value == NullConstant.OBJECT) {
				return;
			}

			AccessibleHelp.setField(f, obj, value);
		});
	}

	/**
	 * 批量设置属性值
	 *
	 * @param obj   目标对象
	 * @param func  属性值获取(入参为目标对象属性名-属性映射及当前属性,返回值为属性值,返回{@link NullConstant#OBJECT}时跳过该属性注入)
	 */
	public static void setField(Object obj, BiFunction<Map<String, Field>, Field, Object> func) {
		if (null == obj || null == func) {
			return;
		}

		List<Field> fields = fields(obj.getClass());
		if (fields.isEmpty()) {
			return;
		}

		// A subclass field can share its name with a parent field, so one name may stand for more
		// than one field in the list.
		Map<String, Field> nameMap = ToMap.explicitCollect(fields.stream(), Field::getName, Function.identity(), fields.size());
		fields.forEach(f -> {
			Object value = func.apply(nameMap, f);
			if (value == NullConstant.OBJECT) {
				return;
			}

			AccessibleHelp.setField(f, obj, value);
		});
	}

	// ========================================[ 方法操作 ]========================================

	/**
	 * 从方法列表中找出对应方法
	 *
	 * @param cls			类
	 * @param methodName	方法名
	 * @return 方法对象
	 */
	public static Method getMethod(Class<?> cls, String methodName) {
		// Matches only methods with no parameters. The first hit in subclass-first order is an
		// override before the parent declaration.
		List<Method> methods = methods(cls, m -> m.getName().equals(methodName) && 0 == m.getParameterCount(), 1);
		return methods.isEmpty() ? null : methods.get(0);
	}

	/**
	 * 从方法列表中找出对应方法
	 *
	 * @param cls				类
	 * @param methodName		方法名
	 * @param ptype				开放参数类型
	 * @return 方法对象
	 */
	public static Method getMethod(Class<?> cls, String methodName, Class<?> ptype) {
		List<Method> methods = methods(cls, m -> {
			if (!m.getName().equals(methodName)) {
				return false;
			}

			Class<?>[] ptypes = m.getParameterTypes();
			// A method matches when its single declared parameter type is ptype or a supertype of
			// it. A primitive parameter does not match its wrapper class.
			return ptypes.length == 1 && ptypes[0].isAssignableFrom(ptype);
		});
		if (methods.isEmpty()) {
			return null;
		}

		if (methods.size() == 1) {
			return methods.get(0);
		}

		// 通过位置检索出适配度最高的方法
		Class<?>[] pa = methods.stream().map(m -> m.getParameterTypes()[0]).toArray(Class[]::new);
		int idx = 0;
		// Keeps the candidate whose parameter type is most specific. It moves to a later candidate
		// only when the current type is a supertype of that one, and it stops early on an exact
		// match. For ptype Integer and candidates Object, Number, Integer, idx goes 0, 1, 2. For
		// Number then Object, idx stays 0 because Number is not a supertype of Object.
		for (int i = 1; i < pa.length && pa[idx] != ptype; i++) {
			if (pa[idx].isAssignableFrom(pa[i])) {
				idx = i;
			}
		}

		return methods.get(idx);
	}

	/**
	 * 从方法列表中找出对应方法
	 *
	 * @param cls				类
	 * @param methodName		方法名
	 * @param ptype1			开放参数类型1
	 * @param ptype2			开放参数类型2
	 * @return 方法对象
	 */
	public static Method getMethod(Class<?> cls, String methodName, Class<?> ptype1, Class<?> ptype2) {
		List<Method> methods = methods(cls, m -> {
			if (!m.getName().equals(methodName)) {
				return false;
			}

			Class<?>[] ptypes = m.getParameterTypes();
			// Both declared parameter types must be the given types or supertypes of them,
			// position by position.
			return ptypes.length == 2 && ptypes[0].isAssignableFrom(ptype1) && ptypes[1].isAssignableFrom(ptype2);
		});
		if (methods.isEmpty()) {
			return null;
		}

		if (methods.size() == 1) {
			return methods.get(0);
		}

		// 通过位置检索出适配度最高的方法
		Class<?>[][] psa = methods.stream().map(Method::getParameterTypes).toArray(Class[][]::new);
		return methods.get(AccessibleHelp.match(psa, ptype1, ptype2));
	}

	/**
	 * 从方法列表中找出对应方法
	 *
	 * @param cls			类
	 * @param methodName	方法名
	 * @param ptypes		开放参数类型
	 * @return 方法对象
	 */
	public static Method getMethod(Class<?> cls, String methodName, Class<?>...ptypes) {
		List<Method> methods = methods(cls, m -> {
			if (!m.getName().equals(methodName)) {
				return false;
			}

			Class<?>[] pTypes = m.getParameterTypes();
			if (pTypes.length != ptypes.length) {
				return false;
			}

			for (int i = 0; i < pTypes.length; i++) {
				// Each declared parameter type must accept the given type at the same position,
				// and the counts must be equal.
				if (!pTypes[i].isAssignableFrom(ptypes[i])) {
					return false;
				}
			}

			return true;
		});
		if (methods.isEmpty()) {
			return null;
		}

		if (methods.size() == 1) {
			return methods.get(0);
		}

		// 通过位置检索出适配度最高的方法
		Class<?>[][] psa = methods.stream().map(Method::getParameterTypes).toArray(Class[][]::new);
		return methods.get(AccessibleHelp.match(psa, ptypes));
	}

	/**
	 * 调用对象方法
	 *
	 * @param obj		对象
	 * @param methodName	方法名
	 * @return 方法执行结果
	 */
	public static <T> T invoke(Object obj, String methodName) {
		if (null == obj) {
			return null;
		}

		return AccessibleHelp.invoke(getMethod(obj.getClass(), methodName), obj);
	}

	/**
	 * 调用对象方法
	 *
	 * @param obj		对象
	 * @param methodName	方法名
	 * @param ptype			参数类型
	 * @param arg			参数
	 * @return 方法执行结果
	 */
	public static <T> T invoke(Object obj, String methodName, Class<?> ptype, Object arg) {
		if (null == obj) {
			return null;
		}

		return AccessibleHelp.invoke(getMethod(obj.getClass(), methodName, ptype), obj, arg);
	}

	/**
	 * 调用对象方法
	 *
	 * @param obj		对象
	 * @param methodName	方法名
	 * @param ptypes		参数类型
	 * @param args			参数
	 * @return 方法执行结果
	 */
	public static <T> T invoke(Object obj, String methodName, Class<?>[] ptypes, Object[] args) {
		if (null == obj) {
			return null;
		}

		return AccessibleHelp.invoke(getMethod(obj.getClass(), methodName, ptypes), obj, args);
	}
}
