package shz.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.core.id.IdPayload;
import shz.core.msg.ClientFailureMsg;

class RequestTest {
    public static class Greeter {
        private final String word;

        public Greeter() {
            this("Hello");
        }

        public Greeter(String word) {
            this.word = word;
        }

        public String greet(String who, int times) {
            return (word + " " + who + " ").repeat(times).trim();
        }

        public Response<String> check(String who) {
            return Response.fail(ClientFailureMsg.fail("unknown %s", who), who);
        }

        public void fail() {
            throw new IllegalStateException("boom");
        }

        public String name() {
            return word;
        }
    }

    public static class Loud extends Greeter {
        @Override
        public String name() {
            return "LOUD";
        }
    }

    private static <R> Response<IdPayload<Long, R>> call(Long id, String cls, String method, String[] ptypes, String rtype,
                                                         Object[] args, Object data, Function<Class<?>, Object> beanFunc) {
        return Request.of(id, RpcPayload.of(cls, method, ptypes, rtype, args, data)).invoke(beanFunc);
    }

    /**
     * Parameter types are given as class names; a primitive is given by its keyword.
     */
    private static final String[] GREET = {"java.lang.String", "int"};

    @Test
    void invokeOnBeansByReflectionAndMethodHandle() {
        // `beanFunc` supplies the instance; the request id 7 comes back in the payload.
        Response<IdPayload<Long, String>> response = call(7L, Greeter.class.getName(), "greet", GREET, "",
                new Object[]{"bo", 2}, null, cls -> new Greeter("Hi"));
        assertEquals(200, response.getCode());
        assertEquals(7L, response.getPayload().id());
        assertEquals("Hi bo Hi bo", response.getPayload().payload());

        // No `beanFunc`: the instance comes from the no-arg constructor, hence "Hello".
        Response<IdPayload<Long, String>> byHandle = Request.<Long, Object>of(8L, RpcPayload.of(Greeter.class.getName(), "greet",
                GREET, "java.lang.String", new Object[]{"cy", 1}, null)).invoke();
        assertEquals("Hello cy", byHandle.getPayload().payload());

        Response<IdPayload<Long, String>> checked = call(9L, Greeter.class.getName(), "check", new String[]{"java.lang.String"},
                "", new Object[]{"dan"}, null, cls -> new Greeter());
        // A returned failing Response keeps its code 400, formatted message and payload.
        assertEquals(400, checked.getCode());
        assertEquals("unknown dan", checked.getMsg());
        assertEquals("dan", checked.getPayload().payload());

        // The call resolves on Loud, so the override is the one run.
        Response<IdPayload<Long, String>> overridden = call(10L, Loud.class.getName(), "name", new String[0], "",
                new Object[0], null, cls -> new Loud());
        assertEquals(200, overridden.getCode());
        assertEquals("LOUD", overridden.getPayload().payload());
    }

    @Test
    void invokeOnClassesFromBytesAndFromClasspath(@TempDir Path dir) throws IOException {
        Path src = dir.resolve("Echo.java");
        Files.writeString(src, "package rpc; public class Echo { private final String p;"
                + " public Echo() { this(\"echo\"); } public Echo(String p) { this.p = p; }"
                + " public String say(String s) { return p + \":\" + s; } }");
        Path classes = Files.createDirectories(dir.resolve("classes"));
        // Compiled at runtime so the class is not on the test classpath; 0 means javac succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), src.toString()));
        byte[] bytes = Files.readAllBytes(classes.resolve("rpc/Echo.class"));
        String[] ptypes = {"java.lang.String"};

        Response<IdPayload<Long, String>> fromBytes = call(1L, "rpc.Echo", "say", ptypes, "",
                new Object[]{"a"}, new Request.ClassInfo(null, new Object[]{"bytes"}, bytes), null);
        assertEquals("bytes:a", fromBytes.getPayload().payload());
        Response<IdPayload<Long, String>> fromPath = call(2L, "rpc.Echo", "say", ptypes, "java.lang.String",
                new Object[]{"b"}, new Request.ClassInfo(classes.toString(), new Object[0], null), null);
        assertEquals("echo:b", fromPath.getPayload().payload());
        Response<IdPayload<Long, String>> missing = call(3L, "rpc.Echo", "say", ptypes, "",
                new Object[]{"c"}, new Request.ClassInfo(dir.toString(), new Object[0], null), null);
        assertEquals(List.of(500, "缺少实例"), List.of(missing.getCode(), missing.getMsg()));
    }

    @Test
    void invokeFailures() {
        String name = Greeter.class.getName();
        // A null id gives 400 with no payload at all.
        Response<IdPayload<Long, Object>> noId = call(null, name, "greet", GREET, "", new Object[]{"a", 1}, null, null);
        assertEquals(400, noId.getCode());
        assertNull(noId.getPayload());

        // A payload that is not an RpcPayload gives 500, but the id is still returned.
        Response<IdPayload<String, Object>> notRpc = Request.of("1", "plain").invoke();
        assertEquals(List.of(500, "非法调用", "1"), List.of(notRpc.getCode(), notRpc.getMsg(), notRpc.getPayload().id()));

        // A blank class name gives 400.
        Response<IdPayload<Long, Object>> noClass = call(1L, " ", "greet", GREET, "", new Object[]{"a", 1}, null, null);
        assertEquals(List.of(400, "缺少类信息"), List.of(noClass.getCode(), noClass.getMsg()));

        // A null instance from `beanFunc` gives 500.
        Response<IdPayload<Long, Object>> noBean = call(1L, name, "greet", GREET, "", new Object[]{"a", 1}, null, cls -> null);
        assertEquals(List.of(500, "缺少实例"), List.of(noBean.getCode(), noBean.getMsg()));

        Response<IdPayload<Long, Object>> beanFails = call(1L, name, "greet", GREET, "", new Object[]{"a", 1}, null,
                cls -> {
                    throw new IllegalArgumentException("no bean");
                });
        // The exception thrown by `beanFunc` becomes the message.
        assertEquals(List.of(500, "no bean"), List.of(beanFails.getCode(), beanFails.getMsg()));

        // With either return type, a throw in the target is reported as that exception's own
        // toString.
        for (String rtype : new String[]{"", "void"}) {
            Response<IdPayload<Long, Object>> thrown = call(1L, name, "fail", new String[0], rtype, new Object[0], null, cls -> new Greeter());
            assertEquals(500, thrown.getCode());
            assertEquals("java.lang.IllegalStateException: boom", thrown.getMsg());
        }
    }
}
