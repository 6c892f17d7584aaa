package shz.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.io.TempDirFactory;

import shz.core.constant.NullConstant;
import shz.core.enums.ByteUnit;
import shz.core.queue.p.ConcurrentMaxPQueue;
import shz.core.queue.p.ConcurrentMinPQueue;
import shz.core.queue.p.ConcurrentRBBSTPQueue;

/**
 * Many checks run AccessibleHelp and AccessibleCacheHelp on the same input, so both must give
 * identical results.
 */
class AccessibleHelpTest {
    /**
     * T is bound in two steps: Mid passes its S to T, and Leaf fixes S to String. Each level has
     * exactly one constructor.
     */
    static class Base<T> {
        T base;

        Base() {
        }
    }

    static class Mid<S> extends Base<S> {
        int mid;
    }

    /**
     * The expected field lists follow this declaration order, so reordering these fields breaks
     * them.
     */
    static class Leaf extends Mid<String> {
        String leaf = "leaf";
        Map<String, Integer> map;
        /**
         * A generic array, so typeToClass must give List[] rather than List.
         */
        List<String>[] lists;

        /**
         * Deeper sits one level below Inner and Other, which fixes its place in the inner class
         * list.
         */
        static class Inner {
            static class Deeper {
            }
        }

        static class Other {
        }
    }

    interface Handler<T> {
    }

    interface StringHandler extends Handler<String> {
    }

    static class StringImpl implements StringHandler {
    }

    /**
     * IntHandler reaches Handler only through an abstract superclass, and StringImpl only through
     * a sub-interface. T must resolve along both paths.
     */
    abstract static class AbstractHandler<X> implements Handler<X> {
    }

    static class IntHandler extends AbstractHandler<Integer> {
    }

    @Test
    void typeChecks() {
        assertTrue(AccessibleHelp.isPrimitive(int.class));
        assertFalse(AccessibleHelp.isPrimitive(void.class));
        assertFalse(AccessibleHelp.isPrimitive(Integer.class));
        assertTrue(AccessibleHelp.isPrimitiveWrap(Character.class));
        assertFalse(AccessibleHelp.isPrimitiveWrap(char.class));
        assertTrue(AccessibleHelp.isCommon(String.class) && AccessibleHelp.isCommon(LocalDate.class)
                && AccessibleHelp.isCommon(ByteUnit.class) && AccessibleHelp.isCommon(long.class));
        assertFalse(AccessibleHelp.isCommon(Void.class) || AccessibleHelp.isCommon(List.class) || AccessibleHelp.isCommon(Leaf.class));

        assertTrue(AccessibleHelp.canCast(int.class, Integer.class) && AccessibleHelp.canCast(Character.class, char.class));
        assertFalse(AccessibleHelp.canCast(int.class, long.class), "widening is refused");
        // Boxing is not chained with widening: int does not cast to Object, although Integer
        // would.
        assertFalse(AccessibleHelp.canCast(int.class, Object.class));
        assertTrue(AccessibleHelp.canCast(ArrayList.class, List.class));
        assertFalse(AccessibleHelp.canCast(List.class, ArrayList.class));
    }

    @Test
    void genericTypes() {
        for (Function<Class<?>, Class<?>> f : List.<Function<Class<?>, Class<?>>>of(
                c -> AccessibleHelp.getParameterizedType(c, Base.class, "T"),
                c -> AccessibleCacheHelp.getParameterizedType(c, Base.class, "T"))) {
            assertEquals(String.class, f.apply(Leaf.class));
            // Starting from Mid, the variable is never bound, and the result falls back to Object
            // rather than null.
            assertEquals(Object.class, f.apply(Mid.class), "a variable no subclass binds");
        }
        assertEquals(String.class, AccessibleHelp.getParameterizedType(StringImpl.class, Handler.class, "T"));
        assertEquals(Integer.class, AccessibleHelp.getParameterizedType(IntHandler.class, Handler.class, "T"));
        assertEquals(Integer.class, AccessibleCacheHelp.getParameterizedType(IntHandler.class, Handler.class, "T"));
        assertEquals(Object.class, AccessibleHelp.getParameterizedType(Leaf.class, Base.class, "U"));

        Field map = AccessibleHelp.fields(Leaf.class, f -> f.getName().equals("map"), 1).get(0);
        assertArrayEquals(new Type[]{String.class, Integer.class}, AccessibleHelp.getTypes(map));
        // A field without type arguments gives an empty array, not null.
        assertEquals(0, AccessibleHelp.getTypes(AccessibleHelp.fields(Leaf.class, f -> f.getName().equals("leaf"), 1).get(0)).length);
        // For a class, the arguments come from its direct supertype, as in Mid<String> and
        // Handler<String>.
        assertArrayEquals(new Type[]{String.class}, AccessibleHelp.getTypes(Leaf.class));
        assertArrayEquals(new Type[]{String.class}, AccessibleHelp.getTypes(StringHandler.class));
        assertEquals(0, AccessibleHelp.getTypes(Object.class).length);

        assertEquals(Map.class, AccessibleHelp.typeToClass(map.getGenericType()));
        Field lists = AccessibleHelp.fields(Leaf.class, f -> f.getName().equals("lists"), 1).get(0);
        assertEquals(List[].class, AccessibleHelp.typeToClass(lists.getGenericType()));
        // A bare type variable names no class, so the result is null.
        assertNull(AccessibleHelp.typeToClass(Mid.class.getTypeParameters()[0]), "a class's own variable names no class");
        // The indices pick arguments in the order given: 1 then 0 yields Integer, String.
        assertArrayEquals(new Class<?>[]{Integer.class, String.class}, AccessibleHelp.typeToClass(AccessibleHelp.getTypes(map), 1, 0));
        // Index 2 is past the two arguments and raises IllegalArgumentException rather than an
        // array index error.
        assertThrows(IllegalArgumentException.class, () -> AccessibleHelp.typeToClass(AccessibleHelp.getTypes(map), 2));

        // Expected form: the class name, a dash, then the bound argument's class name followed by
        // 1. Null gives the same text as NullConstant.STRING.
        String id = Leaf.class.getName() + "-java.lang.String1";
        assertEquals(id, AccessibleHelp.identify(Leaf.class));
        assertEquals(id, AccessibleCacheHelp.identify(Leaf.class));
        assertEquals("java.lang.String", AccessibleHelp.identify(String.class));
        assertEquals("null", AccessibleHelp.identify(null));
    }

    private static List<String> names(List<? extends Member> members) {
        return members.stream().map(Member::getName).collect(Collectors.toList());
    }

    @Test
    void membersOwnBeforeInherited() {
        // Own fields come first in declaration order, then each superclass's fields in turn.
        List<String> all = List.of("leaf", "map", "lists", "mid", "base");
        assertEquals(all, names(AccessibleHelp.fields(Leaf.class)));
        assertEquals(all, names(AccessibleCacheHelp.fields(Leaf.class)));
        // The filter matches map and mid, so the limit counts matches across the whole hierarchy.
        assertEquals(List.of("map", "mid"), names(AccessibleHelp.fields(Leaf.class, f -> f.getName().length() == 3, 2)));
        assertEquals(List.of("map"), names(AccessibleCacheHelp.fields(Leaf.class, f -> f.getName().length() == 3, 1)));
        assertEquals(List.of("leaf", "map"), names(AccessibleCacheHelp.fields(Leaf.class, null, 2)));
        assertEquals(List.of("leaf", "lists"), AccessibleHelp.fieldNames(Leaf.class, n -> n.startsWith("l")));
        assertEquals(List.of("leaf", "lists"), AccessibleCacheHelp.fieldNames(Leaf.class, n -> n.startsWith("l"), 2));

        List<Constructor<?>> constructors = AccessibleHelp.constructors(Leaf.class);
        // Constructors also run from subclass up, and Object's constructor is not included.
        assertEquals(List.of(Leaf.class, Mid.class, Base.class), constructors.stream().map(Constructor::getDeclaringClass).collect(Collectors.toList()));
        assertEquals(constructors, AccessibleCacheHelp.constructors(Leaf.class));

        List<Method> methods = AccessibleHelp.methods(Over.class, m -> m.getName().equals("take"), 2);
        assertEquals(2, methods.size());
        assertEquals(3, AccessibleCacheHelp.methods(Over.class, m -> m.getName().equals("take")).size());
        // Nothing in Leaf's hierarchy declares a method, so the empty result shows that Object's
        // methods are left out.
        assertTrue(AccessibleHelp.methods(Leaf.class).isEmpty());
    }

    static class Bean {
        String a = "x";
        Integer b;
        int c = 1;
    }

    @Test
    void fieldValues() {
        Bean bean = new Bean();
        assertEquals("x", AccessibleHelp.getField(bean, f -> f.getType() == String.class));
        assertTrue(AccessibleHelp.setField(bean, f -> f.getName().equals("b"), 5));
        assertEquals(5, (Integer) AccessibleCacheHelp.getField(bean, f -> f.getName().equals("b")));
        assertFalse(AccessibleCacheHelp.setField(bean, f -> f.getName().equals("z"), 5));

        // Returning NullConstant.OBJECT leaves a field untouched, so a keeps "x" while c becomes
        // 9.
        AccessibleHelp.setField(bean, f -> f.getName().equals("c") ? 9 : NullConstant.OBJECT);
        assertEquals("x", bean.a);
        assertEquals(9, bean.c);
        AccessibleCacheHelp.setField(bean, f -> f.getName().equals("a") ? "y" : NullConstant.OBJECT);
        assertEquals("y", bean.a);

        // This form also receives all fields by name, so one new value can be derived from
        // another: b = c * 2 = 18.
        AccessibleHelp.setField(bean, (Map<String, Field> fields, Field f) ->
                f.getName().equals("b") ? (Object) (AccessibleHelp.<Integer>getField(fields.get("c"), bean) * 2) : NullConstant.OBJECT);
        assertEquals(18, bean.b);
        AccessibleCacheHelp.setField(bean, (Map<String, Field> fields, Field f) ->
                f.getName().equals("a") ? AccessibleHelp.getField(fields.get("b"), bean).toString() : NullConstant.OBJECT);
        assertEquals("18", bean.a);
    }

    static class Point {
        final int x;
        final int y;

        Point() {
            this(0, 0);
        }

        Point(String xy) {
            this(Integer.parseInt(xy.split(",")[0]), Integer.parseInt(xy.split(",")[1]));
        }

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    @Test
    void newInstances() {
        assertInstanceOf(ArrayList.class, AccessibleHelp.newInstance(List.class));
        assertInstanceOf(LinkedHashSet.class, AccessibleHelp.newInstance(Set.class));
        assertInstanceOf(LinkedHashMap.class, AccessibleHelp.newInstance(Map.class));
        Point p = AccessibleHelp.newInstance(Point.class);
        assertEquals(0, p.x);
        // The arguments select the constructor: one String picks Point(String), and two ints pick
        // Point(int, int).
        p = AccessibleHelp.newInstance(Point.class, "3,4");
        assertEquals(4, p.y);
        p = AccessibleHelp.newInstance(Point.class, 5, 6);
        assertEquals(5, p.x);
        // No three-argument constructor exists, so the result is null rather than an exception.
        assertNull(AccessibleHelp.newInstance(Point.class, 1, 2, 3));
    }

    public static class Over {
        /**
         * The counter is static and carries across tests, so only differences from a snapshot are
         * compared.
         */
        public static final AtomicInteger CALLS = new AtomicInteger();
        final String name;

        public Over() {
            this("over");
        }

        public Over(String name) {
            this.name = name;
        }

        /**
         * The take, pair and triple overloads check that the most specific overload is chosen for
         * the given parameter types.
         */
        public String take(Object o) {
            return "Object";
        }

        public String take(CharSequence cs) {
            return "CharSequence";
        }

        public String take(String s) {
            return "String";
        }

        public String pair(Object a, Object b) {
            return "OO";
        }

        public String pair(String a, Object b) {
            return "SO";
        }

        public String pair(Object a, Integer b) {
            return "OI";
        }

        public String pair(String a, Integer b) {
            return "SI";
        }

        public String triple(Object a, Object b, Object c) {
            return "OOO";
        }

        public String triple(String a, Object b, Object c) {
            return "SOO";
        }

        public String triple(String a, Object b, Integer c) {
            return "SOI";
        }

        public String name() {
            return name;
        }

        public String greet(String who) {
            return name + " greets " + who;
        }

        public int add(int a, int b) {
            return a + b;
        }

        public void count() {
            CALLS.incrementAndGet();
        }

        public static String version() {
            return "v1";
        }

        public void fail() {
            CALLS.incrementAndGet();
            throw new IllegalStateException();
        }

        /**
         * Every fail overload runs the same body once, adding exactly one to CALLS.
         */
        public void fail(String a) {
            fail();
        }

        public void fail(String a, String b) {
            fail();
        }
    }

    public static class SubOver extends Over {
        @Override
        public String name() {
            return "sub";
        }
    }

    @Test
    void getMethodPicksMostSpecificOverload() {
        Over over = new Over();
        for (Class<?> ptype : List.of(String.class, StringBuilder.class, Integer.class)) {
            // StringBuilder matches CharSequence, its nearest declared supertype, while Integer
            // only matches Object.
            String expected = ptype == String.class ? "String" : ptype == Integer.class ? "Object" : "CharSequence";
            assertEquals(expected, AccessibleHelp.invoke(AccessibleHelp.getMethod(Over.class, "take", ptype), over, "s"));
            assertEquals(expected, AccessibleHelp.invoke(AccessibleCacheHelp.getMethod(Over.class, "take", ptype), over, "s"));
        }
        // The arguments are null so that any chosen overload can run; only which method is picked
        // is checked.
        Object[][] pairs = {{String.class, Integer.class, "SI"}, {StringBuilder.class, Integer.class, "OI"},
                {String.class, Long.class, "SO"}, {Long.class, Long.class, "OO"}};
        for (Object[] pair : pairs) {
            assertEquals(pair[2], AccessibleHelp.invoke(AccessibleHelp.getMethod(Over.class, "pair", (Class<?>) pair[0], (Class<?>) pair[1]), over, null, null));
            assertEquals(pair[2], AccessibleHelp.invoke(AccessibleCacheHelp.getMethod(Over.class, "pair", (Class<?>) pair[0], (Class<?>) pair[1]), over, null, null));
        }
        assertEquals("SOI", AccessibleHelp.invoke(AccessibleHelp.getMethod(Over.class, "triple", String.class, String.class, Integer.class), over, null, null, null));
        assertEquals("SOO", AccessibleHelp.invoke(AccessibleCacheHelp.getMethod(Over.class, "triple", String.class, Long.class, Long.class), over, null, null, null));
        // A Long first argument rules out both overloads that start with String.
        assertEquals("OOO", AccessibleHelp.invoke(AccessibleHelp.getMethod(Over.class, "triple", Long.class, String.class, Integer.class), over, null, null, null));
        assertNull(AccessibleHelp.getMethod(Over.class, "pair", String.class));
        // The override in SubOver wins over Over's method.
        assertEquals(SubOver.class, AccessibleHelp.getMethod(SubOver.class, "name", new Class<?>[0]).getDeclaringClass());
        assertEquals(SubOver.class, AccessibleCacheHelp.getMethod(SubOver.class, "name", new Class<?>[0]).getDeclaringClass());
    }

    @Test
    void invokeByReflectionAndByMethodHandle() {
        Over over = new Over("ann");
        assertEquals("ann", AccessibleHelp.invoke(over, "name"));
        assertEquals("ann greets bo", AccessibleCacheHelp.invoke(over, "greet", String.class, "bo"));
        assertEquals(5, (Integer) AccessibleHelp.invoke(over, "add", new Class<?>[]{int.class, int.class}, new Object[]{2, 3}));
        // The overloads without a return type give null for a missing method.
        assertNull(AccessibleHelp.invoke(over, "missing"));

        // The overloads with a return type after the name throw PRException for a missing method
        // instead of returning null.
        assertEquals("ann", AccessibleHelp.invoke(over, "name", String.class));
        assertEquals("ann greets cy", AccessibleHelp.invoke(over, "greet", String.class, String.class, "cy"));
        assertEquals(7, (Integer) AccessibleHelp.invoke(over, "add", int.class, new Class<?>[]{int.class, int.class}, new Object[]{3, 4}));
        // "static" calls a static method with either an instance or the class as target, and it
        // throws for an instance method.
        assertEquals("v1", AccessibleHelp.invoke(over, "version", "static", String.class));
        assertEquals("v1", AccessibleHelp.invoke(Over.class, "version", "static", String.class));
        int calls = Over.CALLS.get();
        assertNull(AccessibleHelp.invoke(over, "count", null));
        assertEquals(calls + 1, Over.CALLS.get());
        assertThrows(PRException.class, () -> AccessibleHelp.invoke(over, "fail", void.class));
        assertThrows(PRException.class, () -> AccessibleHelp.invoke(over, "fail", void.class, String.class, "a"));
        assertThrows(PRException.class, () -> AccessibleHelp.invoke(over, "fail", void.class, new Class<?>[]{String.class, String.class}, new Object[]{"a", "b"}));
        // One for count and one per failing call, so a body that throws is not run again.
        assertEquals(calls + 4, Over.CALLS.get(), "a body that throws runs once");
        assertThrows(PRException.class, () -> AccessibleHelp.invoke(over, "name", "static", String.class));
        assertThrows(PRException.class, () -> AccessibleHelp.invoke(over, "missing", String.class));
    }

    @Test
    void hierarchy() {
        // Nearest superclass first, with Object left out.
        assertEquals(List.of(Mid.class, Base.class), AccessibleHelp.getSuperClasses(Leaf.class));
        List<Class<?>> inner = AccessibleHelp.getInnerClasses(Leaf.class);
        assertEquals(Set.of(Leaf.Inner.class, Leaf.Other.class, Leaf.Inner.Deeper.class), Set.copyOf(inner));
        // Classes nearer the outer class come first, so Deeper comes last.
        assertEquals(Leaf.Inner.Deeper.class, inner.get(2), "nearer classes first");
        assertEquals(Set.of(Handler.class), AccessibleHelp.getInterfaces(IntHandler.class));
        // For an interface, only the interface itself is returned, not Handler.
        assertEquals(Set.of(StringHandler.class), AccessibleHelp.getInterfaces(StringHandler.class));
        assertTrue(AccessibleHelp.getInterfaces(Leaf.class).isEmpty());
    }

    @Test
    void classScanningOnFilesAndInJars() {
        ClassLoader cl = getClass().getClassLoader();
        String pq = "shz.core.queue.p";
        // Limit 0 means no limit, and several packages can be scanned in one call.
        assertEquals(6, AccessibleHelp.getClasses(c -> c.getSimpleName().endsWith("PQueue"), 0, pq, "shz.core.stack").size());
        assertEquals(2, AccessibleHelp.getClasses(cl, c -> c.getSimpleName().endsWith("PQueue"), 2, pq).size());
        // The given class itself is included along with its subclasses.
        assertEquals(Set.of(ConcurrentRBBSTPQueue.class, ConcurrentMinPQueue.class, ConcurrentMaxPQueue.class),
                Set.copyOf(AccessibleHelp.getChildClasses(ConcurrentRBBSTPQueue.class, null, 0, pq)));
        assertEquals(1, AccessibleHelp.getChildClasses(cl, ConcurrentRBBSTPQueue.class, null, 1, pq).size());

        String io = "org.junit.jupiter.api.io";
        assertEquals(4, AccessibleHelp.getClasses(cl, null, 0, io).size());
        // The interface itself is not in the result, only its implementing class.
        assertEquals(List.of(TempDirFactory.Standard.class), AccessibleHelp.getChildClasses(TempDirFactory.class, null, 0, io));

        for (String pkg : List.of(pq, io)) {
            List<Class<?>> seen = new ArrayList<>();
            // With limit 3, only three classes reach the consumer.
            AccessibleHelp.consumerClasses(c -> seen.add(c) ? 1 : 0, 3, pkg);
            assertEquals(3, seen.size());
            seen.clear();
            AccessibleHelp.consumerClasses(cl, c -> seen.add(c) ? 1 : 0, 0, pkg);
            assertEquals(pkg.equals(pq) ? 6 : 4, seen.size());
        }
        List<Class<?>> children = new ArrayList<>();
        AccessibleHelp.consumerChildClasses(ConcurrentRBBSTPQueue.class, c -> children.add(c) ? 1 : 0, 2, pq);
        assertEquals(2, children.size());
        children.clear();
        AccessibleHelp.consumerChildClasses(cl, TempDirFactory.class, c -> children.add(c) ? 1 : 0, 0, io);
        assertEquals(List.of(TempDirFactory.Standard.class), children);
    }

    @Test
    void classScanningStopsAtTheLimitAndKeepsToThePackage(@TempDir Path dir) throws Exception {
        Path classes = Files.createDirectories(dir.resolve("classes"));
        List<String> args = new ArrayList<>(List.of("-d", classes.toString()));
        // zoofood shares the prefix "zoo" but lies outside the package, and the counts below show
        // it is not picked up.
        for (String name : List.of("zoo.a.A1", "zoo.a.A2", "zoo.b.B1", "zoo.b.B2", "zoofood.Hay")) {
            int dot = name.lastIndexOf('.');
            Path src = dir.resolve(name + ".java");
            Files.writeString(src, "package " + name.substring(0, dot) + "; class " + name.substring(dot + 1) + " {}");
            args.add(src.toString());
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(String[]::new)));
        Path jar = dir.resolve("zoo.jar");
        assertEquals(0, java.util.spi.ToolProvider.findFirst("jar").orElseThrow()
                .run(System.out, System.err, "cf", jar.toString(), "-C", classes.toString(), "."));
        // A null parent keeps the application class path out, so only the compiled classes are
        // visible.
        try (URLClassLoader files = new URLClassLoader(new URL[]{classes.toUri().toURL()}, null);
             URLClassLoader jars = new URLClassLoader(new URL[]{jar.toUri().toURL()}, null)) {
            assertEquals(2, AccessibleHelp.getClasses(files, null, 2, "zoo").size());
            List<Class<?>> seen = new ArrayList<>();
            AccessibleHelp.consumerClasses(files, c -> seen.add(c) ? 1 : 0, 2, "zoo");
            assertEquals(2, seen.size());

            // Without a limit, the jar yields the four classes of zoo.a and zoo.b, sub-packages
            // included.
            assertEquals(4, AccessibleHelp.getClasses(jars, null, 0, "zoo").size());
            seen.clear();
            AccessibleHelp.consumerClasses(jars, c -> seen.add(c) ? 1 : 0, 0, "zoo");
            assertEquals(4, seen.size());
        }
    }
}
